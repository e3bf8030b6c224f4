/*
 * Adapts the Downjoy channel SDK to the PayInterFace contract, so callers get every result as an
 * event code plus a JSON bean through a TWCallback. The entry points store the latest Context and
 * callback, lazily load shared settings from the twonlinepay.xml asset, and then call the SDK or
 * the backend. Login runs in two steps: the SDK login dialog yields a token, and a worker thread
 * then checks it with the backend. Payment first fetches the price and name from the backend, then
 * opens the SDK payment dialog. Worker threads hand their results back through a Handler, so
 * initSdk must run first to create the SDK instance the other calls use.
 */
package com.tw.FenreVex.SdkDownjoy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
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

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

@SuppressLint("HandlerLeak")
public class PayToolDownjoy implements PayInterFace {

	/**
	 * Settings loaded once from the asset and shared by every later call; it carries the channel
	 * id that goes into every result bean.
	 */
	private PaySetBean paySetBean;
	private Context context;
	private TWCallback callback;
	private Downjoy downjoy;
	/**
	 * userId starts as the SDK's dj_mid after the login dialog and is replaced by the backend's
	 * userId once verification succeeds; pay and activation send whichever value is current, which
	 * is null before any login.
	 */
	private String merchantId, appid, appkey, userId, orderSerial ;
	private boolean isLandScape = false;

	@Override
	public void initSdk(Activity context, TWPaySettings tWPaySettings,
			boolean isLandScape, TWCallback callback) {
		this.isLandScape = isLandScape;
		this.context = context;
		this.callback = callback;
		setPaySetBean(context,tWPaySettings);
		initDownjoy();
	}

	@Override
	public void loginSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context,null);
		loginDownjoy();
	}

	@Override
	public void sdkPay(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context,null);
		payDownjoy(intent);
	}

	@Override
	public void logoutSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context,null);
		logoutDownjoy();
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
	public boolean isSuspendExist() {
		return false;
	}

	@Override
	public boolean isChannelLogoExist() {
		return false;
	}

	@Override
	public boolean isUserCenterExist() {
		return true;
	}

	@Override
	public void showBbs(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context,null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		callback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public void showSuspend(Context context, TWCallback callback) {
		this.context = context;
		setPaySetBean(context,null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public void showUserCenter(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context,null);
		showDownjoyUserCenter();
	}

	/**
	 * Each dialog outcome reports SHOW_USERCENTER_EVENT once on the stored callback: "01" when the
	 * user leaves the member centre, "02" on an SDK error and "03" on a general error.
	 */
	private void showDownjoyUserCenter() {
		final InitResultBean initResultBean = new InitResultBean();
		downjoy.openMemberCenterDialog(context, new CallbackListener() {

			@Override
			public void onMemberCenterBack() {
				super.onMemberCenterBack();
				initResultBean.code = "01";
				callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
			}

			@Override
			public void onMemberCenterError(DownjoyError error) {
				super.onMemberCenterError(error);
				initResultBean.code = "02";
				callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
			}

			@Override
			public void onError(Error error) {
				super.onError(error);
				initResultBean.code = "03";
				callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
			}
		});
	}

	@Override
	public void onSdkDestroy() {
	}

	@Override
	public void onSdkNewIntent(Intent intent) {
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
	public boolean isPauseGame() {
		return false;
	}

	@Override
	public void pauseGame(Context context, TWCallback pauseGameCallback,
			TWCallback returnGameCallback) {
		// Both callbacks get the same PAUSE_EVENT payload with code "03", which matches
		// isPauseGame returning false.
		this.context = context;
		setPaySetBean(context,null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		pauseGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
		returnGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public void activateCode(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context,null);
		activateCode(intent);
	}

	/**
	 * Loads the asset only while paySetBean is null, so app id and key from tWPaySettings apply
	 * only on the first call. For example, initSdk with settings followed by loginSdk with null
	 * keeps the ids from initSdk, and a later call with other settings is ignored.
	 */
	public void setPaySetBean(Context context,TWPaySettings tWPaySettings) {
		if (paySetBean == null) {
			paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");
			if (tWPaySettings != null) {
				paySetBean.setTwAppId(tWPaySettings.getAppId());
				paySetBean.setTwAppKey(tWPaySettings.getAppKey());
			}
		}
	}

	/**
	 * Reads the SDK parameters from the asset before the instance is built, then reports
	 * INIT_EVENT with code "01" and the channel id; this code does not depend on the SDK call's
	 * result.
	 */
	private void initDownjoy() {
		setDowjoyparameter();
		if(downjoy!=null){
			downjoy = Downjoy.getInstance();
		}else{
			downjoy = Downjoy.getInstance(context, merchantId, appid, "1", appkey);
		}
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "01";
		initResultBean.channelId = paySetBean.getTwChannelSdkId();
		callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(initResultBean));
	}

	/**
	 * All three values come from the same asset as paySetBean and are null if their tag is missing
	 * or the asset can't be read.
	 */
	private void setDowjoyparameter() {
		appid = getDateFromAssets(context, "twonlinepay.xml", "appid");
		appkey = getDateFromAssets(context, "twonlinepay.xml", "appkey");
		merchantId = getDateFromAssets(context, "twonlinepay.xml", "merchantId");
	}

	private void loginDownjoy() {
		final LoginResultBean loginResultBean = new LoginResultBean();
		loginResultBean.channelId = paySetBean.getTwChannelSdkId();
		// The stored context is cast to Activity, so loginSdk must be given an Activity or this
		// cast throws.
		downjoy.openLoginDialog((Activity) context, new CallbackListener() {
			@Override
			public void onLoginSuccess(Bundle bundle) {
				super.onLoginSuccess(bundle);
				userId = bundle.getString("dj_mid");
				String uname = bundle.getString("dj_username");
				String token = bundle.getString("dj_token");
				// The SDK token is passed on as the session id and dj_mid as the uid for backend
				// verification; no LOGIN_EVENT is sent here, only after that check finishes.
				doSendLoginMsg(token, userId, uname);

			}
			@Override
			public void onLoginError(DownjoyError error) {
				super.onLoginError(error);
				int code = error.getMErrorCode();
				String msg = error.getMErrorMessage();
				System.out.println("当乐登录" + code + "," + msg);
				loginResultBean.code = "04";
				callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean));
			}
			@Override
			public void onError(Error error) {
				super.onError(error);
				loginResultBean.code = "04";
				callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean));
			}
		});
	}

	// 开始登陆验证
	private void doSendLoginMsg(final String sessionId, final String id, final String userName) {
		// Network work runs off the calling thread; the result is posted through handler so the
		// callback runs on the handler's looper thread.
		new Thread() {
			public void run() {
				// Gives this worker thread a Looper, which Android requires before code on the
				// thread creates a Handler; the looper is never started here.
				Looper.prepare();
				LoginResultBean loginResultBean = new LoginResultBean();
				loginResultBean.channelId = paySetBean.getTwChannelSdkId();
				try {
					JSONObject msgJsonObject = new JSONObject();
					msgJsonObject.put("appId", paySetBean.getTwAppId());
					msgJsonObject.put("appKey", paySetBean.getTwAppKey());
					msgJsonObject.put("appVersionCode", paySetBean.getTwChannelSdkVersion());
					msgJsonObject.put("channelId", paySetBean.getTwChannelSdkId());
					msgJsonObject.put("uid", id);
					msgJsonObject.put("imei", MoblieSignTools.getMoblieImei(context));
					msgJsonObject.put("sdkVersion", paySetBean.getTwAppSdkVersion());
					msgJsonObject.put("sessionId", sessionId);
					msgJsonObject.put("sdkId", paySetBean.getTwAppServerId());
					HttpDataNet httpDataNet = new HttpDataNet();
					String strResult = httpDataNet.sendLoginMsg(context, msgJsonObject);
					// The backend reply is decrypted before parsing; a null or empty result after
					// decryption counts as a failure with code "04".
					strResult = EncryptionTools.decrypt(strResult);
					if (strResult == null || strResult.equals("")) {
						loginResultBean.code = "04";
					} else {
						System.out.println("登陆验证：" + strResult);
						JSONObject jsonObject = new JSONObject(strResult);
						// Only resultCode "0000" counts as success; it fills in sessionCheckId as
						// the session id and the backend's userId. A missing key throws
						// JSONException, which the catch below turns into "04".
						if (jsonObject.getString("resultCode").equals("0000")) {
							loginResultBean.code = "01";
							loginResultBean.sessionId = jsonObject.getString("sessionCheckId");
							userId = jsonObject.getString("userId");
							loginResultBean.userId = userId;
							loginResultBean.userName = userName;
							loginResultBean.channelId = paySetBean.getTwChannelSdkId();
						} else {
							loginResultBean.code = "04";
						}
					}
				} catch (Exception e) {
					loginResultBean.code = "04";
					e.printStackTrace();
				}
				// Exactly one LOGIN_EVENT message is posted per verification, whichever branch set
				// the code.
				Message msg = new Message();
				msg.what = PayTool.LOGIN_EVENT;
				msg.obj = Tools.ToJson(loginResultBean);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs this object. It reads the callback field when the message is delivered, so a call
	 * that replaces callback in the meantime gets the pending result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			callback.responseData(msg.what, msg.obj.toString());
		}
	};

	private void payDownjoy(Intent intent) {
		doBuyInfo(intent);
	}

	private void doBuyInfo(Intent intent) {
		// orderSerial is kept in a field because sdkDownjoyPay reads it later; a second pay call
		// before the first finishes overwrites it.
		orderSerial = intent.getStringExtra(PayKey.OrderSerial);
		final String goodId = intent.getStringExtra(PayKey.GoodId);
		new Thread() {
			public void run() {
				Looper.prepare();
				PayResultBean payResultBean = new PayResultBean();
				payResultBean.channelId = paySetBean.getTwChannelSdkId();
				payResultBean.userId = userId;
				payResultBean.orderId = orderSerial;
				try {
					JSONObject msgJsonObject = new JSONObject();
					msgJsonObject.put("appId", paySetBean.getTwAppId());
					msgJsonObject.put("goodId", goodId);
					msgJsonObject.put("orderCode", orderSerial);
					msgJsonObject.put("userId", userId);
					msgJsonObject.put("channelId", paySetBean.getTwChannelSdkId());
					msgJsonObject.put("sdkId", paySetBean.getTwAppServerId());
					msgJsonObject.put("appGoodVersion",paySetBean.getTwGoodsVersion());
					msgJsonObject.put("sdkVersion", paySetBean.getTwAppSdkVersion());
					HttpDataNet httpDataNet = new HttpDataNet();
					String strResult = httpDataNet.getOrderMsg(context,msgJsonObject);
					strResult = EncryptionTools.decrypt(strResult);
					if (strResult == null || strResult.equals("")) {
						payResultBean.code = "04";
						handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
					}else{
						System.out.println(strResult);
						JSONObject jsonObject = new JSONObject(strResult);
						// On "0000" the nested result string is parsed again as JSON; goodMoney is
						// a string such as "6.00", which parses to 6.0f. No message is posted on
						// this path; the payment dialog's listener reports instead.
						if (jsonObject.getString("resultCode").equals("0000")) {
							JSONObject result = new JSONObject(jsonObject.getString("result"));
							float price = Float.parseFloat(result.getString("goodMoney"));
							String desc = result.getString("goodName");
							sdkDownjoyPay(price,desc);
						}else {
							payResultBean.code = "04";
							handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,Tools.ToJson(payResultBean)));
						}
					}
				} catch (Exception e) {
					payResultBean.code = "04";
					handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,Tools.ToJson(payResultBean)));
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Called from the doBuyInfo worker thread, so this dialog is opened from that thread; its
	 * listener calls the callback directly rather than through handler.
	 */
	private void sdkDownjoyPay(float price,String desc) {
		final PayResultBean payResultBean = new PayResultBean();
		payResultBean.channelId = paySetBean.getTwChannelSdkId();
		payResultBean.orderId = orderSerial;
		payResultBean.userId = userId;
		downjoy.openPaymentDialog(context, price, desc, orderSerial, new CallbackListener() {
			// Payment success reports "01"; the SDK's signMsg is not passed on. Both error paths
			// report "04" with the same order and user ids.
			public void onPaymentSuccess(String signMsg) {// 充值成功
				payResultBean.code = "01";
				callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
			}
			public void onPaymentError(DownjoyError error, String extInfo) {
				int code = error.getMErrorCode();
				String msg = error.getMErrorMessage();
				System.out.println("当乐登录" + code + "," + msg);
				payResultBean.code = "04";
				callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
			}
			@Override
			public void onError(Error error) {
				payResultBean.code = "04";
				callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
			}
		});
	}

	/**
	 * Calls destroy on the SDK instance, then always reports LOGOUT_EVENT with "01"; the downjoy
	 * field keeps its reference.
	 */
	private void logoutDownjoy() {
		InitResultBean initResultBean = new InitResultBean();
		downjoy.destroy();
		initResultBean.code = "01";
		callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(initResultBean));
	}
	
	
	

	@Override
	public boolean isSendUserMsgExist() {
		return false;
	}

	/**
	 * Reports "03" for SEND_USERMSG_EVENT without a network call, which matches isSendUserMsgExist
	 * returning false.
	 */
	@Override
	public void sendUserMsg(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context,null);
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(initResultBean));
	}




	/**
	 * Passes the app id, the literal "1" and the current userId to the backend; the raw result
	 * string is posted as ACTIVATE_EVENT without decryption or parsing.
	 */
	private void activateCode(final Intent intent) {
		new Thread() {
			public void run() {
				HttpDataNet httpDataNet = new HttpDataNet();
				String result = httpDataNet.activateCode(context, intent,paySetBean.getTwAppId(), 
						"1",userId);
				handler.sendMessage(handler.obtainMessage(PayTool.ACTIVATE_EVENT, result));
			}
		}.start();
	}

	/**
	 * Scans the whole asset, and each start tag named tagName overwrites value, so the last match
	 * wins. With <appid> 123 </appid> this returns "123"; a missing tag or any read or parse
	 * exception returns null.
	 */
	private String getDateFromAssets(Context context, String name, String tagName) {
		String value = null;
		// try-with-resources closes the asset stream even when parsing throws.
		try (InputStream in = context.getResources().getAssets().open(name)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagName.equals(parser.getName())) {
						// nextText moves the parser to the matching end tag, so the parser.next()
						// below continues after this element.
						value = parser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value == null ? null : value.trim();
	}
	
	/**
	 * Does not call the SDK; it always reports LOGOUT_ACCOUNT_EVENT with code "02" to the callback
	 * passed in, not the stored one.
	 */
	@Override
	public void logoutAccount(Context context, TWCallback callback) {
		this.context = context;
		setPaySetBean(context, null);
		logoutAccountCallBack(callback,"02");
	}
	
	private void logoutAccountCallBack(TWCallback callback,String code) {
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = code;
		callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(initResultBean));
	}	
}
