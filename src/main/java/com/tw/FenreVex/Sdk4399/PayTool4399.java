/*
 * Adapts the OperateCenter SDK to the PayInterFace contract. Each public entry point stores the
 * latest Context and callback, loads the PaySetBean from the twonlinepay.xml asset once, and then
 * runs a private routine that reports through TWCallback.responseData with an event id and a JSON
 * bean. Init and login both pass the SDK user's uid and state to doSendLoginMsg, which checks them
 * against the backend on a worker thread. Payment first fetches good details from the backend, and
 * then the handler starts the SDK recharge with them. Worker threads never call the callback
 * themselves; they post Messages to the handler, and userId and orderSerial are fields shared
 * across these threads.
 */
package com.tw.FenreVex.Sdk4399;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler below is an anonymous inner subclass that holds this instance; the annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class PayTool4399 implements PayInterFace {

	/**
	 * Overwritten by almost every entry point, so async callbacks use whichever Context was passed
	 * most recently.
	 */
	private Context context;
	private PaySetBean paySetBean;
	private TWCallback callback;
	private OperateCenter mOpeCenter;
	private OperateCenterConfig mOpeConfig;
	/**
	 * Kept in a field because the recharge listener and the handler read it after doBuyInfo
	 * returns; a second payment started before the first finishes replaces it.
	 */
	private String orderSerial;
	/**
	 * Set from the SDK uid at init or login, then replaced by the backend's userId once
	 * verification succeeds.
	 */
	private String userId;
	/**
	 * Any handler message whose what equals this value is parsed as order data instead of being
	 * relayed, so it must differ from every PayTool event id posted to the handler.
	 */
	private static int toPay = 100;
	private boolean isLandScape;

	@Override
	public void initSdk(Activity context, TWPaySettings twPaySet,
			boolean isLandScape, TWCallback callback) {
		this.isLandScape = isLandScape;
		this.context = context;
		this.callback = callback;
		// initSdk is the only caller that passes settings, and they apply only if the bean is
		// still null, so it must be the first entry point called.
		setPaySetBean(context, twPaySet);
		init4399();
	}


	@Override
	public void loginSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		// Null settings only load the asset if nothing has been loaded yet; otherwise this call
		// does nothing.
		setPaySetBean(context, null);
		login4399();
	}

	@Override
	public void sdkPay(Context context, Intent data, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		pay4399(data);
	}

	@Override
	public void logoutSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		logout4399();
	}

	@Override
	public void sendUserMsg(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		sendUserMsg4399(intent);
	}

	@Override
	public void showBbs(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		InitResultBean bbsbean = new InitResultBean();
		bbsbean.code = "03";
		// Answers at once with code "03" without calling the SDK; showSuspend, pauseGame and
		// showUserCenter do the same.
		callback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(bbsbean));
	}

	@Override
	public void showSuspend(Context context, TWCallback callback) {
		this.context = context;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * Of the capability flags below, only isSendUserMsgExist returns true.
	 */
	@Override
	public boolean isBbsLogo() {
		return false;
	}



	@Override
	public boolean isPauseGame() {
		return false;
	}

	@Override
	public boolean isChannelLogoExist() {
		return false;
	}

	@Override
	public boolean isBbsExist() {
		return false;
	}

	@Override
	public boolean isSuspendExist() {
		return false;
	}

	@Override
	public boolean isUserCenterExist() {
		return false;
	}

	@Override
	public boolean isSendUserMsgExist() {
		return true;
	}

	/**
	 * The lifecycle hooks forward nothing to the SDK.
	 */
	@Override
	public void onSdkPause() {

	}

	@Override
	public void onSdkResume() {

	}

	@Override
	public void pauseGame(Context context, TWCallback pauseGameCallback, TWCallback returnGameCallback) {
		this.context = context;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		pauseGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
		// Both callbacks receive the same PAUSE_EVENT payload, the pause callback first.
		returnGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public void onSdkStop() {

	}

	/**
	 * Loads at most once per instance, so a later call cannot replace the app id or key even when
	 * twPaySet is non-null.
	 */
	public void setPaySetBean(Context context, TWPaySettings twPaySet) {
		if (paySetBean == null) {
			paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");

			if (twPaySet != null) {

				paySetBean.setTwAppId(twPaySet.getAppId());
				paySetBean.setTwAppKey(twPaySet.getAppKey());

			}
		}
	}

	@Override
	public void showUserCenter(Context context, TWCallback twCallback) {
		this.context = context;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		// Falls back to the callback stored by an earlier entry point when none is passed.
		TWCallback target = twCallback != null ? twCallback : callback;
		target.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public void activateCode(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		activateCode(intent);
	}

	// =====================================================================================
	// 以上是接口实现
	// =====================================================================================

	/**
	 * 初始化
	 */
	private void init4399() {
		mOpeCenter = OperateCenter.getInstance();
		// Orientation follows the isLandScape flag from initSdk, and the game key is the asset's
		// appid value rather than the TW app id.
		mOpeConfig = new OperateCenterConfig.Builder(context).setDebugEnabled(true)
				.setOrientation(isLandScape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				.setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE)
				.setSupportExcess(true)
				.setGameName(Tools.getProgramName(context))
				.setGameKey(paySetBean.getAppid()).build();
		mOpeCenter.setConfig(mOpeConfig);
		mOpeCenter.init(context, new OperateCenter.OnInitGloabListener() {
			@Override
			public void onUserAccountLogout() {

			}

			@Override
			public void onInitFinished(boolean result, User user) {
				// A failed init reports nothing here; only a successful init with a user starts
				// backend verification.
				if (result) {
					// 初始化成功，获取登录状态及用户信息
					userId = user.getUid();
					String userName = user.getNick();
					String token = user.getState();
					doSendLoginMsg(token, userId, userName);
				}
			}
		});
		// INIT_EVENT "01" is sent as soon as init is requested, before onInitFinished runs, so a
		// LOGIN_EVENT from init-time verification can arrive later.
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "01";
		initResultBean.channelId = paySetBean.getTwChannelSdkId();
		callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * 登录
	 */
	private void login4399() {
		// mOpeCenter is only assigned in init4399, so initSdk must have run before login, pay,
		// logout or sendUserMsg.
		System.out.println("version:" + mOpeCenter.getVersion());
		mOpeCenter.login(context, new OperateCenter.OnLoginFinishedListener() {
			@Override
			public void onLoginFinished(boolean result, int resultCode,
					User userInfo) {
				// On success, LOGIN_EVENT is deferred to doSendLoginMsg. On failure, a toast shows
				// the SDK's message and "04" is reported directly.
				if (result) {
					// 登录成功: 保存用户数据并验证
					userId = userInfo.getUid();
					System.out.println(userInfo.getUid());
					String userName = userInfo.getNick();
					String token = userInfo.getState();
					doSendLoginMsg(token, userId, userName);
				} else {
					// 登录失败
					Tools.showToast(context,
							OperateCenter.getResultMsg(resultCode));
					LoginResultBean loginResultBean = new LoginResultBean();
					loginResultBean.code = "04";
					loginResultBean.channelId = paySetBean.getTwChannelSdkId();
					callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean));
				}

			}
		});
	}

	/**
	 * 验证用户信息
	 * 
	 * @param sessionId
	 * @param id
	 * @param userName
	 */
	private void doSendLoginMsg(final String sessionId, final String id,
			final String userName) {
		// Runs the network call off the calling thread; the result goes back through the handler,
		// which processes it on its own Looper thread.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				LoginResultBean loginResultBean = new LoginResultBean();
				// Preset so failure payloads carry the channel id as well.
				loginResultBean.channelId = paySetBean.getTwChannelSdkId();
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
					HttpDataNet net = new HttpDataNet();
					String result = net.sendLoginMsg(context, jsonObject);
					// The response is decrypted before parsing; a null or empty result counts as a
					// failure ("04").
					result = EncryptionTools.decrypt(result);
					if (result != null && !result.equals("")) {
						System.out.println("登陆验证：" + result);
						JSONObject json = new JSONObject(result);
						// Only resultCode "0000" counts as verified, and the backend's userId then
						// replaces the SDK uid used by later pay and activate calls.
						if (json.getString("resultCode").equals("0000")) {
							loginResultBean.code = "01";
							loginResultBean.sessionId = json
									.getString("sessionCheckId");
							userId = json.getString("userId");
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
					loginResultBean.code = "04";
					e.printStackTrace();
				}
				// The result is posted whatever the outcome, so each verification produces exactly
				// one LOGIN_EVENT.
				Message message = new Message();
				message.what = PayTool.LOGIN_EVENT;
				message.obj = Tools.ToJson(loginResultBean);
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 支付
	 * 
	 * @param data
	 */
	private void pay4399(Intent data) {
		doBuyInfo(data);
	}

	/**
	 * 获取支付参数
	 * 
	 * @param data
	 */
	private void doBuyInfo(final Intent data) {
		// Both extras are read on the calling thread, before the worker starts.
		orderSerial = data.getStringExtra(PayKey.OrderSerial);
		final String goodId = data.getStringExtra(PayKey.GoodId);
		System.out.println(userId);
		new Thread() {

			@Override
			public void run() {
				Looper.prepare();
				// Prefilled so every failure branch reports the same channel, user and order ids.
				PayResultBean payResult = new PayResultBean();
				payResult.channelId = paySetBean.getTwChannelSdkId();
				payResult.userId = userId;
				payResult.orderId = orderSerial;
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
					HttpDataNet net = new HttpDataNet();
					String result = net.getOrderMsg(context, jsonObject);
					result = EncryptionTools.decrypt(result);
					if (result != null && !result.equals("")) {
						System.out.println(result);
						JSONObject json = new JSONObject(result);
						// On "0000" the inner "result" string is posted under toPay. For example,
						// {"goodName":"Gem","goodMoney":6} leads the handler to call sdk4399pay(6,
						// orderSerial, "Gem").
						if (json.getString("resultCode").equals("0000")) {
							handler.sendMessage(handler.obtainMessage(toPay,
									json.getString("result")));
						} else {
							payResult.code = "04";
							handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
									Tools.ToJson(payResult)));
						}
					} else {
						payResult.code = "04";
						handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
								Tools.ToJson(payResult)));
					}
				} catch (Exception e) {
					payResult.code = "04";
					handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
							Tools.ToJson(payResult)));
					e.printStackTrace();
				}

			}

		}.start();
	}

	/**
	 * sdk支付
	 * 
	 * @param goodMoney
	 * @param goodOrder
	 * @param goodName
	 */
	private void sdk4399pay(int goodMoney, String goodOrder, String goodName) {
		// The amount is passed to the SDK unchanged from the backend's goodMoney.
		mOpeCenter.recharge(context, goodMoney, goodOrder, goodName,
				new OperateCenter.OnRechargeFinishedListener() {
					@Override
					public void onRechargeFinished(boolean result,
							int resultCode, String msg) {
						PayResultBean payResultBean = new PayResultBean();
						payResultBean.channelId = paySetBean
								.getTwChannelSdkId();
						payResultBean.orderId = orderSerial;
						payResultBean.userId = userId;
						// The SDK outcome maps to "01" or "02", which keeps it apart from "04",
						// the code used for backend and parsing failures.
						if (result) {
							payResultBean.code = "01";
						} else {
							payResultBean.code = "02";
						}
						callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
					}
				});
	}

	/**
	 * 注销
	 */
	private void logout4399() {
		// Destroys the SDK session and then reports "01" unconditionally.
		mOpeCenter.destroy();
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "01";
		callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * 角色信息
	 * 
	 * @param data
	 */
	private void sendUserMsg4399(Intent data) {
		InitResultBean initResultBean = new InitResultBean();
		try {
			// Any exception while building the role or setting the server is reported as "03"
			// instead of being thrown.
			GameRoleBean gameRoleBean = new GameRoleBean(data);
			mOpeCenter.setServer(gameRoleBean.getServerId());
			initResultBean.code = "01";
		} catch (Exception e) {
			initResultBean.code = "03";
			e.printStackTrace();
		}
		callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * The backend's raw result is forwarded unparsed as ACTIVATE_EVENT.
	 */
	private void activateCode(final Intent data) {
		new Thread() {
			@Override
			public void run() {
				HttpDataNet httpdata = new HttpDataNet();
				String result = httpdata.activateCode(context, data, paySetBean.getTwAppId(),
						"1", userId);
				handler.sendMessage(handler.obtainMessage(PayTool.ACTIVATE_EVENT, result));
			}
		}.start();
	}

	/**
	 * A Handler built with the no-argument constructor binds to the Looper of the thread that
	 * constructs this object, so relayed callbacks run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Order data goes on to the SDK recharge. Every other message is relayed verbatim to
			// the callback stored at the time it is handled.
			if (msg.what == toPay) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String goodName = jsonObject.getString("goodName");
					int goodMoney = jsonObject.getInt("goodMoney");
					sdk4399pay(goodMoney, orderSerial, goodName);
				} catch (JSONException e) {
					PayResultBean payResultBean = new PayResultBean();
					payResultBean.channelId = paySetBean.getTwChannelSdkId();
					payResultBean.orderId = orderSerial;
					payResultBean.userId = userId;
					payResultBean.code = "04";
					callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
					e.printStackTrace();
				}
			} else {
				callback.responseData(msg.what, msg.obj.toString());
			}
		};
	};

	@Override
	public void onSdkNewIntent(Intent intent) {
	}

	@Override
	public void onSdkDestroy() {
	}

	@Override
	public void logoutAccount(Context context, TWCallback callback) {
		this.context = context;
		setPaySetBean(context, null);
		// Always reports "02" through the callback passed in, without calling the SDK or touching
		// the stored callback.
		logoutAccountCallBack(callback, "02");
	}

	private void logoutAccountCallBack(TWCallback callback, String status) {
		InitResultBean result = new InitResultBean();
		result.code = status;
		callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(result));
	}

}
