/*
 * Connects the BDGameSDK game SDK to the PayInterFace contract and reports each result as JSON to
 * a TWCallback, tagged with a PayTool event constant. Most entry points first save the latest
 * context and callback, then load the settings bean from assets once. Init, the logouts and the
 * unsupported features answer on the calling thread. Login checks the SDK token with the server,
 * and payment fetches the goods record from the server; both run on worker threads and post their
 * results through the Handler. The shared fields userId and orderSerial are overwritten by later
 * calls; userId is set only by a successful server login check.
 */
package com.tw.FenreVex.SdkBaidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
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

public class PayToolDuoku implements PayInterFace {

	private Context context;
	private TWCallback callback;
	private PaySetBean paySetBean;

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds this
	 * object; worker threads post here so results are delivered on that thread. The message's what
	 * becomes the event and its obj the JSON text. The callback field is read when the message
	 * arrives, not when it was posted.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			callback.responseData(msg.what, msg.obj.toString());
		}
	};

	/**
	 * initSdk is the only caller that passes settings, so the app id and key override takes effect
	 * only if initSdk runs before any other entry point loads paySetBean.
	 */
	@Override
	public void initSdk(Activity activity, TWPaySettings paySettings,
			boolean isLandScape, TWCallback callback) {
		this.context = activity;
		this.callback = callback;
		setPaySetBean(context, paySettings);
		initApp(activity, isLandScape);
	}

	@Override
	public void loginSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		duokuLogin();
	}

	@Override
	public void logoutAccount(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		logoutAccountCallBack();
	}

	@Override
	public void sdkPay(Context context, Intent data, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		duokuPay(data);
	}

	/**
	 * Reports to the callback given, synchronously after destroying the SDK.
	 */
	@Override
	public void logoutSdk(Context context, TWCallback callback) {
		this.callback = callback;
		duokuLogout(context);
	}

	@Override
	public boolean isSendUserMsgExist() {
		return false;
	}

	@Override
	public void sendUserMsg(Context context, Intent data, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		// Each unsupported feature answers at once on the calling thread with code "03" and its
		// own event constant; the matching is...Exist methods return false.
		InitResultBean resultBean = new InitResultBean();
		resultBean.code = "03";
		callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(resultBean));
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
		InitResultBean resultBean = new InitResultBean();
		resultBean.code = "03";
		callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(resultBean));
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
		InitResultBean resultBean = new InitResultBean();
		resultBean.code = "03";
		callback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(resultBean));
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
		InitResultBean resultBean = new InitResultBean();
		resultBean.code = "03";
		callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(resultBean));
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
	public void onSdkNewIntent(Intent data) {

	}

	@Override
	public boolean isPauseGame() {
		return false;
	}

	@Override
	public void pauseGame(Context context, TWCallback pauseGameCallback,
			TWCallback returnGameCallback) {
		// this.callback is left unchanged here; both given callbacks receive the same PAUSE_EVENT
		// JSON, pauseGameCallback first.
		this.context = context;
		setPaySetBean(context, null);
		InitResultBean resultBean = new InitResultBean();
		resultBean.code = "03";
		pauseGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(resultBean));
		returnGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(resultBean));
	}

	@Override
	public boolean isChannelLogoExist() {
		return false;
	}

	@Override
	public void activateCode(Context context, Intent data, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		activateCode(data);
	}

	/**
	 * Loads only when paySetBean is still null, so later calls keep the first bean. For example,
	 * loginSdk called before initSdk loads the asset file with a null paySettings, and initSdk's
	 * app id and key are then ignored.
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

	private void initApp(Activity act, boolean isLandScape) {
		try {
			BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
			// A non-numeric or null app id makes parseInt throw NumberFormatException; the catch
			// below then reports init code "03" without calling the SDK.
			mBDGameSDKSetting.setAppID(Integer.parseInt(paySetBean.getAppid()));
			mBDGameSDKSetting.setAppKey(paySetBean.getAppkey());
			mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
			if (isLandScape) {
				mBDGameSDKSetting
						.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
			} else {
				mBDGameSDKSetting
						.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
			}

			BDGameSDK.init(act, mBDGameSDKSetting, new IResponse<Void>() {
				@Override
				public void onResponse(int resultCode, String resultDesc, Void extraData) {
					// SDK code 0 maps to "01"; -10 and every other code map to "02".
					switch (resultCode) {
					case -10:
						initCallback("02");
						break;
					case 0:
						initCallback("01");
						break;
					default:
						initCallback("02");
						break;
					}
				}
			});
		} catch (NumberFormatException e) {
			e.printStackTrace();
			initCallback("03");
		}

	}

	private void initCallback(String resultStr) {
		// 初始化结果
		InitResultBean resultBean = new InitResultBean();
		resultBean.code = resultStr;// 初始化的状态
		// The answer is delivered straight to the callback on the thread that runs the SDK
		// response, not through the handler.
		resultBean.channelId = paySetBean.getTwChannelSdkId();// 渠道ID
		callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(resultBean));
	}

	private void duokuLogin() {
		try {
			BDGameSDK.login(new IResponse<Void>() {
				@Override
				public void onResponse(int resultCode, String resultDesc, Void extraData) {
					// Only SDK code 0 goes on to the server check, with the SDK access token as
					// sessionId and an empty id and user name; every failure code reports "04".
					switch (resultCode) {
					case -21:
						loginCallBack("04", "", "", "");
						break;
					case -20:
						loginCallBack("04", "", "", "");
						break;
					case 0:
						doSendLoginMsg(BDGameSDK.getLoginAccessToken(), "", "");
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

	private void loginCallBack(String code, String userId, String userName,
			String sessionId) {
		// 登录结果
		LoginResultBean resultBean = new LoginResultBean();
		resultBean.code = code;// 登录状态
		resultBean.userId = userId;// 用户ID
		resultBean.channelId = paySetBean.getTwChannelSdkId();// 渠道ID
		resultBean.userName = userName;// 用户名
		resultBean.sessionId = sessionId;// token
		// Posted through the handler because doSendLoginMsg calls this from a worker thread.
		handler.sendMessage(handler.obtainMessage(PayTool.LOGIN_EVENT, Tools.ToJson(resultBean)));
	}

	private void doSendLoginMsg(final String sessionId, final String id,
			final String userName) {
		// Keeps the blocking HTTP login check off the calling thread; every outcome ends in
		// exactly one loginCallBack.
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("appId", paySetBean.getTwAppId());
					jsonObject.put("appKey", paySetBean.getTwAppKey());
					jsonObject.put("appVersionCode",
							paySetBean.getTwChannelSdkVersion());
					jsonObject.put("channelId", paySetBean.getTwChannelSdkId());
					// Called from duokuLogin, so uid is sent as an empty string; the server's
					// userId comes back in the response.
					jsonObject.put("uid", id);
					jsonObject
							.put("imei", MoblieSignTools.getMoblieImei(context));
					jsonObject.put("sdkVersion",
							paySetBean.getTwAppSdkVersion());
					jsonObject.put("sessionId", sessionId);
					jsonObject.put("sdkId", paySetBean.getTwAppServerId());
					HttpDataNet dataNet = new HttpDataNet();
					String responseText = dataNet.sendLoginMsg(context, jsonObject);
					// The response is decrypted before the null or empty test, so that test
					// applies to the decrypted text.
					responseText = EncryptionTools.decrypt(responseText);
					System.out.println("登陆验证：" + responseText);
					if (responseText != null && !responseText.equals("")) {
						JSONObject response = new JSONObject(responseText);
						// Only resultCode "0000" counts as success: the userId field is set for
						// later order, pay and activation calls, and sessionCheckId goes back as
						// the session id. A missing key makes getString throw, which the catch
						// turns into "04".
						if (response.getString("resultCode").equals("0000")) {
							String sessionIdCheck = response
									.getString("sessionCheckId");
							userId = response.getString("userId");
							loginCallBack("01", userId, userName,
									sessionIdCheck);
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
		};

		thread.start();
	}

	private void duokuPay(final Intent data) {
		doBuyInfo(data);
	}

	private void doBuyInfo(final Intent data) {
		// Stored in the shared field before the thread starts, so payCallBack can report it; a
		// second payment started before the first completes overwrites it.
		orderSerial = data.getStringExtra(PayKey.OrderSerial);
		final String goodId = data.getStringExtra(PayKey.GoodId);
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("appId", paySetBean.getTwAppId());
					jsonObject.put("goodId", goodId);
					jsonObject.put("orderCode", orderSerial);
					// Sends the userId saved by the last successful login check.
					jsonObject.put("userId", userId);
					jsonObject.put("channelId", paySetBean.getTwChannelSdkId());
					jsonObject.put("sdkId", paySetBean.getTwAppServerId());
					jsonObject.put("appGoodVersion",
							paySetBean.getTwGoodsVersion());
					jsonObject.put("sdkVersion",
							paySetBean.getTwAppSdkVersion());
					HttpDataNet dataNet = new HttpDataNet();
					String responseText = dataNet.getOrderMsg(context, jsonObject);
					if (responseText != null && !responseText.equals("")) {
						responseText = EncryptionTools.decrypt(responseText);
						System.out.println(responseText);
						JSONObject response = new JSONObject(responseText);

						if (response.getString("resultCode").equals("0000")) {
							JSONObject good = new JSONObject(response.getString("result"));
							String goodName = good.getString("goodName");
							String goodMoney = good
									.getString("goodMoney");
							// 金额转为分
							long priceCent = Math.round(Double.parseDouble(goodMoney) * 100);

							PayOrderInfo orderInfo = new PayOrderInfo();
							orderInfo.setCooperatorOrderSerial(orderSerial);
							orderInfo.setProductName(goodName);
							orderInfo.setTotalPriceCent(priceCent);
							orderInfo.setRatio(1);
							orderInfo.setExtInfo(orderSerial);

							// Called from the worker thread; the outcome arrives through
							// iResponse, which maps the SDK code to a pay result.
							BDGameSDK.pay(orderInfo, null, iResponse);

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
		};

		thread.start();

	}

	/**
	 * SDK codes map as 0 to "01", -32 to "03", -31 to "02", -30 to "05", and anything else to
	 * "04".
	 */
	IResponse<PayOrderInfo> iResponse = new IResponse<PayOrderInfo>() {

		@Override
		public void onResponse(int resultCode, String resultDesc,
				PayOrderInfo extraData) {
			switch (resultCode) {
			case 0:
				payCallBack("01");
				break;

			case -32:
				payCallBack("03");
				break;

			case -31:
				payCallBack("02");
				break;

			case -30:
				payCallBack("05");
				break;

			default:
				payCallBack("04");
				break;
			}

		}
	};

	private String orderSerial;

	private String userId;

	/**
	 * Reads orderSerial and userId at call time, so the values reported belong to the latest
	 * payment and login.
	 */
	private void payCallBack(String code) {
		// 支付结果
		PayResultBean resultBean = new PayResultBean();
		resultBean.code = code;// 支付状态码
		resultBean.channelId = paySetBean.getTwChannelSdkId();// 渠道ID
		resultBean.orderId = orderSerial;// 发起支付时cp给的orderSerial
		resultBean.userId = userId;// 用户ID

		// Posted through the handler because doBuyInfo's worker thread also calls this on its
		// failure paths.
		handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(resultBean)));
	}

	/**
	 * Always reports "01" right after destroy, with no failure branch, and uses the callback just
	 * stored by logoutSdk.
	 */
	private void duokuLogout(Context context) {
		BDGameSDK.destroy();
		// 注销结果返回
		InitResultBean resultBean = new InitResultBean();
		resultBean.code = "01";
		callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(resultBean));
	}

	/**
	 * Reports "01" once logout returns and "03" if it throws; both go straight to the callback on
	 * the calling thread.
	 */
	private void logoutAccountCallBack() {
		try {
			BDGameSDK.logout();
			logoutCallback("01");
		} catch (Exception e) {
			e.printStackTrace();
			logoutCallback("03");
		}
	}

	private void logoutCallback(String code) {
		// 注销结果返回
		InitResultBean resultBean = new InitResultBean();
		resultBean.code = code;// 注销状态码
		callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(resultBean));
	}

	/**
	 * The HTTP call runs on a worker thread and its response is posted to the handler as it was
	 * returned, without the decryption used by login and payment.
	 */
	private void activateCode(final Intent data) {
		Thread thread = new Thread() {
			public void run() {

				HttpDataNet dataNet = new HttpDataNet();
				// The request carries the userId saved by the last successful login check.
				String res = dataNet.activateCode(context, data,
						paySetBean.getTwAppId(), paySetBean.getTwAppServerId(),
						userId);

				handler.sendMessage(handler.obtainMessage(PayTool.ACTIVATE_EVENT, res));
			}
		};

		thread.start();
	}

}
