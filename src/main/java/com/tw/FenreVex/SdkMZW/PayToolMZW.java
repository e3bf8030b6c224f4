/*
 * Adapts the MZW channel SDK to the PayInterFace contract. Each entry point stores the context and
 * callback and loads the PaySetBean once from the "twonlinepay.xml" asset. It then either forwards
 * to an SDK call or answers at once with code "03" for features this channel lacks. Login verifies
 * the SDK session with the server on a worker thread and keeps the returned userId, which later
 * payment and activation requests send. Payment fetches the goods details for the order serial and
 * good id from the server, then launches the SDK payment. Login and pay results come back as JSON
 * beans posted through the handler, while init and logout results call the TWCallback directly.
 */
package com.tw.FenreVex.SdkMZW;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.muzhiwan.sdk.login.MzwApiCallback;
import com.muzhiwan.sdk.login.MzwApiFactory;
import com.muzhiwan.sdk.pay.domain.Order;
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

import org.json.JSONObject;

public class PayToolMZW implements PayInterFace {

	// MZW
	private Context context;

	/**
	 * Set by doBuyInfo before its worker thread starts, so payCallBack can report it as orderId
	 * even when the order lookup fails; a second pay started before the first finishes overwrites
	 * it.
	 */
	private String orderSerial;
	/**
	 * Null until doSendLoginMsg gets a "0000" response; before that, order and activation requests
	 * and pay results carry it unset.
	 */
	private String userId; // 当前登陆账号ID
	/**
	 * Loaded only on the first setPaySetBean call and never replaced afterwards.
	 */
	private PaySetBean paySetBean;

	/**
	 * Overwritten by most entry points, so results posted later go to the callback registered most
	 * recently, not necessarily the one given with the request.
	 */
	private TWCallback callback;

	private String resultString = null;

	/**
	 * Created without an explicit Looper, so it dispatches on the looper of the thread that builds
	 * this object; what carries the PayTool event and obj the JSON text, and obj must be non-null
	 * because handleMessage calls toString on it.
	 */
	@SuppressLint({ "NewApi", "HandlerLeak" })
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			callback.responseData(msg.what, msg.obj.toString());
		}
	};

	/**
	 * Loads the bean before initMZW, because initCallback reads the channel id from it; this is
	 * the only path that applies the app id and key from TWPaySettings.
	 */
	public void initSdk(Activity context, TWPaySettings twPaySettings,
			boolean isLandscape, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, twPaySettings);
		initMZW(context, isLandscape);
	}

	/**
	 * The context must be an Activity, since loginMZW casts it for the SDK.
	 */
	public void loginSdk(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		loginMZW();
	}

	/**
	 * The intent must carry PayKey.OrderSerial and PayKey.GoodId, which doBuyInfo reads.
	 */
	public void sdkPay(Context context, Intent intent, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		payMZW(intent);
	}

	/**
	 * Leaves the context field unchanged; logoutMZW uses only the context passed here.
	 */
	public void logoutSdk(Context context, TWCallback twCallback) {
		this.callback = twCallback;
		this.logoutMZW(context);
	}

	@Override
	public boolean isSendUserMsgExist() {
		return false;
	}

	/**
	 * Answers synchronously on the caller's thread with code "03", matching isSendUserMsgExist
	 * returning false.
	 */
	public void sendUserMsg(Context context, Intent intent,
			TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		twCallback.responseData(PayTool.SEND_USERMSG_EVENT,
				Tools.ToJson(initResultBean));
	}

	@Override
	public boolean isUserCenterExist() {
		return false;
	}

	public void showUserCenter(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		twCallback.responseData(PayTool.SHOW_USERCENTER_EVENT,
				Tools.ToJson(initResultBean));
	}

	public void onSdkResume() {
	}

	public void onSdkNewIntent(Intent intent) {

	}

	public void onSdkPause() {
	}

	public void onSdkStop() {
	}

	public void onSdkDestroy() {
	}

	@Override
	public boolean isBbsExist() {
		return false;
	}

	@Override
	public boolean isBbsLogo() {
		return false;
	}

	public void showBbs(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		twCallback.responseData(PayTool.SHOW_BBS_EVENT,
				Tools.ToJson(initResultBean));
	}

	@Override
	public boolean isSuspendExist() {
		return false;
	}

	public void showSuspend(Context context, TWCallback twCallback) {
		this.context = context;
		this.callback = twCallback;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		twCallback.responseData(PayTool.SHOW_SUSPEND_EVENT,
				Tools.ToJson(initResultBean));
	}

	@Override
	public boolean isPauseGame() {
		return false;
	}

	/**
	 * Both callbacks receive the same PAUSE_EVENT payload, one after the other; the callback field
	 * is not touched.
	 */
	public void pauseGame(Context context, TWCallback pauseGameCallback,
			TWCallback returnGameCallback) {
		this.context = context;
		setPaySetBean(context, null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		pauseGameCallback.responseData(PayTool.PAUSE_EVENT,
				Tools.ToJson(initResultBean));
		returnGameCallback.responseData(PayTool.PAUSE_EVENT,
				Tools.ToJson(initResultBean));
	}

	@Override
	public boolean isChannelLogoExist() {
		return false;
	}

	/**
	 * Uses the callback argument directly rather than storing it; the context must be an Activity
	 * for logoutAccountCallBack.
	 */
	public void logoutAccount(Context context, TWCallback callback) {
		this.context = context;
		setPaySetBean(context, null);
		logoutAccountCallBack(callback, "02");
	}

	@Override
	public void activateCode(Context context, Intent intent,
			TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		activateCode(intent);
	}

	// get sdk related information
	public void setPaySetBean(Context context, TWPaySettings twPaySettings) {
		if (paySetBean == null) {
			paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");
			if (twPaySettings != null) {
				paySetBean.setTwAppId(twPaySettings.getAppId());
				paySetBean.setTwAppKey(twPaySettings.getAppKey());
			}
		}
	}

	/**
	 * Initializes the MZW SDK; orientation flag is 1 for landscape, 0 otherwise.
	 */
	private void initMZW(final Activity context, boolean isLandscape) {
		try {
			// The SDK takes 1 for landscape and 0 otherwise.
			int orientation = 0;
			if(isLandscape){
				orientation=1;
			}
			MzwApiFactory.getInstance().init(context, orientation,
					new MzwApiCallback() {
						public void onResult(int code, Object data) {
							// Only result 1 reports "01"; result 0 or any other value reports
							// "02", and an exception thrown here reports "03".
							switch (code) {
							case 0:
								// 初始化验证异常
								initCallback("02");
								break;
							case 1:
								// 初始化验证成功
								initCallback("01");
								break;
							default:
								initCallback("02");
								break;
							}
						}
					});
			MzwApiFactory.getInstance().setError(context);
		} catch (Exception e) {
			e.printStackTrace();
			initCallback("03");
		}
	}

	/**
	 * callback initCallback
	 */
	private void initCallback(String code) {
		// Called directly on whatever thread the SDK uses for its result, not through the handler
		// as login and pay results are.
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = code;
		initResultBean.channelId = paySetBean.getTwChannelSdkId();
		callback.responseData(PayTool.INIT_EVENT,
				Tools.ToJson(initResultBean));
	}

	private void loginMZW() {
		try {
			MzwApiFactory.getInstance().doLogin((Activity) context,
					new MzwApiCallback() {
						public void onResult(int code, Object data) {
							switch (code) {
							case 0:
								// 登陆异常
								loginCallBack("04", "", "", "");
								break;
							case 1:
								// 登陆成功
								doSendLoginMsg(data.toString(), "", "");
								break;
							default:
								loginCallBack("04", "", "", "");
								break;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			loginCallBack("04", "", "", "");
		}
	}

	/**
	 * callback loginCallBack
	 */
	private void loginCallBack(String code, String userId, String userName,
			String sessionId) {
		// Posts through the handler, so the callback runs on the handler's thread even when this
		// is called from the verification worker.
		LoginResultBean loginResultBean = new LoginResultBean();
		loginResultBean.code = code;
		loginResultBean.userId = userId;
		loginResultBean.channelId = paySetBean.getTwChannelSdkId();
		loginResultBean.userName = userName;
		loginResultBean.sessionId = sessionId;
		handler.sendMessage(handler.obtainMessage(PayTool.LOGIN_EVENT,
				Tools.ToJson(loginResultBean)));
	}

	/**
	 * Verifies the SDK login session with the server.
	 */
	private void doSendLoginMsg(String sessionId, String id, String userName) {
		// The request runs on a new thread because it does network I/O; every outcome, including
		// exceptions, ends in exactly one loginCallBack.
		final String id_user = id;
		final String sessionId_user = sessionId;
		new Thread() {
			@Override
			public void run() {

				try {
					JSONObject data = new JSONObject();
					data.put("appId", paySetBean.getTwAppId());
					data.put("appKey", paySetBean.getTwAppKey());
					data.put("appVersionCode",
							paySetBean.getTwChannelSdkVersion());
					data.put("channelId", paySetBean.getTwChannelSdkId());
					data.put("uid", id_user);
					data.put("imei", MoblieSignTools.getMoblieImei(context));
					data.put("sdkVersion", paySetBean.getTwAppSdkVersion());
					data.put("sessionId", sessionId_user);
					data.put("sdkId", paySetBean.getTwAppServerId());

					HttpDataNet net = new HttpDataNet();
					resultString = net.sendLoginMsg(context, data);
					resultString = EncryptionTools.decrypt(resultString);
					System.out.println("登陆验证：" + resultString);
					if (resultString != null && !resultString.equals("")) {
						JSONObject obj = new JSONObject(resultString);

						// Only resultCode "0000" counts as success; a response lacking any of the
						// read keys throws a JSONException and reports "04".
						if (obj.getString("resultCode").equals("0000")) {
							String code = "01";
							String sessionId = obj.getString("sessionCheckId");
							// Stored in the field so that later order and activation requests and
							// pay results carry the verified user id.
							userId = obj.getString("userId");
							String user = obj.getString("userName");
							loginCallBack(code, userId, user, sessionId);
						} else {
							loginCallBack("04", "", "", "");
						}
					} else {
						loginCallBack("04", "", "", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
					loginCallBack("04", "", "", "");
				}
			}
		}.start();
	}

	/**
	 * handle data and pay Dynamically
	 */
	private void payMZW(Intent payIntent) {
		doBuyInfo(payIntent);
	}

	private void doBuyInfo(Intent intent) {
		// Read before the thread starts so the field is set on the caller's thread.
		orderSerial = intent.getStringExtra(PayKey.OrderSerial);
		final String goodId = intent.getStringExtra(PayKey.GoodId);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject data = new JSONObject();
					data.put("appId", paySetBean.getTwAppId());
					data.put("goodId", goodId);
					data.put("orderCode", orderSerial);
					data.put("userId", userId);
					data.put("channelId", paySetBean.getTwChannelSdkId());
					data.put("sdkId", paySetBean.getTwAppServerId());
					data.put("appGoodVersion", paySetBean.getTwGoodsVersion());
					data.put("sdkVersion", paySetBean.getTwAppSdkVersion());

					HttpDataNet net = new HttpDataNet();
					resultString = net.getOrderMsg(context, data);
					if (resultString != null && !resultString.equals("")) {
						resultString = EncryptionTools.decrypt(resultString);
						System.out.println(resultString);
						JSONObject obj = new JSONObject(resultString);
						if (obj.getString("resultCode").equals("0000")) {
							String resultStr = obj.getString("result");
							JSONObject resultObj = new JSONObject(resultStr);
							String goodName = resultObj.getString("goodName");
							String goodDesc = resultObj.getString("goodDetail");
							// Read with getInt and passed unchanged to Order.setMoney; its unit is
							// whatever the server returns.
							int goodMoney = resultObj.getInt("goodMoney");
							// Runs on the worker thread, so the SDK payment is launched off the
							// caller's thread.
							MzwPay(goodName, goodMoney, goodDesc);
						} else {
							payCallBack("04");
						}
					} else {
						payCallBack("04");
					}
				} catch (Exception e) {
					payCallBack("04");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Starts the MZW payment for the given goods.
	 */
	private void MzwPay(String goodName, int goodMoney, String goodDesc) {

		Order order = new Order();
		order.setMoney(goodMoney);
		// The order serial doubles as SDK order id, product id and extern value, so the payment
		// result can be matched back to the order.
		order.setOrderid(orderSerial);
		order.setProductid(orderSerial);
		order.setProductname(goodName);
		order.setProductdesc(goodDesc);
		order.setExtern(orderSerial);
		MzwApiFactory.getInstance().doPay((Activity) context, order,
				new MzwApiCallback() {

					@Override
					public void onResult(int code, Object data) {
						// Maps SDK results to channel codes: 1 reports "01", 3 "06", 4 "05", and
						// any other value "04".
						switch (code) {
						case 1:
							// 购买成功
							System.out.println(code);
							payCallBack("01");
							break;
						case 3:
							// 购买结果未知
							payCallBack("06");
							break;
						case 4:
							// 购买已经取消
							System.out.println(code);
							payCallBack("05");
							break;
						default:
							// 购买异常
							payCallBack("04");
							break;
						}
					}

				});
	}

	/**
	 * pay callback set
	 */
	private void payCallBack(String code) {
		// Combines the code with the shared orderSerial and userId fields, so it reports whichever
		// order was started last.
		PayResultBean resultBean = new PayResultBean();
		resultBean.code = code;
		resultBean.channelId = paySetBean.getTwChannelSdkId();
		resultBean.orderId = orderSerial;
		resultBean.userId = userId;
		handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
				Tools.ToJson(resultBean)));
	}

	/**
	 * logoutMZW
	 * 
	 * @param context
	 */
	private void logoutMZW(Context context) {
		// Reports "01" right after destroy returns, on the caller's thread, without waiting for
		// any SDK result.
		MzwApiFactory.getInstance().destroy(context);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "01";
		callback.responseData(PayTool.LOGOUT_EVENT,
				Tools.ToJson(initResultBean));
	}

	/**
	 * sdk callback
	 * 
	 * @param callback
	 * @param code
	 */
	private void logoutAccountCallBack(TWCallback callback, String code) {
		// Reports the code the caller supplied after doLogout returns; logoutAccount always passes
		// "02".
		MzwApiFactory.getInstance().doLogout((Activity) context);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = code;
		callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT,
				Tools.ToJson(initResultBean));
	}

	/**
	 * The network call runs on a worker thread, and its result string is posted unchanged as the
	 * ACTIVATE_EVENT payload, along with the userId left by the last successful login.
	 */
	private void activateCode(Intent intent) {
		final Intent activateIntent = intent;
		new Thread() {
			@Override
			public void run() {
				HttpDataNet net = new HttpDataNet();
				String result = net.activateCode(context, activateIntent,
						paySetBean.getTwAppId(),
						paySetBean.getTwChannelSdkId(), userId);
				handler.sendMessage(handler.obtainMessage(
						PayTool.ACTIVATE_EVENT, result));
			}
		}.start();
	}
}
