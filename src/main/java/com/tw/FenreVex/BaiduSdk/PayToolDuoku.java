/*
 * Connects the DkPlatform SDK to the PayInterFace contract. It initializes the platform, opens the
 * platform's login and pay screens, checks each login and order with the app server through
 * HttpDataNet, and reports JSON-encoded result beans to a TWCallback. Most entry points first
 * store the context and callback in fields and lazily load the shared PaySetBean, so initSdk
 * should come first for its app id and key to apply. Network work runs on plain threads that write
 * a result string into a field and post an event id to handler, which passes that string to the
 * stored callback. Features whose is...Exist check returns false answer at once with code "03".
 */
package com.tw.FenreVex.BaiduSdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PayToolDuoku implements PayInterFace {

	/**
	 * Loaded once from the "twonlinepay.xml" asset by setPaySetBean. It supplies the platform app
	 * id and key, plus the app-side ids sent with login checks, order requests and activation
	 * codes.
	 */
	private PaySetBean paySetBean;
	private String loginAnswer = null;
	/**
	 * Order id of the latest sdkPay. It is sent to the server, passed to the pay screen as
	 * cp_order_id and copied into the success bean.
	 */
	private String orderSerial;
	private String orderStr;
	/**
	 * First filled from the login screen's user_id, then replaced by the userId the server returns
	 * on a "0000" check. Orders and activation codes later send whatever value this holds.
	 */
	private String userId;
	private Context context;
	private TWCallback callback;
	/**
	 * Each of these strings holds the JSON that handler passes on for its event. The code writes
	 * the field before posting the event id, and handler reads it when the message is delivered.
	 */
	private String loginResult;
	private String payResult;
	private String activateResult;
	private String checkAppResult;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates this object. Callbacks therefore run there, not on the worker threads that post
	 * the events.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PayTool.LOGIN_EVENT:
				callback.responseData(PayTool.LOGIN_EVENT, loginResult);
				break;
			case PayTool.PAY_EVENT:
				callback.responseData(PayTool.PAY_EVENT, payResult);
				break;
			case PayTool.ACTIVATE_EVENT:
				callback.responseData(PayTool.ACTIVATE_EVENT, activateResult);
				break;
			case PayTool.CHECKCERSION_EVENT:
				callback.responseData(PayTool.CHECKCERSION_EVENT, checkAppResult);
				break;
			case PayTool.UPDATEAPP_EVENT:
				callback.responseData(PayTool.ACTIVATE_EVENT, checkAppResult);
				break;
			}
		};
	};

	/**
	 * Stores the activity as context before initApp runs, because initApp casts context back to
	 * Activity for the suspend-window hook and reports INIT_EVENT through callback.
	 */
	@Override
	public void initSdk(Activity activity, TWPaySettings paySettings,
			boolean isLandScape, TWCallback callback) {
		
		this.context = activity;
		this.callback = callback;
		setPaySetBean(activity, paySettings);
		initApp(activity, isLandScape);
	}

	/**
	 * Opens the login screen directly without waiting for anything. The final result arrives later
	 * through handler as LOGIN_EVENT.
	 */
	@Override
	public void loginSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		duokuLogin();
	}

	/**
	 * Reads PayKey.OrderSerial and PayKey.GoodId from intent. The result arrives later as
	 * PAY_EVENT, after the server order lookup and the pay screen.
	 */
	@Override
	public void sdkPay(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		duokuPay(intent);
	}

	/**
	 * Answers at once with code "02" and does not touch the platform session; logoutSdk is the
	 * call that logs out of the platform.
	 */
	@Override
	public void logoutAccount(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		InitResultBean bean = new InitResultBean();
		bean.code = "02";
		callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(bean));
	}

	@Override
	public void onSdkResume() {
	}

	@Override
	public void onSdkPause() {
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

	/**
	 * Unlike most entry points, it neither stores context nor loads settings. duokuLogout uses the
	 * context passed here directly.
	 */
	@Override
	public void logoutSdk(Context context, TWCallback callback) {
		this.callback = callback;
		duokuLogout(context);
	}

	/**
	 * This check and the other is... checks below return false. The matching show or send method
	 * replies at once with code "03" instead of opening anything.
	 */
	@Override
	public boolean isSendUserMsgExist() {
		return false;
	}

	@Override
	public void sendUserMsg(Context context, Intent intent, TWCallback callback) {
		
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		InitResultBean bean = new InitResultBean();
		bean.code = "03";
		callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(bean));
		
	}

	@Override
	public boolean isUserCenterExist() {
		return false;
	}

	@Override
	public void showUserCenter(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		InitResultBean bean = new InitResultBean();
		bean.code = "03";
		callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(bean));
	}

	@Override
	public boolean isBbsExist() {
		return false;
	}

	@Override
	public boolean isBbsLogo() {
		return false;
	}

	@Override
	public void showBbs(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		InitResultBean bean = new InitResultBean();
		bean.code = "03";
		callback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(bean));
	}

	@Override
	public boolean isSuspendExist() {
		return false;
	}

	@Override
	public void showSuspend(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		InitResultBean bean = new InitResultBean();
		bean.code = "03";
		callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(bean));
	}

	@Override
	public boolean isPauseGame() {
		return false;
	}

	/**
	 * Both callbacks receive the same "03" bean under PAUSE_EVENT, the pause callback first. The
	 * stored callback field is left unchanged.
	 */
	@Override
	public void pauseGame(Context context, TWCallback pauseGameCallback,
			TWCallback returnGameCallback) {
		this.context = context;
		this.setPaySetBean(context, null);
		InitResultBean bean = new InitResultBean();
		bean.code = "03";
		pauseGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(bean));
		returnGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(bean));
	}

	@Override
	public boolean isChannelLogoExist() {
		return false;
	}

	/**
	 * Delegates to the private one-argument overload, which makes the network call on a worker
	 * thread.
	 */
	@Override
	public void activateCode(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		activateCode(intent);
	}

	/**
	 * Only the first call loads the asset; later calls keep that bean. App id and key from
	 * paySettings overwrite the asset values only on that first call. For example, loginSdk before
	 * initSdk loads with null settings, and initSdk's ids are then never applied.
	 */
	public void setPaySetBean(Context context, TWPaySettings paySettings) {

		if (paySetBean == null) {
			paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");
			if (paySettings != null) {
				paySetBean.setTwAppId(paySettings.getAppId());
				paySetBean.setTwAppKey(paySettings.getAppKey());
			}
		}
	}

	/**
	 * Uses the platform appid and appkey from the asset bean. These are separate from the Tw app
	 * id and key that initSdk may override.
	 */
	private void initApp(Activity activity, boolean isLandScape) {
		DkPlatformSettings baiduAppInfo = new DkPlatformSettings();
		// 1. 在初始化时，设置游戏类型：ONLINE_GAME为大型网游，APP_GAME为单机或者网络小游戏。
		baiduAppInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		// 2. 添加百度游戏Appid和Appkey
		baiduAppInfo.setAppid(paySetBean.getAppid());
		baiduAppInfo.setAppkey(paySetBean.getAppkey());
		// 3. 竖屏横屏配置
		baiduAppInfo.setOrient(isLandScape ? DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE
				: DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);

		// 4. 开发者侧调用多酷的SDK初始化函数
		DkPlatform.init(activity, baiduAppInfo);

		// Casts the stored context, which initSdk has just set to the activity. The cast therefore
		// holds when this is reached from initSdk.
		setDkSuspendWindowCallBack((Activity) context);

		// INIT_EVENT is sent synchronously right after DkPlatform.init returns and carries the
		// channel SDK id.
		InitResultBean bean = new InitResultBean();
		bean.code = "01";
		bean.channelId = paySetBean.getTwChannelSdkId();
		callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(bean));
	}

	/**
	 * Only state code 1021 leads to the server check. Codes 1106 and 1004, any other code, and
	 * unparsable JSON (userCode stays 0) all report "04" straight away.
	 */
	private void duokuLogin() {
		DkPlatform.invokeActivity(context, this.getLoginIntent(context),
				new IDKSDKCallBack() {
					public void onResponse(String json) {
						// state_code is read first. A reply like {"state_code":1021} with the
						// other keys missing still reaches doSendLoginMsg, with a null name and
						// session id and the userId field unchanged.
						int userCode = 0;
						String userName = null;
						String userSessionId = null;

						// The field loginAnswer keeps the last login screen answer; the login and order
						// threads keep their server replies in their own responseText.
						loginAnswer = json;
						try {
							JSONObject jsonObj = new JSONObject(json);
							userCode = jsonObj.getInt("state_code");
							userName = jsonObj.getString("user_name");
							userId = jsonObj.getString("user_id");
							userSessionId = jsonObj.getString("user_sessionid");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						LoginResultBean bean = new LoginResultBean();
						if (1021 == userCode) {// 登陆成功
							doSendLoginMsg(userSessionId, userId, userName);
						} else if (1106 == userCode) {// 退出登陆
							bean.code = "04";
							loginResult = Tools.ToJson(bean);
							handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
						} else if (1004 == userCode) {// 取消登录
							bean.code = "04";
							loginResult = Tools.ToJson(bean);
							handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
						} else {// 登录失败
							bean.code = "04";
							loginResult = Tools.ToJson(bean);
							handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
						}
					}
				});

	}

	private Intent getLoginIntent(Context context) {
		Bundle bd = new Bundle();
		bd.putInt("function_code", 1001);
		Intent intent = new Intent(context, DKContainerActivity.class);
		intent.putExtras(bd);
		return intent;
	}

	/**
	 * Runs the network check off the caller's thread and reports through handler message 2. Any
	 * exception, including a failed decrypt or a missing JSON key, is reported as code "04".
	 */
	private void doSendLoginMsg(final String sessionId, final String id, final String name) {

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// The request body pairs the app-side ids from paySetBean with the uid and
					// session id from the login screen and the device IMEI.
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
					HttpDataNet dataNet = new HttpDataNet();
					String responseText = null;
					responseText = dataNet.sendLoginMsg(context, jsonObject);
					LoginResultBean bean = new LoginResultBean();
					// A null or empty reply is treated as a failed check without being decrypted.
					if (responseText != null && !responseText.equals("")) {
						responseText = EncryptionTools.decrypt(responseText);
						JSONObject obj = new JSONObject(responseText);
						System.out.println("登陆验证：" + obj.getString("resultCode"));
						// Only resultCode "0000" counts as success. For example, a decrypted reply
						// {"resultCode":"0000","sessionCheckId":"s1","userId":"42"} yields code
						// "01" with sessionId "s1" and userId "42". If sessionCheckId is missing,
						// the lookup throws into the catch below and reports "04".
						if (obj.getString("resultCode").equals("0000")) {
							bean.code = "01";
							bean.sessionId = obj.getString("sessionCheckId");
							// Overwrites the field with the server's user id; later orders and
							// activation codes send this value.
							userId = obj.getString("userId");
							bean.userId = userId;
							bean.userName = name;
							bean.channelId = paySetBean.getTwChannelSdkId();
						} else {
							bean.code = "04";
						}
					} else {
						bean.code = "04";
					}
					loginResult = Tools.ToJson(bean);
					handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
				} catch (Exception e) {
					e.printStackTrace();
					LoginResultBean bean = new LoginResultBean();
					bean.code = "04";
					loginResult = Tools.ToJson(bean);
					handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
				}
			}

		};

		thread.start();
	}

	/**
	 * Builds the pay-screen intent. doBuyInfo passes "1" as the exchange ratio and reuses the
	 * order serial as cp_order_id.
	 */
	private Intent getRechargeIntent(String money, String exchange,
			String gamebiName, String orderId, String strPayDesc) {
		Bundle bd = new Bundle();
		bd.putInt("function_code", 2001);
		bd.putString("cp_amount", money);
		bd.putString("cp_exchange_ratio", exchange);
		bd.putString("cp_order_id", orderId);
		bd.putString("cp_pay_desc", strPayDesc);
		bd.putString("cp_gamebi_name", gamebiName);
		Intent intent = new Intent(context, DKPaycenterActivity.class);
		intent.putExtras(bd);
		return intent;
	}

	private void duokuPay(Intent intent) {
		doBuyInfo(intent);
	}

	private void doBuyInfo(Intent intent) {
		// orderSerial is written here on the caller's thread before the worker starts. The worker
		// and the pay-screen callback both read it later.
		orderSerial = intent.getStringExtra(PayKey.OrderSerial);
		final String goodId = intent.getStringExtra(PayKey.GoodId);

		Thread thread = new Thread() {
			@Override
			public void run() {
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
					HttpDataNet dataNet = new HttpDataNet();
					String responseText = dataNet.getOrderMsg(context, jsonObject);
					if (responseText != null && !responseText.equals("")) {
						responseText = EncryptionTools.decrypt(responseText);
						System.out.println(responseText);
						JSONObject obj = new JSONObject(responseText);
						// A resultCode other than "0000" (e.g. an unknown good) reports "04", as an
						// empty reply does.
						if (obj.getString("resultCode").equals("0000")) {
							// result holds a nested JSON string that supplies the name, amount and
							// description shown on the pay screen. Any missing key throws into the
							// outer catch and reports "04".
							orderStr = obj.getString("result");
							JSONObject orderJson = new JSONObject(orderStr);

							String goodName = orderJson.getString("strGamebiName");
							String goodMoney = orderJson.getString("amount");
							String goodDetail = orderJson.getString("strPayDesc");

							// The pay screen is opened from the worker thread. Its callback builds
							// the bean and posts PAY_EVENT itself, so this thread ends without
							// reporting.
							DkPlatform.invokeActivity(context, getRechargeIntent(
									goodMoney, "1", goodName, orderSerial, goodDetail),
									new IDKSDKCallBack() {
										public void onResponse(String json) {
											PayResultBean bean = new PayResultBean();
											try {
												JSONObject obj = new JSONObject(
														json);
												String code;
												// Any state_code other than "0", or a reply without
												// it, gives "04". The success bean reuses
												// orderSerial and userId from the fields.
												code = obj.getString("state_code");
												if (code.equals("0")) {// 支付成功
													bean.code = "01";
													bean.channelId = paySetBean.getTwChannelSdkId();
													bean.orderId = orderSerial;
													bean.userId = userId;
												} else {
													bean.code = "04";// 支付失败
												}
											} catch (JSONException e) {
												e.printStackTrace();
												bean.code = "04";
											}
											payResult = Tools.ToJson(bean);
											handler.sendEmptyMessage(PayTool.PAY_EVENT);
										}
									});
						} else {
							PayResultBean bean = new PayResultBean();
							bean.code = "04";
							payResult = Tools.ToJson(bean);
							handler.sendEmptyMessage(PayTool.PAY_EVENT);
						}
					} else {
						PayResultBean bean = new PayResultBean();
						bean.code = "04";
						payResult = Tools.ToJson(bean);
						handler.sendEmptyMessage(PayTool.PAY_EVENT);
					}
				} catch (Exception e) {
					PayResultBean bean = new PayResultBean();
					bean.code = "04";
					payResult = Tools.ToJson(bean);
					handler.sendEmptyMessage(PayTool.PAY_EVENT);
					e.printStackTrace();
				}

			}
		};
		thread.start();
	}

	/**
	 * Logs out and then destroys the platform, so initSdk must run again before another login or
	 * payment. The result goes to the callback passed to logoutSdk.
	 */
	private void duokuLogout(Context context) {
		// Logout runs before destroy. The LOGOUT_EVENT reply is sent with code "01" at once,
		// without waiting for any platform callback.
		DkPlatform.doDKUserLogout();
		DkPlatform.destroy(context);

		InitResultBean bean = new InitResultBean();
		bean.code = "01";
		callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(bean));
	}

	/**
	 * Registered from initApp. Only state code 2005 triggers a reaction: the app's launch activity
	 * restarts with FLAG_ACTIVITY_CLEAR_TOP, so activities above it in the task are cleared.
	 * Unparsable JSON leaves statusCode at 0 and is ignored.
	 */
	private void setDkSuspendWindowCallBack(final Activity activity) {
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {

			@Override
			public void onResponse(String json) {
				int statusCode = 0;
				try {
					statusCode = new JSONObject(json)
							.getInt("state_code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (statusCode == 2005) {
					Intent i = activity.getPackageManager()
							.getLaunchIntentForPackage(activity.getPackageName());
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
				}

			}
		});
	}

	/**
	 * The return value of HttpDataNet.activateCode is forwarded unchanged as the ACTIVATE_EVENT
	 * result. The userId sent is whatever login left in the field.
	 */
	private void activateCode(final Intent intent) {
		Thread thread = new Thread() {
			public void run() {
				HttpDataNet dataNet = new HttpDataNet();
				activateResult = dataNet.activateCode(context, intent, paySetBean.getTwAppId(), paySetBean.getTwAppServerId(), userId);
				handler.sendEmptyMessage(PayTool.ACTIVATE_EVENT);
			};
		};
		thread.start();
	}
}
