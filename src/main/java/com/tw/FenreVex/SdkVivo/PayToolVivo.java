/*
 * Connects a generic login and payment interface to the vivo account and payment SDKs, and reports
 * each outcome as a JSON result bean through a TWCallback. initSdk must run first: it loads the
 * shared PaySetBean and registers the account and payment listeners that deliver the login and pay
 * results. Login and pay each pass through this program's own server on a background thread before
 * the vivo screens are used. Every asynchronous result is posted to a Handler, which calls the
 * most recently stored callback. The userId from a successful login is kept and reused by later
 * pay and activation requests.
 */
package com.tw.FenreVex.SdkVivo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bbkmobile.iqoo.payment.PaymentActivity;
import com.bbkmobile.iqoo.payment.payment.OnVivoPayResultListener;
import com.bbkmobile.iqoo.payment.payment.VivoPaymentManager;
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
import com.vivo.account.base.accounts.OnVivoAccountChangedListener;
import com.vivo.account.base.accounts.VivoAccountManager;
import com.vivo.account.base.activity.LoginActivity;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PayToolVivo implements PayInterFace{
	private boolean isLandScape;
	private Context context;
	private TWCallback callback;
	private VivoPaymentManager mPaymentManager;
	private VivoAccountManager mVivoAccountManager;
	private PaySetBean paySetBean;
	/**
	 * Written by doBuyInfo before its worker thread starts, then read by that thread and by the
	 * payment listener, so each pay result carries the order of the latest sdkPay call.
	 */
	private String orderSerial;//订单号
	/**
	 * Empty until a login response with resultCode 0000 sets it; until then pay and activation
	 * requests send a null userId.
	 */
	private String userId;

	/**
	 * A no-arg Handler binds to the Looper of the thread that builds this object, so results from
	 * the worker threads are delivered back on that thread. It always reports to the callback
	 * field as it stands when the message is handled, not to the callback that was stored when the
	 * request began.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) 
		{
			callback.responseData(msg.what, msg.obj.toString());
		}
	};
	
	OnVivoAccountChangedListener mOnVivoAccountChangedListener = new OnVivoAccountChangedListener() {
        // The listener's second argument (username) is sent as the uid and reported as userName;
        // the third (authtoken) is the session.
        public void onAccountLogin(String storeType, String username, String authtoken) {
        	doSendLoginMsg(authtoken,username,username);
        }
        public void onAccountRemove(boolean result) {

        }
    };

	/**
	 * Registered in initVivo, so pay results arrive only after initSdk. The vivo result is turned
	 * into one of this layer's result codes and posted as PAY_EVENT.
	 */
	OnVivoPayResultListener onVivoPayResultListener = new OnVivoPayResultListener() {
        @Override
        public void payResult(String orderNumber, boolean success, String code, String msg) {
			PayResultBean payResultBean = new PayResultBean();
			payResultBean.channelId = paySetBean.getTwChannelSdkId();
			payResultBean.userId = userId;
			payResultBean.orderId = orderSerial;
        	// success is tested before code, so a successful payment reports 01 whatever its code
        	// is. For example, success false with code 6001 gives 05, and success false with an
        	// unlisted code such as 1234 gives 04.
        	if(success){
        		payResultBean.code =  "01";//成功
        	}else if(code.equals("4006")){
        		payResultBean.code =  "02";//取消支付
        	}else if(code.equals("6001")){
        		payResultBean.code =  "05";//返回
        	}else if(code.equals("6000")){
        		payResultBean.code =  "06";//服务器正在处理中
        	}else{
        		payResultBean.code = "04";//失败
        	}
			handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
        }
    };

	@Override
	public void initSdk(Activity activity, TWPaySettings twPaySettings, boolean isLandScape, TWCallback callback) {
		this.isLandScape = isLandScape;
		context = activity;
		this.callback = callback;
		setPaySetBean(activity, twPaySettings);
		initVivo();
	}

	@Override
	public void loginSdk(Context context, TWCallback callback) {
		
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		loginVivo();
	}

	@Override
	public void sdkPay(Context context, Intent data, TWCallback callback) {
		
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		payVivo(data);
	}

	@Override
	public void logoutSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		logoutVivo();
	}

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
	public void pauseGame(Context context, TWCallback pauseGameCallback,TWCallback returnGameCallback) {
		
		this.context = context;
		// This method never assigns the callback field; both passed callbacks receive the same
		// code 03 bean as PAUSE_EVENT.
		setPaySetBean(context, null);
		InitResultBean twResultBean = new InitResultBean();
		twResultBean.code = "03";
		pauseGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(twResultBean));
		returnGameCallback.responseData(PayTool.PAUSE_EVENT,Tools.ToJson(twResultBean));
	}

	@Override
	public void sendUserMsg(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		setPaySetBean(context, null);
		InitResultBean twResultBean = new InitResultBean();
		twResultBean.code = "03";
		callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(twResultBean));
	}

	@Override
	public void showBbs(Context context, TWCallback callback) {
		this.context = context;
		setPaySetBean(context, null);
		InitResultBean twResultBean = new InitResultBean();
		twResultBean.code = "03";
		callback.responseData(PayTool.SHOW_BBS_EVENT,Tools.ToJson(twResultBean));
	}

	@Override
	public boolean isBbsExist() {
		return false;
	}

	@Override
	public boolean isUserCenterExist() {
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
	public void showSuspend(Context context, TWCallback callback) {
		this.context = context;
		setPaySetBean(context, null);
		
		InitResultBean twResultBean = new InitResultBean();
		twResultBean.code = "03";
		callback.responseData(PayTool.SHOW_SUSPEND_EVENT,Tools.ToJson(twResultBean));
	}

	@Override
	public void showUserCenter(Context context, TWCallback twCallback) {
		this.context = context;
		setPaySetBean(context, null);
		InitResultBean twResultBean = new InitResultBean();
		twResultBean.code = "03";
		// A null callback argument falls back to the one saved by an earlier call.
		TWCallback target = twCallback != null ? twCallback : callback;
		target.responseData(PayTool.SHOW_USERCENTER_EVENT,Tools.ToJson(twResultBean));
	}

	@Override
	public boolean isChannelLogoExist() {
		return false;
	}

	/**
	 * Loads the bean from the assets file only once. App id and key are applied only when the
	 * first call that loads the bean carries settings. If loginSdk runs before initSdk, the bean
	 * is loaded without them, and later settings are ignored.
	 */
	public void setPaySetBean(Context context, TWPaySettings twPaySettings)
	{
		if(paySetBean==null)
		{
			paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");
			
			if(twPaySettings!=null)
			{
				paySetBean.setTwAppId(twPaySettings.getAppId());
				paySetBean.setTwAppKey(twPaySettings.getAppKey());
			}
		}
	}


	@Override
	public void activateCode(Context context, Intent data,TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		
		activateCode(data);
	}
	@Override
	public boolean isPauseGame() {
		return false;
	}
	
	@Override
	public boolean isSendUserMsgExist() {
		return false;
	}

	@Override
	public void onSdkStop() {

	}

	/**
	 * Gets the vivo singletons for the current context and registers both listeners before
	 * INIT_EVENT is reported, so the caller never sees success before the listeners are in place.
	 */
	private void initVivo() {
		mPaymentManager = VivoPaymentManager.getInstance(context);
		mVivoAccountManager = VivoAccountManager.getInstance(context);
		mVivoAccountManager.registeListener(mOnVivoAccountChangedListener);
		mPaymentManager.registeListener(onVivoPayResultListener);
		InitResultBean twResultBean = new InitResultBean();
		twResultBean.code = "01";
		twResultBean.channelId = paySetBean.getTwChannelSdkId();
		callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(twResultBean));
	}

	/**
	 * Opens the vivo login screen and returns. The result arrives later through onAccountLogin and
	 * then doSendLoginMsg.
	 */
	private void loginVivo() {
		LoginResultBean loginResultBean = new LoginResultBean();
		loginResultBean.channelId = paySetBean.getTwChannelSdkId();
		Intent loginIntent = new Intent(context, LoginActivity.class);
		context.startActivity(loginIntent);
	}

	/**
	 * Runs on a new thread because it makes a network call. It sends the vivo session and uid
	 * together with the app's configuration to the login server, then posts exactly one
	 * LOGIN_EVENT whatever the outcome.
	 */
	private void doSendLoginMsg(String sessionId, String id,String userName){
		new Thread(){
			public void run() {
				Looper.prepare();
				LoginResultBean loginResultBean = new LoginResultBean();
				loginResultBean.channelId = paySetBean.getTwChannelSdkId();
				try{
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
					String resultString = dataNet.sendLoginMsg(context, jsonObject);
					// The response is decrypted before use. A null or empty result after
					// decryption counts as failure, with code 04.
					resultString = EncryptionTools.decrypt(resultString);
					if(resultString!= null &&!resultString.equals(""))
					{
						JSONObject responseJson = new JSONObject(resultString);
						// Only resultCode 0000 counts as success. On success the server's
						// sessionCheckId, not the vivo token, is returned as sessionId.
						if(responseJson.getString("resultCode").equals("0000"))
						{
							loginResultBean.code = "01";
							loginResultBean.sessionId = responseJson.getString("sessionCheckId");
							// Stored in the shared field so that later pay and activation requests
							// can send it.
							userId = responseJson.getString("userId");
							loginResultBean.userId = userId;
							loginResultBean.userName = userName;
							loginResultBean.channelId = paySetBean.getTwChannelSdkId();
						}else
						{
							loginResultBean.code = "04";
						}
					}else
					{
						loginResultBean.code = "04";
					}
				}catch (Exception e) {
					loginResultBean.code = "04";
					e.printStackTrace();
					
				}
				Message message = new Message();
				message.what = PayTool.LOGIN_EVENT;
				message.obj = Tools.ToJson(loginResultBean);
				handler.sendMessage(message);
			};

		}.start();
	}

	private void payVivo(Intent data) { 
		doBuyInfo(data);
	}

	/**
	 * Asks the server to create the order. On success it hands off to the vivo payment screen, and
	 * the final result then comes from onVivoPayResultListener, not from this method.
	 */
	private void doBuyInfo(final Intent data){
		// Read on the calling thread so that the listener and the worker see the same order
		// number.
		orderSerial = data.getStringExtra(PayKey.OrderSerial);
		final String goodId=data.getStringExtra(PayKey.GoodId);//商品ID
		new Thread(){
			public void run() {
				Looper.prepare();
				
				PayResultBean payResultBean = new PayResultBean();
				payResultBean.channelId = paySetBean.getTwChannelSdkId();
				payResultBean.userId = userId;
				payResultBean.orderId = orderSerial;
				try{
					JSONObject jsonObject = new JSONObject();
					
					jsonObject.put("appId", paySetBean.getTwAppId());
					jsonObject.put("goodId", goodId);
					jsonObject.put("orderCode", orderSerial);
					jsonObject.put("userId", userId);
					jsonObject.put("channelId",paySetBean.getTwChannelSdkId());
					jsonObject.put("sdkId", paySetBean.getTwAppServerId());
					jsonObject.put("appGoodVersion", paySetBean.getTwGoodsVersion());
					jsonObject.put("sdkVersion", paySetBean.getTwAppSdkVersion());
					
					HttpDataNet dataNet = new HttpDataNet();
					String resultString = dataNet.getOrderMsg(context, jsonObject);
					resultString = EncryptionTools.decrypt(resultString);
					if(resultString!= null &&!resultString.equals(""))
					{
						System.out.println(resultString);
						JSONObject responseJson = new JSONObject(resultString);
						if(responseJson.getString("resultCode").equals("0000"))
						{
							// The order details come as a JSON string nested inside the result
							// field, so they are parsed a second time.
							JSONObject orderJsonObject = new JSONObject(responseJson.getString("result"));
							String productName = orderJsonObject.getString("goodName");
							// goodMoney comes as a string and is parsed to a double. For example,
							// 6.00 becomes 6.0, and text that is not a number throws and reports
							// 04.
							double price = Double.parseDouble(orderJsonObject.getString("goodMoney"));
							String productDes = orderJsonObject.getString("goodDetail");
							String vivoSignature = orderJsonObject.getString("vivoSignature");
							String vivoOrder = orderJsonObject.getString("vivoOrder");
							
							// Success posts nothing here, because the payment listener will post
							// PAY_EVENT.
							sdkVivoPay(productName, productDes, price,vivoOrder,vivoSignature);
						}else
						{
							payResultBean.code = "04";
							handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
						}
					}else
					{
						payResultBean.code = "04";
						handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
					}
				}catch (Exception e) {
					payResultBean.code = "04";
					handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
					e.printStackTrace();
				}
			};

		}.start();
	}
	
	/**
	 * Packs the server-signed order number and signature with product details, the package name
	 * and the userId into a Bundle under payment_params, then starts the vivo PaymentActivity.
	 */
	private void sdkVivoPay(String productName,String productDes,final Double price,final String vivoOrder,final String vivoSignature){

		String packageName = context.getPackageName();
		Bundle paymentParams = new Bundle();
		paymentParams.putString("transNo", vivoOrder);
		paymentParams.putString("signature", vivoSignature);
		paymentParams.putString("package", packageName);
		paymentParams.putString("useMode", "00");
		paymentParams.putString("productName", productName);
		paymentParams.putString("productDes", productDes);
		paymentParams.putDouble("price", price);
		paymentParams.putString("userId", userId);
		Intent paymentIntent = new Intent(context, PaymentActivity.class);
		paymentIntent.putExtra("payment_params", paymentParams);
		context.startActivity(paymentIntent);
	}
	
	/**
	 * Reports LOGOUT_EVENT with code 01 at once; no vivo SDK call is made.
	 */
	private void logoutVivo() {
		InitResultBean twResultBean = new InitResultBean();
		twResultBean.code = "01";
		callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(twResultBean));
	}
	
	@Override
	public void onSdkNewIntent(Intent data) {
		
	}

	/**
	 * Passes the server's raw response string through the handler as ACTIVATE_EVENT without
	 * decrypting or parsing it.
	 */
	private void activateCode(final Intent data){
		new Thread(){
			public void run(){
				HttpDataNet dataNet = new HttpDataNet();
				String resultString = dataNet.activateCode(context, data,paySetBean.getTwAppId(),"1",userId);
				handler.sendMessage(handler.obtainMessage(PayTool.ACTIVATE_EVENT, resultString));
			}
		}.start();
	}

	@Override
	public void logoutAccount(Context context, TWCallback callback) {
		this.context = context;
		setPaySetBean(context, null);
		logoutAccountCallBack(callback,"02");
		
		
	}
	private void logoutAccountCallBack(TWCallback callback,String code) {
		InitResultBean twResultBean = new InitResultBean();
		twResultBean.code = code;
		callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(twResultBean));
	}
	
}
