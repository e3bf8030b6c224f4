/*
 * Connects a channel's game SDK to the PayInterFace contract. Each public entry point stores the
 * latest context and callback and loads settings from an assets file on first use. It then either
 * calls the channel API or reports a fixed result code. Login verification, order lookup and code
 * activation each run on a worker thread that calls HttpDataNet, stores the outcome in a field and
 * posts a message. The handler then delivers that outcome to the callback. initSdk must run first
 * because it creates wandouGamesApi, and the userId stored at login is sent with later order and
 * activation requests.
 */
package com.tw.FenreVex.SdkWangdoujia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.tw.FenreVex.Callback.TWCallback;
import com.tw.FenreVex.Net.HttpDataNet;
import com.tw.FenreVex.PayInterFace;
import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.bean.InitResultBean;
import com.tw.FenreVex.bean.LoginResultBean;
import com.tw.FenreVex.bean.PayResultBean;
import com.tw.FenreVex.bean.PaySetBean;
import com.tw.FenreVex.bean.TWPaySettings;
import com.tw.FenreVex.tools.EncryptionTools;
import com.tw.FenreVex.tools.MoblieSignTools;
import com.tw.FenreVex.tools.Tools;
import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnLogoutFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnUserInfoSettingFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.model.LoginFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.LogoutFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.PayResult;
import com.wandoujia.mariosdk.plugin.api.model.model.UnverifiedPlayer;
import com.wandoujia.mariosdk.plugin.api.model.model.WandouPlayer;
import com.wandoujia.mariosdk.plugin.api.model.model.result.UserInfoSettingResult;

import org.json.JSONObject;

public class PayToolWangdoujia implements PayInterFace {

	/**
	 * Written by initSdk; no other shown method reads it.
	 */
	private static boolean isLandScape;
	/**
	 * Loaded once by setPaySetBean and shared by every request builder, including the worker
	 * threads.
	 */
	private PaySetBean paySetBean;
	/**
	 * Replaced by every entry point; onSdkResume, onSdkPause and the pay step cast it to Activity,
	 * so the most recent context passed in must be one.
	 */
	private Context context;
	private TWCallback callback;
	private WandouGamesApi wandouGamesApi;
	
	/** 充值SDK返回给CP的订单ID */
	private String orderSerial;
	/** 登陆结果 */
	private String loginResult;
	/**
	 * Result fields are written on worker threads and read by the handler only after the matching
	 * message is posted.
	 */
	private String orderStr;
	private String payResult;
	private String activateResult;
	/**
	 * Set only by a successful login reply; it keeps its previous value, or null, when login
	 * fails.
	 */
	private String userId;
	

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * this object. Worker threads post only an empty message whose what value picks which stored
	 * field to deliver.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PayTool.ACTIVATE_EVENT:
				// The activation answer is passed through exactly as HttpDataNet returned it, with
				// no result bean wrapped around it.
				callback.responseData(PayTool.ACTIVATE_EVENT, activateResult);;
				break;
					
			case PayTool.LOGIN_EVENT:
				callback.responseData(PayTool.LOGIN_EVENT, loginResult);
				break;
			case PayTool.PAY_EVENT:
				// orderStr holds the "result" object from the order request (null when there is
				// none) and must contain "goodName" and "goodMoney". If parsing or the pay call
				// throws, code "04" is reported under callback code 3.
				try {
					JSONObject jsonObject = new JSONObject(orderStr);
					String goodListName = jsonObject.getString("goodName");
					// The price arrives in yuan as a string and the channel's pay call takes fen,
					// so it is multiplied by 100 and rounded to whole fen; for example "6.00"
					// becomes 600 and "0.29" becomes 29.
					double goodMoney = Double.parseDouble(jsonObject.getString("goodMoney")) * 100;
					// 调用支付方法
					wandouGamesApi.pay((Activity) context, goodListName, Math.round(goodMoney), orderSerial,
							new OnPayFinishedListener() {
								// The channel's own order id is only printed; the result carries
								// this app's orderSerial and the userId from login.
								@Override
								public void onPaySuccess(PayResult payResult) {
									PayResultBean payResultBean = new PayResultBean();
									payResultBean.code = "01";
									payResultBean.channelId = paySetBean.getTwChannelSdkId();
									payResultBean.orderId = orderSerial;
									System.out.println("wandoujia:" + payResult.getOrderId());
									payResultBean.userId = userId;
									callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
								}

								// A failure carries only the code, with no order, channel or user
								// id.
								public void onPayFail(PayResult payResult) {
									PayResultBean payResultBean = new PayResultBean();
									payResultBean.code = "02";
									callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					PayResultBean payResultBean = new PayResultBean();
					payResultBean.code = "04";
					callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 登陆回调
	 */
	private OnLoginFinishedListener loginFinishedListener = new OnLoginFinishedListener() {
		// getWandouPlayer runs here on the listener's thread before the worker starts, so the nick
		// is read once and passed in.
		@Override
		public void onLoginFinished(LoginFinishType loginType, UnverifiedPlayer player) {
			doSendLoginMsg(player.getToken(), player.getId(), getWandouPlayer().getNick());
			// The channel token is saved in the "twsdk" preferences regardless of whether server
			// verification later succeeds.
			SharedPreferences spref = context.getSharedPreferences("twsdk", Context.MODE_APPEND);
			SharedPreferences.Editor editor = spref.edit();
			editor.putString("token", player.getToken());
			editor.commit();
		}
	};
	
	
	/**
	 * Only this entry passes paySettings, so appId and appKey from the caller apply only if no
	 * other entry point loaded the bean earlier.
	 */
	@Override
	public void initSdk(Activity activity,TWPaySettings paySettings, boolean isLandscape, TWCallback callback) {
		isLandScape = isLandscape;
		this.context = activity;
		this.callback = callback;
		setPaySetBean(activity, paySettings);
		initSdk(activity);
	}

	@Override
	public void loginSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		// Passing null means no overrides; if this runs before initSdk, the file values are kept
		// for good.
		setPaySetBean(context, null);
		login();
	}

	@Override
	public void sdkPay(Context context, Intent intent, TWCallback callback) {

		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		wandoujiaPay(intent);		
	}

	@Override
	public void logoutSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		logout();
	}

	/**
	 * 是否有发送角色信息接口
	 */
	@Override
	public boolean isSendUserMsgExist() {
		// Returning true tells the caller that sendUserMsg is supported, and that call opens the
		// channel's user-info screen.
		return true;
	}

	/**
	 * 发送角色信息
	 * @param context 调用activity的上下文
	 * @param intent 用户角色信息
	 * @param callback 返回结果
	 */
	@Override
	public void sendUserMsg(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		// The intent's role data is not read; only the channel screen is shown.
		sendUserMsg();
	}

	/**
	 * 判断是否有用户中心
	 */
	@Override
	public boolean isUserCenterExist() {		
		return false;
	}

	/**
	 * 显示用户中心
	 * @param context 调用activity的上下文
	 * @param callback 返回结果
	 */
	@Override
	public void showUserCenter(Context context, TWCallback callback) {
		// No channel call is made; code "03" is returned at once, and showBbs and showSuspend
		// behave the same way.
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * 是否有论坛
	 */
	@Override
	public boolean isBbsExist() {
		return false;
	}
	
	/**
	 * 是否有论坛logo
	 */
	@Override
	public boolean isBbsLogo(){
		return false;
	}

	/**
	 * 显示论坛
	 * @param context 调用activity的上下文
	 * @param callback 返回结果
	 */
	@Override
	public void showBbs(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		callback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * 是否有悬浮球
	 */
	@Override
	public boolean isSuspendExist() {
		return false;
	}

	/**
	 * 显示悬浮球
	 * @param context 调用activity的上下文
	 * @param callback 返回结果
	 */
	@Override
	public void showSuspend(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * 是否有暂停游戏回调
	 */
	@Override
	public boolean isPauseGame() {
		return false;
	}

	/**
	 * 暂停游戏回调 		
	 * @param context 调用activity的上下文
	 * @param pauseGameCallback 暂停游戏结果
	 * @param returnGameCallback 返回游戏结果
	 */
	@Override
	public void pauseGame(Context context, TWCallback pauseGameCallback,
			TWCallback returnGameCallback) {
		// this.callback is left unchanged; both supplied callbacks receive the same "03" result
		// immediately, pause first.
		this.context = context;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		pauseGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
		returnGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
	}
	
	@Override
	public boolean isChannelLogoExist() {
		return false;
	}
	@Override
	public void activateCode(Context context, Intent intent,
			TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null); 
		activateCode(intent);		
	}
	
	@Override
	public void onSdkResume() {
		// Forwards the lifecycle event; wandouGamesApi is null until initSdk has run.
		wandouGamesApi.onResume((Activity) context);
	}

	@Override
	public void onSdkPause() {
		wandouGamesApi.onPause((Activity) context);		
	}

	@Override
	public void onSdkStop() {
	}

	@Override
	public void onSdkDestroy() {
	} 

	@Override
	public void onSdkNewIntent(Intent intent) {
		
	}
	
	/** 从Assests中获取配置信息
	 * @param context
	 ***/
	public void setPaySetBean(Context context, TWPaySettings paySettings) {
		// The first call wins. For example, if loginSdk runs before initSdk, the bean is read
		// without overrides and the appId and appKey passed to initSdk are then ignored.
		if (paySetBean == null) {
			paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");
			if (paySettings != null) {
				paySetBean.setTwAppId(paySettings.getAppId());
				paySetBean.setTwAppKey(paySettings.getAppKey());
			}
		}
	}
	
	
	/**
	 * 初始化豌豆荚SDK
	 * 
	 * @param activity
	 */
	private void initSdk(Activity activity) {		
		// 初始化SDK
		MarioPluginApplication.APP_KEY  = Long.parseLong(paySetBean.getAppid());
		// The channel keys come from getAppid and getAppkey, which are separate from the Tw values
		// sent to the app server. The appid must parse as a long, or initSdk throws before any
		// init result is reported.
		MarioPluginApplication.SECURITY_KEY = paySetBean.getAppkey();	
	
		// The API object is obtained only after both keys are set, so that init sees them.
		wandouGamesApi = MarioPluginApplication.getWandouGamesApi();
		wandouGamesApi.init(activity);
		// 初始化结果回调
		InitResultBean initResultBean = new InitResultBean();
		// "01" is reported right after init returns, without waiting for any confirmation from the
		// channel.
		initResultBean.code = "01";
		initResultBean.channelId = paySetBean.getTwChannelSdkId();
		callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(initResultBean));
	}
	

	private void login() {
		wandouGamesApi.login(loginFinishedListener);
	}

	/**
	 * 获取当前玩家信息
	 * 
	 * @return
	 */
	private WandouPlayer getWandouPlayer() {
		return wandouGamesApi.getCurrentPlayerInfo();
	}

	/**
	 * Sends the channel's token and player id to the app server for checking. Only resultCode
	 * "0000" gives code "01" with the server's session id and user id. An empty reply, any other
	 * code, or any exception (including a missing field) gives "04".
	 */
	private void doSendLoginMsg(final String sessionId, final String id, final String userName) {
		new Thread() {
			public void run() {
				LoginResultBean loginResultBean = new LoginResultBean();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("appId", paySetBean.getTwAppId());
					jsonObject.put("appKey", paySetBean.getTwAppKey());
					jsonObject.put("appVersionCode", paySetBean.getTwChannelSdkVersion());
					jsonObject.put("channelId", paySetBean.getTwChannelSdkId());
					jsonObject.put("uid", id);
					jsonObject.put("imei", MoblieSignTools.getMoblieImei(context));
					jsonObject.put("sdkVersion", paySetBean.getTwAppSdkVersion());
					jsonObject.put("sessionId", sessionId);
					jsonObject.put("sdkId", paySetBean.getTwAppServerId());
					HttpDataNet httpDataNet = new HttpDataNet();
					String responseText = httpDataNet.sendLoginMsg(context, jsonObject);
					if (responseText != null && !responseText.equals("")) {
						// The reply is encrypted, so it is decrypted before JSON parsing.
						responseText = EncryptionTools.decrypt(responseText);
						JSONObject responseJson = new JSONObject(responseText);
						// 只输出结果码，不输出会话信息
						System.out.println("登陆验证：" + responseJson.optString("resultCode"));
						if (responseJson.getString("resultCode").equals("0000")) {
							loginResultBean.code = "01";
							loginResultBean.sessionId = responseJson.getString("sessionCheckId");
							// Stored in the field so that later order and activation requests
							// carry it.
							userId = responseJson.getString("userId");
							loginResultBean.userId = userId;
							loginResultBean.userName = userName;
							loginResultBean.channelId = paySetBean.getTwChannelSdkId();
						} else {
							loginResultBean.code = "04";
						}
					} else {
						loginResultBean.code = "04";
					}
				} catch (Exception e) {
					e.printStackTrace();
					loginResultBean.code = "04";
				}
				// Written before the message is posted, so the handler reads the finished result.
				loginResult = Tools.ToJson(loginResultBean);
				handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
			};
		}.start();
	}
	
	private void wandoujiaPay(Intent intent) {
		doBuyInfo(intent);
	}

	/**
	 * 获取支付购买的商品相关信息
	 */
	private void doBuyInfo(Intent intent) {
		// Read on the calling thread; the worker sends it as orderCode and the handler later
		// passes it to the channel pay call.
		orderSerial = intent.getStringExtra(PayKey.OrderSerial);		
		final String goodId = intent.getStringExtra(PayKey.GoodId);
		new Thread() {
			public void run() {
				// Cleared first so that a failed request cannot reuse the previous order. The
				// handler then fails to parse null and reports "04".
				orderStr = null;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("appId", paySetBean.getTwAppId());
					jsonObject.put("goodId", goodId);
					jsonObject.put("orderCode", orderSerial);
					jsonObject.put("userId", userId);
					jsonObject.put("channelId", paySetBean.getTwChannelSdkId());
					jsonObject.put("sdkId", paySetBean.getTwAppServerId());
					jsonObject.put("appGoodVersion", paySetBean.getTwGoodsVersion());
					jsonObject.put("sdkVersion", paySetBean.getTwAppSdkVersion());

					HttpDataNet httpDataNet = new HttpDataNet();

					// Unlike login, a non-"0000" reply posts the message anyway, leaving orderStr
					// null.
					String responseText = httpDataNet.getOrderMsg(context, jsonObject);				
					if (responseText != null && !responseText.equals("")) {
						responseText = EncryptionTools.decrypt(responseText);
						System.out.println(responseText);
						JSONObject responseJson = new JSONObject(responseText);
						// Message 3 is posted for every answer; only resultCode "0000" gives an
						// order, and without one the handler reports "04".
						if (responseJson.getString("resultCode").equals("0000")) {
							orderStr = responseJson.getString("result");
						}
						handler.sendEmptyMessage(PayTool.PAY_EVENT);
					} else {
						// The empty-reply and exception branches also post the pay message, so the
						// caller still gets a PAY_EVENT answer through the handler's failure path.
						new PayResultBean().code = "04";
						handler.sendEmptyMessage(PayTool.PAY_EVENT);
					}
				} catch (Exception e) {
					new PayResultBean().code = "04";
					handler.sendEmptyMessage(PayTool.PAY_EVENT);
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Reports "01" without calling the channel; the channel's own logout runs only through
	 * logoutAccount.
	 */
	private void logout() {
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "01";
		callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(initResultBean));
	}
	
	private void sendUserMsg() {
		wandouGamesApi.startUserInfoSettingActivity(new OnUserInfoSettingFinishedListener() {
			@Override
			public void onUserInfoSettingFinishedListener(UserInfoSettingResult result) {
				// The setting result is shown as text, and "03" is reported whatever that result
				// is.
				Tools.showToast(context, "" + result);
				InitResultBean initResultBean = new InitResultBean();
				initResultBean.code = "03";
				callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(initResultBean));
			}

		});
	}
	
	
	private void activateCode(final Intent intent) {
		new Thread(){
			public void run() {
				HttpDataNet httpDataNet = new HttpDataNet();
			     // The server call runs off the calling thread; userId is null if no login has
			     // succeeded.
			     activateResult = httpDataNet.activateCode(context, intent, paySetBean.getTwAppId(), paySetBean.getTwAppServerId(), userId);
			     handler.sendEmptyMessage(PayTool.ACTIVATE_EVENT);
			};
		}.start();
	}

	@Override
	public void logoutAccount(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);		
		logoutAccountCallBack();		
	}

	/**
	 * "01" is reported when the listener fires, for any logoutType. "03" is reported only if the
	 * logout call itself throws before returning.
	 */
	private void logoutAccountCallBack() {
		try {
			wandouGamesApi.logout(new OnLogoutFinishedListener() {								
				@Override
				public void onLoginFinished(LogoutFinishType logoutType) {
					logoutCallback("01");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			logoutCallback("03");
		}
	}
	
	/**
	 * Shared by both logout outcomes so that they report under the same event code.
	 */
	private void logoutCallback(String code) {
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = code;
		callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(initResultBean));
	}
}
