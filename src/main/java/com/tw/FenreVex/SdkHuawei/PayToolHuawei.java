/*
 * Connects a game's pay interface to the Huawei account, floating buoy and payment plugins, and
 * reports each outcome to a TWCallback as a JSON bean. initSdk must run first. It loads the
 * twonlinepay.xml settings into paySetBean and reads the keys and IDs that login, pay and
 * signature checks later take from fields. Login and pay talk to the game server on background
 * threads and post their results to the handler. The handler either forwards a result to the
 * callback or, for message 100, starts the plugin purchase. The fields userId and orderSerial
 * carry state from login and the order lookup into the pay request and its result.
 */
package com.tw.FenreVex.SdkHuawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.android.huawei.pay.plugin.IPayHandler;
import com.android.huawei.pay.util.HuaweiPayUtil;
import com.android.huawei.pay.util.Rsa;
import com.huawei.gamebox.buoy.sdk.IGameCallBack;
import com.huawei.gamebox.buoy.sdk.InitParams;
import com.huawei.gamebox.buoy.sdk.UpdateInfo;
import com.huawei.hwid.openapi.out.IHwIDCallBack;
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

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PayToolHuawei implements PayInterFace {
	private PaySetBean paySetBean;// 获取配置信息的bean
	private TWCallback callback;// 回调
	/**
	 * appid, appkey, appPrivateKey, cpId, suspendKey and payId are filled only by getParams, and
	 * only initHuawei calls it, so they stay null until initSdk has run.
	 */
	private String appid;
	/**
	 * Set first from the account plugin's userID, then replaced by the userId the game server
	 * returns; pay and activation requests send whatever value is here.
	 */
	private String userId;
	private String appkey;
	private String appPrivateKey;
	private String payId;
	private String cpId;
	private String suspendKey;
	/**
	 * The order number of the last pay intent; the handler's failure path and payHandler copy it
	 * into the PayResultBean, so a second pay started before the first finishes overwrites it.
	 */
	private String orderSerial;
	private Context context;

	@Override
	public void initSdk(Activity activity, TWPaySettings paySettings,
			boolean isLandScape, TWCallback callback) {
		this.context = activity;
		this.callback = callback;
		// Must come before initHuawei, because getParams reads appid and appkey from paySetBean.
		setPaySetBean(activity, paySettings);
		initHuawei();
	}

	@SuppressWarnings("unchecked")
	private void initHuawei() {

		getParams();
		// 初始化悬浮窗
		if (GameBoxUtil.checkBuoyPluginLoad(context)) {
			InitParams initparams = new InitParams(appid, cpId, appPrivateKey,
					new IGameCallBack() {
						public void onInitSuccessed() {
						}

						public void onInitFailed(int result) {
						}

						public void onUpdateError(int result) {
						}

						public void onShowSuccssed() {
						}

						public void onShowFailed(int result) {
						}

						public void onHidenSuccessed() {
						}

						public void onHidenFailed(int result) {
						}

						public void onUpdateCheckFinished(UpdateInfo updateInfo) {
						}

						public void onInitStarted() {
						
						}

						public void onDestoryed() {
						}
					});
			GlobalParam.hwBuoy.init(context, initparams);
		}
		InitResultBean ret = new InitResultBean();
		ret.channelId = paySetBean.getTwChannelSdkId();
		ret.code = "01";
		callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(ret));
	}

	@Override
	public void loginSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		loginHaweiSdk();
	}

	@SuppressWarnings("unchecked")
	private void loginHaweiSdk() {
		final InitResultBean ret = new InitResultBean();
		ret.channelId = paySetBean.getTwChannelSdkId();

		// When the account plugin check fails, login fails at once with 04, still routed through
		// the handler rather than the callback directly.
		if (GameBoxUtil.checkAccountPluginLoad(context)) {
			Bundle bundle = new Bundle();
			final Bundle login = new Bundle();
			GlobalParam.hwId.setLoginProxy((Activity) context, appid,
					new IHwIDCallBack() {
						// A null map or any loginStatus other than "1" reports 04; status "1"
						// shows the buoy's small window and hands the access token, user ID and
						// name to server-side verification.
						public void onUserInfo(HashMap userInfo) {
							if (userInfo == null) {
								ret.code = "04";
								handler.sendMessage(handler.obtainMessage(PayTool.LOGIN_EVENT,
										Tools.ToJson(ret)));
							} else {
								String loginStatus = (String) userInfo
										.get("loginStatus");
								if ("1".equals(loginStatus)) {
									String sessionId = (String) userInfo
											.get("accesstoken");
									userId = (String) userInfo.get("userID");
									String userName = (String) userInfo
											.get("userName");

									// 显示华为悬浮窗
									GlobalParam.hwBuoy.showSamllWindow(context);
									doSendLoginMsg(sessionId, userId, userName);
								} else {
									ret.code = "04";
									handler.sendMessage(handler.obtainMessage(
											PayTool.LOGIN_EVENT, Tools.ToJson(ret)));
								}
							}
						}
					}, bundle);
			GlobalParam.hwId.login(login);
		} else {
			ret.code = "04";
			handler.sendMessage(handler.obtainMessage(PayTool.LOGIN_EVENT, Tools.ToJson(ret)));
		}
	}

	// 用户登录获取会话ID
	private void doSendLoginMsg(final String sessionId, final String id,
			final String userName) {
		// Verification does network I/O, so it runs on its own thread and posts the bean to the
		// handler, which then calls the callback on the handler's thread.
		new Thread() {
			@Override
			public void run() {
				LoginResultBean lg = new LoginResultBean();
				lg.userId = userId;
				lg.userName = userName;
				lg.channelId = paySetBean.getTwChannelSdkId();
				try {
					JSONObject json = new JSONObject();
					json.put("appId", paySetBean.getTwAppId());
					json.put("appKey", paySetBean.getTwAppKey());
					json.put("appVersionCode",
							paySetBean.getTwChannelSdkVersion());
					json.put("channelId", paySetBean.getTwChannelSdkId());
					json.put("uid", id);
					json.put("imei", MoblieSignTools.getMoblieImei(context));
					json.put("sdkVersion", paySetBean.getTwAppSdkVersion());
					json.put("sessionId", sessionId);
					json.put("sdkId", paySetBean.getTwAppServerId());

					HttpDataNet data = new HttpDataNet();
					String reply = data.sendLoginMsg(context, json);
					reply = EncryptionTools.decrypt(reply);
					if (reply != null && !reply.equals("")) {
						System.out.println("登陆验证");

						JSONObject res = new JSONObject(reply);
						// Only resultCode 0000 counts as success; then sessionCheckId becomes the
						// session ID and the server's userId replaces the plugin's. Any other
						// code, an empty reply or any exception gives 04.
						if (res.getString("resultCode").equals("0000")) {// 登录验证成功。
							lg.code = "01";
							lg.sessionId = res.getString("sessionCheckId");
							userId = res.getString("userId");
							lg.userId = userId;
							lg.userName = userName;
							lg.channelId = paySetBean.getTwChannelSdkId();
						} else {
							lg.code = "04";// 登录失败
						}
					} else {
						lg.code = "04";
					}

				} catch (Exception e) {
					e.printStackTrace();
					lg.code = "04";
				}
				// Reached once per attempt, after every branch above has set lg.code.
				handler.sendMessage(handler.obtainMessage(PayTool.LOGIN_EVENT, Tools.ToJson(lg)));
			}
		}.start();
	}

	@Override
	public void sdkPay(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		huaweiPay(intent);
	}

	private void huaweiPay(Intent intent) {
		doBuyInfo(intent);
	}

	// 请求支付信息
	private void doBuyInfo(final Intent intent) {
		// Kept in a field so the handler and payHandler can attach it to the result later.
		orderSerial = intent.getStringExtra(PayKey.OrderSerial);
		final String goodId = intent.getStringExtra(PayKey.GoodId);

		new Thread() {
			public void run() {
				PayResultBean pay = new PayResultBean();
				pay.channelId = paySetBean.getTwChannelSdkId();
				pay.userId = userId;
				pay.orderId = orderSerial;
				try {
					JSONObject json = new JSONObject();
					json.put("appId", paySetBean.getTwAppId());
					json.put("goodId", goodId);
					json.put("orderCode", orderSerial);
					json.put("userId", userId);
					json.put("channelId", paySetBean.getTwChannelSdkId());
					json.put("sdkId", paySetBean.getTwAppServerId());
					json.put("appGoodVersion", paySetBean.getTwGoodsVersion());
					json.put("sdkVersion", paySetBean.getTwAppSdkVersion());

					HttpDataNet data = new HttpDataNet();
					String reply = data.getOrderMsg(context, json);
					if (reply != null && !reply.equals("")) {
						reply = EncryptionTools.decrypt(reply);
						System.out.println(reply);
						JSONObject res = new JSONObject(reply);
						// Success posts the "result" JSON string as message 100, which the handler
						// turns into the plugin purchase; every failure path instead posts
						// PAY_EVENT with 04.
						if (res.getString("resultCode").equals("0000")) {
							handler.sendMessage(handler.obtainMessage(100,
									res.getString("result")));
						} else {
							pay.code = "04";
							handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
									Tools.ToJson(pay)));
						}
					} else {
						pay.code = "04";
						handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
								Tools.ToJson(pay)));
					}
				} catch (Exception e) {
					pay.code = "04";
					handler.sendMessage(handler
							.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(pay)));
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates this object, and background threads post here to reach that thread. Message 100
	 * carries the goods JSON; any other what is passed straight to the callback as the event code,
	 * with msg.obj as the JSON text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				String productName = "";
				String goodMoney = "";
				String goodDetail = "";
				try {
					// Needs goodName, goodMoney and goodDetail; if any is missing or the text is
					// not JSON, pay fails with 04 and the plugin is never called.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					productName = jsonObject.getString("goodName");
					goodMoney = jsonObject.getString("goodMoney");
					goodDetail = jsonObject.getString("goodDetail");

					huaweiPay(goodMoney, productName, goodDetail);
				} catch (JSONException e) {
					e.printStackTrace();
					PayResultBean pay = new PayResultBean();
					pay.channelId = paySetBean.getTwChannelSdkId();
					pay.userId = userId;
					pay.orderId = orderSerial;
					pay.code = "04";
					callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(pay));
				}
			} else
				callback.responseData(msg.what, msg.obj.toString());
		};
	};

	/**
	 * Example: price "6.00", productName "Gold" and goodDetail "100 gold" go into bizMap together
	 * with payId, appid and orderSerial. HuaweiPayUtil.getSignData turns these six entries into
	 * the string to sign, and Rsa.sign signs it with appPrivateKey. If the pay plugin check fails,
	 * 04 is reported directly.
	 */
	private void huaweiPay(String price, String productName,
			String goodDetail) {

		if (GameBoxUtil.checkPayPluginLoad(context)) {
			// 构筑支付请求参数
			Map<String, String> bizMap = new HashMap<String, String>();
			bizMap.put("userID", payId);
			bizMap.put("applicationID", appid);
			bizMap.put("amount", price);
			bizMap.put("productName", productName);
			bizMap.put("productDesc", goodDetail);
			bizMap.put("requestId", orderSerial);
			// 生成待签名串
			String sign = HuaweiPayUtil.getSignData(bizMap);
			// 对待签名串进行签名
			sign = Rsa.sign(sign, appPrivateKey);

			// 设置支付参数信息
			Map<String, Object> payInfo = new HashMap<String, Object>();
			// payInfo repeats the six signed values next to the signature.
			payInfo.put("amount", price); // 支付金额
			payInfo.put("productName", productName); // 商品名称
			payInfo.put("requestId", orderSerial); // 商户订单号
			payInfo.put("productDesc", goodDetail); // 商品描述信息
			payInfo.put("userName", "样例网络企业"); // 用户信息
			payInfo.put("applicationID", appid); // 应用ID
			payInfo.put("userID", payId); // 用户ID
			payInfo.put("sign", sign);
			// Read again from the NotifyUrl tag on every pay; it is null if the tag is absent.
			payInfo.put("notifyUrl", getDateFromAssets(context,
					"twonlinepay.xml", "NotifyUrl")); // 通知地址
			String accessToken = "";
			// Taken from the account plugin's current user, or left empty when no default user is
			// returned.
			HashMap<String, Object> user = GlobalParam.hwId
					.getDefaultUserInfo();
			if (user != null)
				accessToken = (String) user.get("accesstoken");
			payInfo.put("accessToken", accessToken);
			payInfo.put("showLog", false); // 支付结果界面是否显示提示

			// 支付接口调用
			GlobalParam.hwPay.startPay((Activity) context, payInfo, payHandler);
		} else {
			PayResultBean pay = new PayResultBean();
			pay.channelId = paySetBean.getTwChannelSdkId();
			pay.userId = userId;
			pay.orderId = orderSerial;
			pay.code = "04";
			callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(pay));
		}
	}

	/**
	 * returnCode "0" with errMsg "success" gives 01, but only if the signature checks out. "0"
	 * with any other errMsg gives 02, "30002" gives 03, and any other code or a null map gives 04.
	 * The bean is posted as message 3, which the handler forwards as event 3.
	 */
	private IPayHandler payHandler = new IPayHandler() {
		public void onFinish(Map<String, String> payResp) {
			PayResultBean pay = new PayResultBean();
			pay.channelId = paySetBean.getTwChannelSdkId();
			pay.userId = userId;
			pay.orderId = orderSerial;
			if (payResp != null) {
				String returnCode = payResp.get("returnCode");
				if (returnCode.equals("0")) {// 支付成功
					String errMsg = payResp.get("errMsg");
					if ("success".equals(errMsg)) {
						// 取出返回参数中的sign与其它参数
						payResp.remove("returnCode");
						String retsign = payResp.remove("sign");
						String sign = HuaweiPayUtil.getSignData(payResp);
						// 用公钥验证返回的签名
						boolean checkResult = Rsa
								.doCheck(sign, retsign, appkey);
						if (checkResult) {
							pay.code = "01";
						} else {
							System.out.println("验签失败");
							pay.code = "04";
						}
					} else {
						pay.code = "02";
					}
				} else if (returnCode.equals("30002")) { // 用户手动取消支付
					pay.code = "03";
				} else {
					pay.code = "04";
				}
			} else {
				pay.code = "04";
			}
			handler.sendMessage(handler.obtainMessage(3, Tools.ToJson(pay)));
		};
	};

	@Override
	public void logoutSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		logout();
	}

	/**
	 * Hides the buoy window and always reports logout as 01.
	 */
	private void logout() {
		GlobalParam.hwBuoy.hideSmallWindow(context);
		InitResultBean init = new InitResultBean();
		init.code = "01";
		callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(init));
	}

	@Override
	public void logoutAccount(Context context, TWCallback callback) {
		this.context = context;
		setPaySetBean(context, null);
		// Reports 02 through the given callback without calling any plugin; the callback field is
		// left unchanged.
		logoutAccountCallBack(callback, "02");
	}

	private void logoutAccountCallBack(TWCallback callback, String code) {
		InitResultBean init = new InitResultBean();
		init.code = code;
		callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(init));
	}

	/**
	 * This channel offers none of the optional features; each of these checks returns false.
	 */
	@Override
	public boolean isBbsExist() {
		return false;
	}

	@Override
	public boolean isUserCenterExist() {
		return false;
	}

	@Override
	public boolean isSuspendExist() {
		return false;
	}

	@Override
	public boolean isChannelLogoExist() {
		return false;
	}

	@Override
	public boolean isBbsLogo() {
		return false;
	}

	@Override
	public boolean isSendUserMsgExist() {
		return false;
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
		// Both callbacks receive PAUSE_EVENT with code 03 at once; nothing is paused.
		InitResultBean init = new InitResultBean();
		init.code = "03";
		pauseGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(init));
		returnGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(init));
	}

	@Override
	public void sendUserMsg(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(this.context, null);
		// As in showBbs and showUserCenter, 03 is returned without calling any SDK.
		InitResultBean init = new InitResultBean();
		init.code = "03";
		callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(init));
	}

	@Override
	public void showBbs(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		InitResultBean init = new InitResultBean();
		init.code = "03";
		callback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(init));
	}

	@Override
	public void showSuspend(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		// 隐藏悬浮窗
		GlobalParam.hwBuoy.hideSmallWindow(context);
		InitResultBean init = new InitResultBean();
		init.code = "01";
		callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(init));
	}

	@Override
	public void showUserCenter(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		InitResultBean init = new InitResultBean();
		init.code = "03";
		callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(init));
	}

	/**
	 * Loads the settings only on the first call, and paySettings overrides the app ID and key only
	 * then. Once the bean exists, later calls do nothing, so settings passed to initSdk are
	 * ignored if another entry point ran first.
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

	// 读取assets中的xml文件
	private String getDateFromAssets(Context context, String fileName,
			String dataName) {
		// Scans the whole document, so if the tag repeats, the last one's text wins. Returns null
		// when the tag is missing or reading fails, and the trimmed text otherwise.
		String dateFromAssets = null;
		XmlPullParser pullParser;
		try (InputStream in = context.getResources().getAssets().open(fileName)) {
			pullParser = Xml.newPullParser();
			pullParser.setInput(in, "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (dataName.equals(pullParser.getName())) {
						dateFromAssets = pullParser.nextText();
					}
					break;

				}
				event = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateFromAssets == null ? null : dateFromAssets.trim();
	}

	/**
	 * appid and appkey come from the loaded bean; the other values come straight from tags of the
	 * same asset file.
	 */
	private void getParams() {
		appid = paySetBean.getAppid();
		appkey = paySetBean.getAppkey();
		appPrivateKey = getDateFromAssets(context, "twonlinepay.xml",
				"appPrivateKey");
		cpId = getDateFromAssets(context, "twonlinepay.xml", "cpId");
		suspendKey = getDateFromAssets(context, "twonlinepay.xml",
				"suspendKey");
		payId = getDateFromAssets(context, "twonlinepay.xml", "payId");
	}

	@Override
	public void onSdkPause() {

	}

	@Override
	public void onSdkStop() {

	}

	@Override
	public void onSdkResume() {

	}

	@Override
	public void onSdkDestroy() {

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
	 * The activation reply is posted unchanged as ACTIVATE_EVENT and forwarded by the handler;
	 * userId is whatever login last stored, and null if login never ran.
	 */
	private void activateCode(final Intent intent) {
		new Thread() {
			public void run() {
				HttpDataNet data = new HttpDataNet();
				String res = data.activateCode(context, intent,
						paySetBean.getTwAppId(), paySetBean.getTwAppServerId(),
						userId);
				handler.sendMessage(handler.obtainMessage(PayTool.ACTIVATE_EVENT, res));
			}
		}.start();

	}

	@Override
	public void onSdkNewIntent(Intent intent) {

	}
}
