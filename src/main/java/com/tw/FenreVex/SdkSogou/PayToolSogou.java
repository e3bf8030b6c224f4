/*
 * Adapts the Sogou game-center SDK to the PayInterFace contract. initSdk configures and starts the
 * Sogou platform. loginSdk runs the Sogou login, then a worker thread checks the Sogou session
 * through HttpDataNet.sendLoginMsg. sdkPay asks HttpDataNet.getOrderMsg for the good's name and
 * price before opening the Sogou pay screen. Results reach the caller's TWCallback as an event id
 * plus a JSON string from Tools.ToJson, mostly through the Handler. The fields context, callback,
 * paySetBean, userId and orderSerial are shared across calls and threads, so initSdk must run
 * before login, pay, showSuspend and logout, and login must run before pay so userId is set.
 */
package com.tw.FenreVex.SdkSogou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.sogou.gamecenter.sdk.FloatMenu;
import com.sogou.gamecenter.sdk.SogouGamePlatform;
import com.sogou.gamecenter.sdk.bean.SogouGameConfig;
import com.sogou.gamecenter.sdk.bean.UserInfo;
import com.sogou.gamecenter.sdk.listener.InitCallbackListener;
import com.sogou.gamecenter.sdk.listener.LoginCallbackListener;
import com.sogou.gamecenter.sdk.listener.OnExitListener;
import com.sogou.gamecenter.sdk.listener.PayCallbackListener;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜狗支付工具类
 * 
 */
public class PayToolSogou implements PayInterFace {
	/**
	 * Read only by initSogouSdk, which hands it to setOrientation.
	 */
	private boolean isLandScape;
	/**
	 * Loaded once by setPaySetBean; later calls keep this first instance, so the TW app id and key
	 * given to initSdk persist.
	 */
	private PaySetBean paySetBean;
	private Context context;
	/**
	 * Replaced by almost every public entry point, while worker threads and SDK listeners read it
	 * only when they finish, so a later call changes where an earlier pending result is delivered.
	 */
	private TWCallback callback;
	/**
	 * Order number from the latest sdkPay intent; sent in the order request, passed to Sogou as
	 * app_data and echoed as orderId in the pay result.
	 */
	private String orderSerial;
	/**
	 * Filled from the Sogou user first, then replaced in doSendLoginMsg by the userId from the login
	 * server. Purchases and activation codes send this server-issued id.
	 */
	private String userId;

	/**
	 * 主线程完成初始化，登录，支付回调
	 */
	private Handler handler = new Handler() {
		// Forwards msg.what as the event id and msg.obj as the JSON text; the no-argument Handler
		// constructor binds to the looper of the thread that creates this object.
		@Override
		public void handleMessage(Message msg) {
			callback.responseData(msg.what, msg.obj.toString());
		}
	};

	/**
	 * Sogou singleton set in initSogouSdk; it stays null until initSdk has run, and login, pay,
	 * showSuspend and logout all dereference it.
	 */
	private SogouGamePlatform mSogouGamePlatform;
	/**
	 * A new menu is created on each showSuspend call.
	 */
	private FloatMenu mFloatMenu;

	/**
	 * 初始化paySetBean对象
	 * 
	 * @param context
	 * @param twPaySettings
	 */
	public void setPaySetBean(Context context, TWPaySettings twPaySettings) {
		// Only the first call loads the config, so settings passed later are ignored. Example:
		// initSdk passes settings and the TW app id and key are overridden; a later loginSdk
		// passes null and the null check skips everything.
		if (paySetBean == null) {
			paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");
			if (twPaySettings != null) {
				paySetBean.setTwAppId(twPaySettings.getAppId());
				paySetBean.setTwAppKey(twPaySettings.getAppKey());
			}
		}
	}

	/**
	 * 初始化sdk
	 *
	 * @param activity
	 * @param twPaySettings
	 * @param isLandScape
	 * @param twCallback
	 */

	@Override
	public void initSdk(Activity activity, TWPaySettings twPaySettings, boolean isLandScape,
			TWCallback twCallback) {
		// callback and context are set before initSogouSdk because its init listener reports
		// through them, and paySetBean is loaded first because the Sogou gid is parsed from it.
		this.isLandScape = isLandScape;
		this.callback = twCallback;
		context = activity;
		setPaySetBean(activity, twPaySettings);
		initSogouSdk();
	}

	/**
	 * 登陆SDK
	 * 
	 * @param context
	 * @param twCallback
	 */

	@Override
	public void loginSdk(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		// This loads the config if initSdk has not, but only initSdk creates the Sogou platform
		// that loginSogouSdk uses.
		setPaySetBean(context, null);
		loginSogouSdk();
	}

	/**
	 * sdk支付
	 * 
	 * @param context
	 * @param intent
	 * @param twCallback
	 */

	@Override
	public void sdkPay(Context context, Intent intent, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		paySogouSdk(intent);
	}

	/**
	 * 退出SDK
	 * 
	 * @param context
	 * @param twCallback
	 */

	@Override
	public void logoutSdk(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		logoutSogouSdk();
	}

	/**
	 * 是否有发送用户消息功能，true是有，false是没有
	 * 
	 * @return
	 */

	@Override
	public boolean isSendUserMsgExist() {
		// Because this returns false, sendUserMsg only answers code "03".
		return false;
	}

	/**
	 * 发送用户信息
	 * 
	 * @param context
	 * @param intent
	 * @param twCallback
	 */

	@Override
	public void sendUserMsg(Context context, Intent intent, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		// Code "03" is answered at once on the calling thread, without going through the Handler;
		// showUserCenter and showBbs do the same.
		initResultBean.code = "03";
		twCallback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(initResultBean));

	}

	/**
	 * 是否有显示个人中心
	 * 
	 * @return
	 */

	@Override
	public boolean isUserCenterExist() {
		return false;
	}

	/**
	 * 显示个人中心
	 * 
	 * @param context
	 * @param twCallback
	 */

	@Override
	public void showUserCenter(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		twCallback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * 联运是否有论坛功能
	 * 
	 * @return
	 */

	@Override
	public boolean isBbsExist() {
		return false;
	}

	/**
	 * 联运论坛是否有自带角标
	 * 
	 * @return
	 */
	@Override
	public boolean isBbsLogo() {
		return false;
	}

	/**
	 * 显示论坛
	 * 
	 * @param context
	 * @param twCallback
	 */

	@Override
	public void showBbs(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		twCallback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * 是否有悬浮按钮功能
	 * 
	 * @return
	 */

	@Override
	public boolean isSuspendExist() {
		// Returns true because showSuspend builds a real Sogou float menu.
		return true;
	}

	/**
	 * 显示悬浮按钮
	 * 
	 * @param context
	 * @param twCallback
	 */

	@Override
	public void showSuspend(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		// Uses the platform from initSogouSdk, so initSdk must have run before this call.
		mFloatMenu = mSogouGamePlatform.createFloatMenu(context, true);
		mFloatMenu.show();
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "01";
		twCallback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * 是否有可以获取游戏暂停的功能
	 * 
	 * @return
	 */
	@Override
	public boolean isPauseGame() {
		return false;
	}

	/**
	 * 暂停游戏
	 * @param context
	 * @param pauseCallback
	 * @param returnCallback
	 */
	@Override
	public void pauseGame(Context context, TWCallback pauseCallback, TWCallback returnCallback) {
		// Both pauseCallback and returnCallback get PAUSE_EVENT with code "03"; the stored
		// callback field is left unchanged.
		this.context = context;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		pauseCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
		returnCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
	}

	/*
	 * 是否需要显示渠道logo
	 * @see com.tw.FenreVex.PayInterFace#isChannelLogoExist()
	 */
	@Override
	public boolean isChannelLogoExist() {
		return false;
	}

	/**
	 * Delegates to the private overload, which makes the request on a worker thread.
	 */
	@Override
	public void activateCode(Context context, Intent intent, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		activateCode(intent);
	}

	/*********************************以下私有的***********************************************************/


	/**
	 * 初始化搜狗sdk
	 */
	private void initSogouSdk() {
		SogouGameConfig mSogouGameConfig = new SogouGameConfig();
		mSogouGameConfig.devMode = false; // true 是测试环境，false 是正式环境
		// The app id is parsed as an int outside the try block, so a non-numeric value throws
		// NumberFormatException here and no init event is sent.
		mSogouGameConfig.gid = Integer.parseInt(paySetBean.getAppid());
		mSogouGameConfig.appKey = paySetBean.getAppkey();
		mSogouGameConfig.gameName = Tools.getProgramName(context);
		mSogouGamePlatform = SogouGamePlatform.getInstance();
		// 准备进行初始化
		mSogouGamePlatform.prepare(context, mSogouGameConfig);
		// 是否进行push服务功能
		mSogouGamePlatform.setPushEnable(false);
		// Takes isLandScape from initSdk and is set before init runs.
		mSogouGamePlatform.setOrientation(isLandScape);
		try {
			mSogouGamePlatform.init(context, new InitCallbackListener() {
				// 初始化成功
				@Override
				public void initSuccess() {
					// Code "01" means success and "02" means SDK failure; the Sogou error code and
					// message are not passed on.
					initCallback("01");
				}

				// 初始化错误
				@Override
				public void initFail(int errorCode, String errorMessage) {
					initCallback("02");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Code "03" covers an exception thrown by the init call itself.
			initCallback("03");
		}
	}

	/**
	 * 初始化回调
	 * 
	 * @param code
	 */
	private void initCallback(String code) {
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.channelId = paySetBean.getTwChannelSdkId();
		initResultBean.code = code;
		// Calls handleMessage directly instead of sendMessage, so callback.responseData runs at
		// once on the current thread and is not queued on the Handler's looper.
		handler.handleMessage(handler.obtainMessage(PayTool.INIT_EVENT, Tools.ToJson(initResultBean)));
	}

	/**
	 * 登录搜狗sdk
	 */
	private void loginSogouSdk() {
		try {
			mSogouGamePlatform.login(context, new LoginCallbackListener() {
				@Override
				public void loginSuccess(int code, UserInfo userInfo) {
					userId = userInfo.getUserId().toString();
					String userName = userInfo.getUser();
					String sessionId = userInfo.getSessionKey();
					// A Sogou login success is not reported yet; LOGIN_EVENT is posted only after
					// the server check in doSendLoginMsg.
					doSendLoginMsg(sessionId, userId, userName);

				}

				@Override
				public void loginFail(int code, String message) {
					loginCallback("04");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			loginCallback("04");
		}
	}

	/**
	 * 登陆回调
	 * 
	 * @param code
	 */
	private void loginCallback(String code) {
		LoginResultBean loginResultBean = new LoginResultBean();
		loginResultBean.channelId = paySetBean.getTwChannelSdkId();
		loginResultBean.code = "04";
		// Queued through the Handler because this is also called from the login worker thread.
		handler.sendMessage(handler.obtainMessage(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean)));
	}

	/**
	 * 开启发送登陆消息线程
	 * 
	 * @param sessionId
	 * @param id
	 * @param userName
	 */
	private void doSendLoginMsg(final String sessionId, final String id, final String userName) {
		// Network I/O runs on its own thread, and results return to the Handler's thread through
		// sendMessage.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject jsonBody = new JSONObject();
					jsonBody.put("appId", paySetBean.getTwAppId());
					jsonBody.put("appKey", paySetBean.getTwAppKey());
					jsonBody.put("appVersionCode", paySetBean.getTwChannelSdkVersion());
					jsonBody.put("channelId", paySetBean.getTwChannelSdkId());
					jsonBody.put("uid", id);
					jsonBody.put("imei", MoblieSignTools.getMoblieImei(context));
					jsonBody.put("sdkVersion", paySetBean.getTwAppSdkVersion());
					jsonBody.put("sessionId", sessionId);
					jsonBody.put("sdkId", paySetBean.getTwAppServerId());
					HttpDataNet httpDataNet = new HttpDataNet();
					String result = httpDataNet.sendLoginMsg(context, jsonBody);
					// The reply is decrypted before the empty check, so the check applies to the
					// decrypted text.
					result = EncryptionTools.decrypt(result);
					// the response carries the session id, so it is not printed
					System.out.println("\u9427\u5a5a\u6ab0\u6960\u5c83\u7609\u951b\ufffd");
					// A null or empty decrypted reply counts as a login failure.
					if (result == null || result.equals("")) {
						loginCallback("04");
						return;
					}
					JSONObject jsonObjectResult = new JSONObject(result);
					// Only resultCode "0000" is success; any other code, or a missing field that
					// throws JSONException, ends in loginCallback.
					if (jsonObjectResult.getString("resultCode").equals("0000")) {
						// 登录成功
						LoginResultBean loginResultBean = new LoginResultBean();
						loginResultBean.channelId = paySetBean.getTwChannelSdkId();
						loginResultBean.code = "01";
						// The game receives the server's sessionCheckId, not the Sogou session
						// key, as sessionId.
						loginResultBean.sessionId = jsonObjectResult.getString("sessionCheckId");
						// Overwrites the shared userId that doBuyInfo, payResultCallback and
						// activateCode read later.
						userId = jsonObjectResult.getString("userId");
						loginResultBean.userId = userId;
						loginResultBean.userName = userName;
						handler.sendMessage(handler.obtainMessage(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean)));
					} else {
						// 登陆失败
						loginCallback("04");
					}

				} catch (Exception e) {
					loginCallback("04");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 支付sdk，搜狗
	 * 
	 * @param intent
	 */
	private void paySogouSdk(Intent intent) {
		// Only delegates; the Sogou pay call happens only after doBuyInfo's server lookup
		// succeeds.
		doBuyInfo(intent);
	}

	/**
	 * 向sdk服务器提交产品信息
	 */
	private void doBuyInfo(Intent intent) {
		// Stored in a field because doSogouPay and payResultCallback read it later, possibly on
		// other threads.
		orderSerial = intent.getStringExtra(PayKey.OrderSerial);
		final String buyId = intent.getStringExtra(PayKey.GoodId);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject jsonBody = new JSONObject();
					jsonBody.put("appId", paySetBean.getTwAppId());
					jsonBody.put("goodId", buyId);
					jsonBody.put("orderCode", orderSerial);
					// If no login has set userId, JSONObject.put with a null value leaves the key
					// out of the body.
					jsonBody.put("userId", userId);// 用户Id
					jsonBody.put("channelId", paySetBean.getTwChannelSdkId());
					jsonBody.put("sdkId", paySetBean.getTwAppServerId());
					jsonBody.put("appGoodVersion", paySetBean.getTwGoodsVersion());
					jsonBody.put("sdkVersion", paySetBean.getTwAppSdkVersion());
					HttpDataNet httpDataNet = new HttpDataNet();
					String result = httpDataNet.getOrderMsg(context, jsonBody);
					result = EncryptionTools.decrypt(result);
					// An empty reply ends the purchase with pay code "04" before the Sogou screen
					// opens.
					if (result == null || result.equals("")) {
						PayResultBean payResultBean = new PayResultBean();
						payResultBean.code = "04";
						handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
						return;
					}
					System.out.println("\u7487\u950b\u7730\u7481\u3220\u5d1f" + result);
					JSONObject jsonObjectResult = new JSONObject(result);
					// With a resultCode other than "0000", pay code "04" is posted, as for an empty
					// response.
					if (jsonObjectResult.getString("resultCode").equals("0000")) {
						// The "result" field holds a JSON string nested in the reply, so it is
						// parsed a second time.
						JSONObject jsonObject = new JSONObject(jsonObjectResult.getString("result"));
						String buyName = jsonObject.getString("goodName");
						// goodMoney is read as an int and becomes the Sogou amount unchanged; a
						// value that cannot be read as an int throws and leads to code "04" in the
						// catch.
						int price = jsonObject.getInt("goodMoney");
						// Runs on this worker thread, not on the Handler's thread.
						doSogouPay(buyName, price);
					} else {
						PayResultBean payResultBean = new PayResultBean();
						payResultBean.code = "04";
						handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
					}
				} catch (Exception e) {
					PayResultBean payResultBean = new PayResultBean();
					payResultBean.code = "04";
					handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void doSogouPay(String buyName, int price) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The good's name fills both currency and product_name; rate is fixed at 0 and amount is
		// the server price.
		map.put("currency", buyName);
		map.put("rate", 0); // 兑换率
		map.put("amount", price);
		map.put("product_name", buyName); // 产品名称
		map.put("app_data", orderSerial); // 透传的订单号
		// 第四个参数false 为支持多笔游戏币支付， true 为仅支持单笔游戏币支付
		mSogouGamePlatform.pay(context, map, new PayCallbackListener() {
			@Override
			public void paySuccess(String orderId, String appData) {
				// 支付成功
				payResultCallback("01");
			}

			@Override
			public void payFail(int errorCode, String orderId, String appData) {
				// Maps Sogou error codes to result codes: -1, 3001 and 3002 give "02", 10002 gives
				// "05", and any other code, for example 5000, gives "04".
				switch (errorCode) {
				case -1:
				case 3001:
				case 3002:
					payResultCallback("02");
					break;
				case 10002:
					payResultCallback("05");
					break;
				default: // 其他错误
					payResultCallback("04");
					break;
				}
			}
		}, false);
	}

	/**
	 * 支付回调
	 *
	 * @param code
	 */
	private void payResultCallback(String code) {
		// orderSerial and userId are read from the shared fields at callback time, so a second
		// sdkPay before this runs would report the newer order.
		PayResultBean payResultBean = new PayResultBean();
		payResultBean.code = code;
		payResultBean.channelId = paySetBean.getTwChannelSdkId();
		payResultBean.orderId = orderSerial;
		payResultBean.userId = userId;
		handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
	}

	private void logoutSogouSdk() {
		try {
			// onTerminate runs before exit; LOGOUT_EVENT with "01" is sent only when the exit
			// listener completes, straight to the callback and not through the Handler.
			mSogouGamePlatform.onTerminate();
			mSogouGamePlatform.exit(new OnExitListener(context) {
				@Override
				public void onCompleted() {
					InitResultBean initResultBean = new InitResultBean();
					initResultBean.code = "01";
					callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(initResultBean));

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			InitResultBean initResultBean = new InitResultBean();
			initResultBean.code = "03";
			// Code "03" is reported if terminate or exit throws.
			callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(initResultBean));
		}

	}

	/**
	 * The lifecycle hooks from here down are empty, so the Sogou platform gets no resume, pause,
	 * destroy, stop or new-intent calls from this class.
	 */
	@Override
	public void onSdkResume() {

	}

	@Override
	public void onSdkPause() {

	}

	@Override
	public void onSdkDestroy() {

	}

	@Override
	public void onSdkStop() {

	}

	@Override
	public void onSdkNewIntent(Intent intent) {

	}

	/**
	 * 激活码
	 * @param intent
     *
	 */
	private void activateCode(final Intent intent) {
		new Thread() {
			@Override
			public void run() {
				HttpDataNet httpDataNet = new HttpDataNet();
				// Sends the TW app id, the channel id and the userId set by login; the returned
				// string goes out unchanged as ACTIVATE_EVENT.
				String result = httpDataNet.activateCode(context, intent, paySetBean.getTwAppId(), paySetBean.getTwChannelSdkId(), userId);
				handler.sendMessage(handler.obtainMessage(PayTool.ACTIVATE_EVENT, result));
			}
		}.start();
	}

	@Override
	public void logoutAccount(Context context, TWCallback callback) {
		// Account logout always answers code "02" at once, and the stored callback field is not
		// replaced.
		this.context= context;
		setPaySetBean(context,null);
		logoutAccountCallBack(callback,"02");
	}
	/**
	 * 注销回调
	 *
	 * @param twCallback
	 * @param result
     */
	private void logoutAccountCallBack(TWCallback twCallback, String result){
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = result;
		// Sent directly to the given callback on the calling thread.
		twCallback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(initResultBean));

	}

	

}
