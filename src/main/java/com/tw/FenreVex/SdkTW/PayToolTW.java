/*
 * Adapts the TwPay channel SDK to the PayInterFace contract. Each public entry point stores the
 * latest context and callback, then either forwards to TwPay or answers at once with a fixed
 * result code, serialised by Tools.ToJson. initSdk must come first: it loads paySetBean, which the
 * login, pay and result handlers later read for channel ids. Payment runs in two stages. A worker
 * thread fetches goods details from the server through HttpDataNet and decrypts the reply, then
 * opens the SDK pay screen, and results are delivered through the Handler. The userId set by login
 * and the orderSerial set by the pay intent are shared fields that later pay results read back.
 */
package com.tw.FenreVex.SdkTW;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tw.FenreVex.Callback.TWCallback;
import com.tw.FenreVex.Net.HttpDataNet;
import com.tw.FenreVex.PayInterFace;
import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.bean.ActivateResultBean;
import com.tw.FenreVex.bean.InitResultBean;
import com.tw.FenreVex.bean.LoginResultBean;
import com.tw.FenreVex.bean.PayResultBean;
import com.tw.FenreVex.bean.PaySetBean;
import com.tw.FenreVex.bean.TWPaySettings;
import com.tw.FenreVex.tools.EncryptionTools;
import com.tw.FenreVex.tools.Tools;
import com.tw.pay.sdk.TwPay;
import com.tw.pay.sdk.callback.TwInitCallback;
import com.tw.pay.sdk.callback.TwLoginCallback;
import com.tw.pay.sdk.callback.TwPayCallBack;
import com.tw.pay.sdk.ui.TwSdkPayActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 对接TW渠道SDK的操作类
 *
 */
@SuppressLint("HandlerLeak")
public class PayToolTW implements PayInterFace {

	/**
	 * Both fields are overwritten by almost every public call. The anonymous SDK callbacks read
	 * the field when the response arrives, so a late response goes to whichever callback was
	 * stored most recently.
	 */
	private TWCallback callback;
	private Context context;

	/**
	 * 是否横屏的设置
	 */
	private boolean isLandScape;
	/**
	 * Loaded at most once by setPaySetBean. The init, login and pay handlers all read channel ids
	 * from it, so they depend on initSdk or logoutAccount having run first.
	 */
	private PaySetBean paySetBean;


	/**
	 * 订单号
	 */
	private String orderSerial;
	/**
	 * 用户id
	 */
	private String userId;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object. The
	 * worker thread in doBuyInfo and the SDK pay callback post here, so responseData runs on that
	 * looper. In every shown sender, msg.obj is the JSON string from Tools.ToJson.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			callback.responseData(msg.what, msg.obj.toString());
		};
	};

	@Override
	public void initSdk(final Activity activity, TWPaySettings paySettings, boolean isLandScape,
			final TWCallback callback) {
		// These are stored before initTWSdk runs because it reads context, isLandScape and
		// paySetBean rather than taking them as parameters.
		this.isLandScape=isLandScape;
		this.context=activity;
		this.callback=callback;
		setPaySetBean(activity,paySettings);
		System.out.println("initSdk1:"+isLandScape);
		initTWSdk();
	}

	@Override
	public void loginSdk(Context context, TWCallback callback) {
		this.context=context;
		this.callback=callback;
		loginTWSdk();
	}
	@Override
	public void sdkPay(Context context, Intent intent,
			TWCallback callback) {
		this.context=context;
		this.callback=callback;
		payTWsdk(intent);
	}
	@Override
	public void logoutSdk(Context context, TWCallback callback) {
		this.context=context;
		this.callback=callback;
		logoutTWSdk();
	}
	
	@Override
	public boolean isSendUserMsgExist() {
		return false;
	}
	@Override
	public void sendUserMsg(Context context, Intent intent,
			TWCallback callback) {
		this.context=context;
		this.callback=callback;
		// Code "03" is the reply for features this channel does not offer. The same reply is used
		// by showBbs, showSuspend and pauseGame, always sent synchronously before the method
		// returns.
		InitResultBean initResultBean=new InitResultBean();
		initResultBean.code="03";
		callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(initResultBean));	
	}

	public void setPaySetBean(Context context,TWPaySettings paySettings){
		// Once loaded, later calls are ignored, including ones with different paySettings. A null
		// paySettings keeps the asset's app id and key.
		if(paySetBean == null){
			paySetBean = Tools.getFromAssets(context,"twonlinepay.xml");
			if(paySettings != null){
				paySetBean.setTwAppId(paySettings.getAppId());
				paySetBean.setTwAppKey(paySettings.getAppKey());
			}
		}

	}
	@Override
	public boolean isUserCenterExist() {
		return true;
	}


	@Override
	public void showUserCenter(Context context, TWCallback callback) {
		this.context = context;
		this.callback=callback;
		TwPay.userCenter(context);
		InitResultBean initResultBean=new InitResultBean();
		initResultBean.code="01";
		// Success is reported right after TwPay.userCenter returns, without waiting for any result
		// from the user center.
		callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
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
		this.context=context;
		this.callback=callback;
		InitResultBean initResultBean=new InitResultBean();
		initResultBean.code="03";
		callback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(initResultBean));
	}
	@Override
	public boolean isSuspendExist() {
		return false;
	}
	@Override
	public void showSuspend(Context context, TWCallback callback) {
		this.context=context;
		this.callback=callback;
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public boolean isPauseGame() {
		return false;
	}

	@Override
	public void pauseGame(Context context, TWCallback pauseGameCallback,
			TWCallback returnGameCallback) {
		this.context=context;
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "03";
		// Both callbacks get the same PAUSE_EVENT payload in this order. The stored callback field
		// is left unchanged.
		pauseGameCallback.responseData(PayTool.PAUSE_EVENT,  Tools.ToJson(initResultBean));
		returnGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
	}

	@Override
	public void onSdkPause() {
	}

	@Override
	public void onSdkResume() {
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
	
	@Override
	public boolean isChannelLogoExist() {
		return false;
	}

	/**
	 * 激活码的提交，本渠道直接返回结果
	 */
	@Override
	public void activateCode(Context context, Intent intent, TWCallback callback) {
		this.context=context;
		this.callback=callback;
		ActivateResultBean bean = new ActivateResultBean();
		// The fixed code "05" with empty resultContent is returned without contacting the SDK or a
		// server.
		bean.code = "05";
		bean.resultContent  ="";
		callback.responseData(PayTool.ACTIVATE_EVENT, Tools.ToJson(bean));
	}
	private void initTWSdk(){
		System.out.println("initTWSdk:"+isLandScape);
		// The app id and channel id are parsed as long, so a non-numeric config value throws
		// NumberFormatException to the caller of initSdk. In the response, SDK code "01" becomes
		// "01"; any other code, a missing code or unparsable JSON becomes "02". channelId is
		// attached in every case.
		TwPay.initSdk(context, Long.parseLong(paySetBean.getAppid()), paySetBean.getAppkey(),Long.parseLong(paySetBean.getTwChannelSdkId()),isLandScape,new TwInitCallback() {
			@Override
			public void responseData(String responseJson) {
				InitResultBean initResultBean = new InitResultBean();
				System.out.println(responseJson);
				try {
					JSONObject json = new JSONObject(responseJson);
					String returnCode=json.getString("code");
					if (returnCode.equals("01")) {
						initResultBean.code = "01";
						initResultBean.channelId = paySetBean.getTwChannelSdkId();
						callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(initResultBean));
					}else{
						initResultBean.code = "02";
						initResultBean.channelId = paySetBean.getTwChannelSdkId();
						callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(initResultBean));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					initResultBean.code = "02";
					initResultBean.channelId = paySetBean.getTwChannelSdkId();
					callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(initResultBean));
				}
			}
		});
	}
	
	private void loginTWSdk() {
		TwPay.loginSdk(context, new TwLoginCallback() {	
			@Override
			public void responseData(String responseJson) {
				LoginResultBean loginResultBean = new LoginResultBean();			
				try {
					JSONObject json = new JSONObject(responseJson);
					String returnCode=json.getString("code");
					if (returnCode.equals("01")) {
						loginResultBean.code = returnCode;
						// userId is kept in a field because doBuyInfo and payCallBack send it with
						// every later pay request and result.
						userId = json.getString("userId");
						loginResultBean.userId = userId;
						loginResultBean.userName = json.getString("nickName");
						loginResultBean.sessionId =  json.getString("token");
						loginResultBean.channelId = paySetBean.getTwChannelSdkId();
					}else{
						// A non-success code is passed through unchanged. However, if the code is
						// "01" but userId, nickName or token is missing, getString throws and the
						// result becomes "02".
						loginResultBean.code = returnCode;
						loginResultBean.channelId = paySetBean.getTwChannelSdkId();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginResultBean.code = "02";
					loginResultBean.channelId = paySetBean.getTwChannelSdkId();
				}
				// Placed after the try so that the callback fires exactly once per login response,
				// whichever branch ran.
				callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean));
			}
		});
	}
	/**
	 * 
	 * 支付函数
	 * 
	 */
	private void payTWsdk(Intent data){
		doBuyInfo(data);
	}
	/*
	 * 取得相应的支付信息
	 **/
	private void doBuyInfo(final Intent data) {
		// orderSerial is a field because payCallBack and getPayIntent read it later. Starting a
		// second payment before the first finishes overwrites it, so the first result reports the
		// newer order.
		orderSerial = data.getStringExtra(PayKey.OrderSerial);
		final String goodId = data.getStringExtra(PayKey.GoodId);
		new Thread() {
			public void run() {
				// Gives the worker thread a Looper so code that needs one does not throw.
				// Looper.loop is never called, so nothing queued to that looper is dispatched.
				Looper.prepare();
				PayResultBean bean = new PayResultBean();
				bean.userId=userId;
				bean.orderId=orderSerial;
				try {
					// Error results from this stage carry TwAppServerId as channelId, while
					// payCallBack results carry TwChannelSdkId.
					bean.channelId=paySetBean.getTwAppServerId();
					JSONObject json=new JSONObject();
					json.put("appId", paySetBean.getTwAppId());
					json.put("goodId",goodId);
					json.put("orderCode", orderSerial);
					json.put("userId", userId);
					json.put("channelId", paySetBean.getTwChannelSdkId());
					json.put("sdkId", paySetBean.getTwAppServerId());
					json.put("appGoodVersion", paySetBean.getTwGoodsVersion());
					json.put("sdkVersion", paySetBean.getTwAppSdkVersion());
					HttpDataNet dataNet=new HttpDataNet();
					String jsonStr = dataNet.getOrderMsg(context,json);
					jsonStr = EncryptionTools.decrypt(jsonStr);
					// A null or empty decrypted reply, or any resultCode other than "0000",
					// becomes pay code "04".
					if(jsonStr!=null&&!jsonStr.equals("")){
						System.out.println(jsonStr);
						JSONObject replyJson = new JSONObject(jsonStr);
						String resultCode = replyJson.getString("resultCode");
						if(resultCode.equals("0000")){
							// The result value is itself a JSON string, parsed a second time. For
							// example, result
							// "{"goodName":"Gem","goodMoney":"6","goodDetail":"x"}" leads to
							// twSdkPay("6", "Gem", "x").
							JSONObject resultJson = new JSONObject(replyJson.getString("result"));
							String productName = resultJson.getString("goodName");
							String price = resultJson.getString("goodMoney");			
							String productDes = resultJson.getString("goodDetail");
							twSdkPay(price, productName, productDes);
						}else{
							bean.code = "04";
							handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(bean)));
						}
					}else{
						bean.code = "04";
						handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(bean)));			
					}
				} catch (Exception e) {
					bean.code = "04";
					handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(bean)));
					e.printStackTrace();
				}
			};

		}.start();
	}
	/**
	 * 调用SDK支付
	 * 
	 * @param price
	 *            价格
	 * @param productName
	 *            商品名称
	 * @param productDes
	 *            商品描述
	 */
	private void twSdkPay(String price, String productName, String productDes) {
		TwPay.sdkPay(context,getPayIntent(price,productName,productDes),
				new TwPayCallBack() {		
					@Override
					public void responseData(String responseJson) {	
						String twResultCode = "";
						try {
							JSONObject json = new JSONObject(responseJson);
							twResultCode=json.getString("code");
							// SDK codes 01, 02 and 03 pass through unchanged. SDK code 04 becomes
							// "06", and any other code or unparsable JSON becomes "04". For
							// example, {"code":"04"} calls payCallBack("06").
							if (twResultCode.equals("01")) {
								payCallBack("01");//支付成功
							} else if(twResultCode.equals("02")) {
								payCallBack("02");//支付失败
							}else if(twResultCode.equals("03")){
								payCallBack("03");//支付取消
							}else if(twResultCode.equals("04")){
								payCallBack("06");//支付错误
							}else{
								payCallBack("04");//支付状态不明
							}
						} catch (JSONException e) {
							e.printStackTrace();
							payCallBack("04");//支付状态不明
						}
					}
				});
	}
	private void payCallBack(String code){
		PayResultBean bean = new PayResultBean();
		bean.code=code;
		bean.channelId=paySetBean.getTwChannelSdkId();
		bean.orderId=orderSerial;
		bean.userId=userId;
		// Posting through the handler makes callback.responseData run on the handler's looper,
		// whatever thread the SDK answered on.
		handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(bean)));
	}
	/**
	 * 
	 * 获取Intent对象
	 * 
	 */
	private Intent getPayIntent(String price, String productName,
			String productDes) {
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderSerial);
		bundle.putString("amount", price);
		// The server's price string goes in as is under "amount", and the product name is carried
		// under the key "requestData".
		bundle.putString("requestData", productName);
		bundle.putString("Description", productDes);
		Intent intent = new Intent(context, TwSdkPayActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * 
	 * 直接返回注销成功
	 * 
	 */ 
	private void logoutTWSdk(){
		InitResultBean bean = new InitResultBean();
		// Success is reported without calling TwPay; only logoutAccount calls TwPay.logout.
		bean.code="01";		//注销成功
		callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(bean));
	}
	
	@Override
	public void logoutAccount(Context context, TWCallback callback) {
	this.context=context;
		// Loads the config if initSdk has not run. The callback argument is used directly and
		// never stored in the field.
		setPaySetBean(context,null);
		TwPay.logout(context);
		logoutAccountCallBack(callback,"01");
	}
	
	private void logoutAccountCallBack(TWCallback callback,String code){
		InitResultBean bean = new InitResultBean();
		bean.code=code;
		callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(bean));
	}
}
