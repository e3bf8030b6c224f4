/*
 * Adapts the Anzhi user-center SDK to the PayInterFace contract. Each public entry point records
 * the caller's context and TWCallback, loads the shared PaySetBean configuration once, and then
 * either drives the Anzhi SDK or answers at once with a JSON-encoded result bean. initSdk must
 * come first, because it creates mAnzhiCenter and registers mCallback, which the login, pay,
 * logout, user-center and role calls all use. Login and pay results arrive from Anzhi through
 * mCallback, are checked with the TW server on worker threads, and return to the caller through
 * handler.
 */
package com.tw.FenreVex.SdkAnzhi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

import com.anzhi.usercenter.sdk.AnzhiUserCenter;
import com.anzhi.usercenter.sdk.inter.AnzhiCallback;
import com.anzhi.usercenter.sdk.item.CPInfo;
import com.anzhi.usercenter.sdk.item.UserGameInfo;
import com.tw.FenreVex.Callback.TWCallback;
import com.tw.FenreVex.Net.HttpDataNet;
import com.tw.FenreVex.PayInterFace;
import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.bean.GameRoleBean;
import com.tw.FenreVex.bean.InitResultBean;
import com.tw.FenreVex.bean.LoginResultBean;
import com.tw.FenreVex.bean.PayResultBean;
import com.tw.FenreVex.bean.PaySetBean;
import com.tw.FenreVex.bean.TWPaySettings;
import com.tw.FenreVex.tools.EncryptionTools;
import com.tw.FenreVex.tools.MoblieSignTools;
import com.tw.FenreVex.tools.Tools;

import org.json.JSONObject;

public class PayToolAnzhi implements PayInterFace {

	/**
	 * Replaced by each call that takes a context, so worker threads and SDK callbacks use
	 * whichever context the most recent call supplied.
	 */
	private Context context = null;
	/**
	 * Receiver of every result posted through handler; pauseGame and logoutAccount answer their
	 * own callback arguments without replacing this one.
	 */
	private TWCallback callback = null;

	private AnzhiUserCenter mAnzhiCenter;
	/**
	 * First set to the Anzhi uid when an Anzhi login reports code 200, then replaced by the userId
	 * the TW server returns; it is null until a login, and pay orders, activation requests and pay
	 * results all read it.
	 */
	private String userId;
	/**
	 * Loaded lazily by setPaySetBean and kept for the life of this object.
	 */
	private PaySetBean paySetBean = null;
	/**
	 * Order number of the current purchase, read again when Anzhi reports the pay result so that
	 * result carries the same order id.
	 */
	private String orderSerial;
	/**
	 * Decrypted body of the last server reply, written by the login and order worker threads.
	 */
	private String response = null;
	/**
	 * Taken from initSdk and used only when Anzhi's activity orientation is set.
	 */
	private boolean isLandScape;

	@Override
	public void initSdk(final Activity activity, TWPaySettings settings,
			boolean isLandScape, TWCallback callback) {
		this.isLandScape = isLandScape;
		this.context = activity;
		this.callback = callback;
		// Settings are passed only here, so the TW app id and key override applies only when this
		// is the first call that loads the configuration.
		setPaySetBean(activity, settings);
		initSdk(activity);
	}

	@Override
	public void loginSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		// Needs mAnzhiCenter, which only initSdk creates; the outcome arrives later in mCallback
		// under key_login.
		login();
	}

	@Override
	public void sdkPay(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);

		anzhiPay(intent);
	}

	@Override
	public void logoutSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		logout();
	}

	@Override
	public void sendUserMsg(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		sendUserMsg(intent);
	}

	@Override
	public void showUserCenter(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		showUserCenter();
	}

	/**
	 * Only user-message submission and the user center report true, matching the entry points that
	 * call into Anzhi; the bbs, suspend and pause entry points answer code "03" without touching
	 * the SDK.
	 */
	@Override
	public boolean isBbsExist() {
		return false;
	}

	@Override
	public boolean isChannelLogoExist() {
		return false;
	}

	@Override
	public boolean isSendUserMsgExist() {
		return true;
	}

	@Override
	public boolean isSuspendExist() {
		return false;
	}

	@Override
	public boolean isUserCenterExist() {
		return true;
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
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		callback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public void showSuspend(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		showSuspend();
	}

	@Override
	public boolean isPauseGame() {
		return false;
	}

	@Override
	public void pauseGame(Context context, TWCallback pauseGameCallback,
			TWCallback returnGameCallback) {
		this.context = context;
		setPaySetBean(context, null);
		// Both callbacks receive the same "03" bean under PAUSE_EVENT, immediately and in that
		// order, and the stored callback field is left unchanged.
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		pauseGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
		returnGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public void onSdkDestroy() {

	}

	@Override
	public void onSdkPause() {
	}

	@Override
	public void onSdkResume() {
	}

	@Override
	public void onSdkStop() {
	}

	@Override
	public void onSdkNewIntent(Intent intent) {

	}

	/**
	 * Reads twonlinepay.xml from assets only on the first call; later calls return at once, and
	 * any settings passed then are ignored. A non-null settings object overwrites the TW app id
	 * and key that came from the file.
	 */
	public void setPaySetBean(Context context, TWPaySettings twPaySettings) {
		if (null == paySetBean) {
			paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");
			if (null != twPaySettings) {
				paySetBean.setTwAppId(twPaySettings.getAppId());
				paySetBean.setTwAppKey(twPaySettings.getAppKey());
			}
		}
	}

	private void initSdk(Activity activity) {
		CPInfo cpInfo = new CPInfo();
		// Anzhi's app key and secret come from the file's appid and appkey, which are separate
		// from the TW app id and key sent to the TW server.
		cpInfo.setAppKey(paySetBean.getAppid());
		cpInfo.setSecret(paySetBean.getAppkey());
		cpInfo.setChannel("AnZhi");
		cpInfo.setGameName(Tools.getProgramName(context));
		mAnzhiCenter = AnzhiUserCenter.getInstance();
		mAnzhiCenter.setCPInfo(cpInfo);
		// Registering mCallback here is what routes Anzhi's later login and pay results into this
		// class.
		mAnzhiCenter.setCallback(mCallback);
		mAnzhiCenter.createFloatView(activity);
		mAnzhiCenter.dismissFloaticon();
		// Anzhi orientation: 0 = landscape, 1 = portrait
		mAnzhiCenter
				.setActivityOrientation(isLandScape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "01";
		initResultBean.channelId = paySetBean.getTwChannelSdkId();
		// Initialization is reported as "01" right away, with the configured channel id, without
		// waiting on Anzhi.
		callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(initResultBean));
	}

	private void login() {
		mAnzhiCenter.login(context, true);
	}

	/**
	 * Confirms an Anzhi login with the TW server on a new thread and always posts a LOGIN_EVENT to
	 * handler: "01" only when the decrypted reply has resultCode "0000", otherwise "04", which
	 * also covers an empty reply or any exception.
	 */
	private void doSendLoginMsg(final String sessionId, final String id,
			final String userName) {
		new Thread() {
			@Override
			public void run() {
				LoginResultBean loginResultBean = new LoginResultBean();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("appId", paySetBean.getTwAppId());
					jsonObject.put("appKey", paySetBean.getTwAppKey());
					jsonObject.put("appVersionCode",
							paySetBean.getTwChannelSdkVersion());
					jsonObject.put("channelId", paySetBean.getTwChannelSdkId());
					jsonObject.put("uid", id);
					jsonObject.put("imei",
							MoblieSignTools.getMoblieImei(context));
					jsonObject.put("sdkVersion",
							paySetBean.getTwAppSdkVersion());
					jsonObject.put("sessionId", sessionId);
					jsonObject.put("sdkId", paySetBean.getTwAppServerId());

					HttpDataNet httpDataNet = new HttpDataNet();
					response = null;
					response = httpDataNet.sendLoginMsg(context, jsonObject);
					// The reply is decrypted before parsing; a null or empty result counts as a
					// failed login.
					response = EncryptionTools.decrypt(response);
					if (null != response && !response.equals("")) {
						System.out.println("\u9427\u8bf2\u7d8d\u6960\u5c83\u7609\u951f\ufffd?" + response);
						JSONObject data = new JSONObject(response);
						// 状态码
						String statusCode = data.getString("resultCode");
						if (statusCode.equals("0000")) {
							loginResultBean.code = "01";
							loginResultBean.sessionId = data
									.getString("sessionCheckId");
							// Replaces the Anzhi uid stored by mCallback with the server's userId,
							// which later orders and activation send.
							userId = data.getString("userId");
							loginResultBean.userId = userId;
							loginResultBean.userName = userName;
							loginResultBean.channelId = paySetBean
									.getTwChannelSdkId();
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
				handler.sendMessage(handler.obtainMessage(PayTool.LOGIN_EVENT,
						Tools.ToJson(loginResultBean)));
			}
		}.start();
	}

	private void anzhiPay(Intent intent) {
		doBuyInfo(intent);
	}

	private void doBuyInfo(Intent intent) {
		// Stored in a field rather than a local so the pay result in mCallback can echo it.
		orderSerial = intent.getStringExtra(PayKey.OrderSerial);
		final String goodId = intent.getStringExtra(PayKey.GoodId);
		new Thread() {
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
					jsonObject.put("appGoodVersion",
							paySetBean.getTwGoodsVersion());
					jsonObject.put("sdkVersion",
							paySetBean.getTwAppSdkVersion());

					HttpDataNet httpDataNet = new HttpDataNet();
					response = httpDataNet.getOrderMsg(context, jsonObject);
					response = EncryptionTools.decrypt(response);
					if (null != response && !response.equals("")) {
						System.out.println(response);
						JSONObject data = new JSONObject(response);
						// 状态码
						String statusCode = data.getString("resultCode");
						// On success the server supplies the goods name and price, and Anzhi's pay
						// screen opens from this worker thread. A non-"0000" status reports "04".
						if (statusCode.equals("0000")) {
							JSONObject result = new JSONObject(data
									.getString("result"));
							String payName = result.getString("goodName");
							// goodMoney arrives as a string, so "6.00" becomes 6.0f before it
							// reaches Anzhi; a non-numeric value throws and is reported as "04" by
							// the catch below.
							float money = Float.parseFloat(result
									.getString("goodMoney"));
							// No PAY_EVENT is posted on this path; the outcome comes back through
							// mCallback under key_pay.
							mAnzhiCenter.pay(context, 0, money,
									payName, orderSerial);
						} else {
							PayResultBean payResultBean = new PayResultBean();
							payResultBean.code = "04";
							handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
									Tools.ToJson(payResultBean)));
						}
					} else {
						PayResultBean payResultBean = new PayResultBean();
						payResultBean.code = "04";
						handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
								Tools.ToJson(payResultBean)));
					}
				} catch (Exception e) {
					// Any exception, including JSON or number parsing errors, posts the same "04"
					// PAY_EVENT as a server-side failure.
					PayResultBean payResultBean = new PayResultBean();
					payResultBean.code = "04";
					handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
							Tools.ToJson(payResultBean)));
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Reports "01" as soon as Anzhi is asked to log out, without waiting for Anzhi; key_logout
	 * notifications are not acted on.
	 */
	private void logout() {
		mAnzhiCenter.dismissFloaticon();
		mAnzhiCenter.logout(context);
		InitResultBean bean = new InitResultBean();
		bean.code = "01";
		callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(bean));
	}

	@Override
	public void activateCode(Context context, final Intent intent,
			TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		activateCode(intent);
	}

	/**
	 * Runs the activation request off the caller's thread and forwards the server's string
	 * unchanged as the ACTIVATE_EVENT payload.
	 */
	private void activateCode(final Intent intent) {
		new Thread() {
			@Override
			public void run() {
				HttpDataNet httpDataNet = new HttpDataNet();
				String data = httpDataNet.activateCode(context, intent,
						paySetBean.getTwAppId(),
						paySetBean.getTwChannelSdkId(), userId);
				handler.sendMessage(handler.obtainMessage(PayTool.ACTIVATE_EVENT, data));
			}
		}.start();
	}

	private void showUserCenter() {
		// The "01" result is sent as soon as Anzhi is asked to show the user info, not when that
		// screen closes.
		mAnzhiCenter.viewUserInfo(context);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "01";
		callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
	}

	private void sendUserMsg(Intent intent) {
		// Role details travel in the intent, while the uid is read from Anzhi's own user info
		// rather than the userId field.
		GameRoleBean roleBean = new GameRoleBean(intent);
		UserGameInfo game = new UserGameInfo();
		game.setAppName(Tools.getProgramName(context));
		game.setGameArea(roleBean.getServerName());
		game.setGameLevel(roleBean.getRoleLevel());
		// The role's balance is submitted as the game info memo.
		game.setMemo(roleBean.getBalance());
		game.setNickName(roleBean.getRoleName());
		game.setUid(mAnzhiCenter.getUserInfo().getUid());
		game.setUserRole(roleBean.getRoleId());
		mAnzhiCenter.submitGameInfo(context, game);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "01";
		callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(initResultBean));
	}

	private void showSuspend() {
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * this object; worker threads post here so that responseData runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			callback.responseData(msg.what, msg.obj.toString());
		}
	};

	/**
	 * Dispatches Anzhi's JSON notifications by callback_key: key_pay becomes a PAY_EVENT,
	 * key_login with code 200 starts server confirmation, and other keys or login codes send no
	 * event. A parse exception is dropped, so no event is sent for it either.
	 */
	private AnzhiCallback mCallback = new AnzhiCallback() {
		public void onCallback(CPInfo cpInfo, String jsonStr) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				String key = json.optString("callback_key");
				if ("key_pay".equals(key)) {
					int payCode = json.optInt("code");
					PayResultBean payResultBean = new PayResultBean();
					System.out.println(payCode);
					switch (payCode) {
					// Only code 200 counts as paid; any other code, or a missing code that optInt
					// reads as 0, reports "04".
					case 200:
						payResultBean.code = "01";
						break;
					default:
						payResultBean.code = "04";
						break;
					}
					payResultBean.channelId = paySetBean.getTwChannelSdkId();
					payResultBean.orderId = orderSerial;
					payResultBean.userId = userId;
					handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
							Tools.ToJson(payResultBean)));
				} else if ("key_logout".equals(key)) {
					// logout needs no handling here
				} else if ("key_login".equals(key)) {
					int loginCode = json.optInt("code");
					switch (loginCode) {
					case 200:
						// The session id Anzhi returns in code_desc is what doSendLoginMsg sends
						// to the server as sessionId.
						String sessionId = json.optString("code_desc");
						String userName = json.optString("login_name");
						// getString throws if uid is absent, and the outer catch swallows that, so
						// no login event follows.
						userId = json.getString("uid");
						doSendLoginMsg(sessionId, userId, userName);
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
			}

		}
	};

	/**
	 * Answers "02" under LOGOUT_ACCOUNT_EVENT straight away, without calling Anzhi or replacing
	 * the stored callback.
	 */
	@Override
	public void logoutAccount(Context context, TWCallback callback) {
		this.context = context;
		setPaySetBean(context, null);
		logoutAccountCallBack(callback, "02");
	}

	private void logoutAccountCallBack(TWCallback callback, String code) {
		InitResultBean bean = new InitResultBean();
		bean.code = code;
		callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(bean));
	}

}
