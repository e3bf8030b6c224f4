/*
 * Adapts the Matrix game-center SDK to the PayInterFace contract. Each entry method refreshes the
 * shared context and callback and makes sure the configuration bean is loaded. It then either
 * launches a ContainerActivity through Matrix.invokeActivity or answers at once with a coded JSON
 * bean. Login runs in two stages: the SDK login yields an access token, and a worker thread sends
 * it to the server to get userId, the SDK user id and userName. Payment reads those static login
 * values, fetches the goods price and name from the server on a worker thread, then opens the SDK
 * pay screen.
 */
package com.tw.FenreVex.Sdk360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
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

public class PayTool360 implements PayInterFace {
	/**
	 * Written only by doSendLoginMsg on a successful server reply and read by the order request,
	 * the pay screen and the pay result, so it stays null until the first such login succeeds.
	 */
	private static String userId;//userId
	private static String userId360;//userId360
	private static String userName;//userName
	/**
	 * Static, set by initSdk and read by every intent builder for screen_orientation, so the value
	 * from the last initSdk applies to all instances.
	 */
	private static boolean isLandScape;//屏幕方向
	/**
	 * Set by mLoginCallback before the server login starts, and later copied into the pay screen's
	 * bundle.
	 */
	private static String accessToken;//360登录access_token
	private Context context;//上下文
	/**
	 * Kept between doBuyInfo and mPayCallback so the pay result can report which order it belongs
	 * to.
	 */
	private String orderSerial;//订单号
	private TWCallback callback;//回调类 
	private PaySetBean paySetBean;
	/**
	 * These three fields hold JSON built on worker threads; sendEmptyMessage carries no payload,
	 * so the handler reads whichever field matches the event when the message runs.
	 */
	private String loginResult;//登录结果
	private String payResult;//支付回调
	private String activateResult;//激活码返回结果
	/**
	 * Delivers worker-thread results to callback, choosing the result field by msg.what; any other
	 * what value is ignored.
	 */
	private Handler handler = new Handler() {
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
            }
        }
    };
	@Override
	public void initSdk(Activity context,TWPaySettings twPaySetbean,
			boolean isLandScape, TWCallback callback) {
		PayTool360.isLandScape = isLandScape;
		this.context = context;
		this.callback = callback;
		// Must come before init360Sdk, which reads the channel id from paySetBean.
		setPaySetBean(context,twPaySetbean);
		init360Sdk();
	}
	/* (non-Javadoc)   
	* Title: init360Sdk
	* Description:初始化360Sdk 
	*/
	private void init360Sdk() {
		// Matrix.init takes an Activity, so the context stored here is cast back; the init result
		// is reported right away as "01" with the channel id, without waiting on the SDK.
		Matrix.init((Activity)context);
		InitResultBean bean = new InitResultBean();
		bean.code = "01";
		bean.channelId = paySetBean.getTwChannelSdkId();
		callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(bean));
	}
	/* (non-Javadoc)   
	* Title: setPaySetBean
	* Description:设置配置信息 
	* @param twPaySetbean
	*/
	public void setPaySetBean(Context context,TWPaySettings twPaySetbean) {
		// The bean is loaded from assets only the first time; later calls, even ones passing
		// settings, leave it as is. For example, if loginSdk loaded the file first, a later
		// initSdk with its own appId keeps the file's appId.
		if (paySetBean==null) {
			paySetBean = Tools.getFromAssets(context,"twonlinepay.xml");
			if (twPaySetbean!=null) {
				paySetBean.setTwAppId(twPaySetbean.getAppId());
				paySetBean.setTwAppKey(twPaySetbean.getAppKey());
			}
		}
	}
	@Override
	public void loginSdk(Context context, TWCallback callback) {
		// Each entry point resets context and callback because the async results later use
		// whichever pair was set last.
		this.context = context;
		this.callback = callback;
		// Passing null only makes sure a bean exists; it never overrides the app id or key.
		setPaySetBean(context,null);
		doSdkLogin();
	}

	@Override
	public void sdkPay(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context,null);
		doBuyInfo(intent);
	}

	@Override
	public void logoutSdk(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context,null);
		doSdkQuit();
	}

	@Override
	public boolean isSendUserMsgExist() {
		return false;
	}

	@Override
	public void sendUserMsg(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context,null);
		// With no such feature here, the request is answered at once with code "03".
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
		setPaySetBean(context,null);
		 InitResultBean bean = new InitResultBean();
		 bean.code = "03";
		 callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(bean));
	}

	@Override
	public boolean isBbsExist() {
		// The only capability flag here answering true; showBbs is also the only optional feature
		// that opens an SDK screen, while the others answer "03" at once.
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
		setPaySetBean(context,null);
		doSdkBBS();
	}

	@Override
	public boolean isSuspendExist() {
		return false;
	}

	@Override
	public void showSuspend(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context,null);
		InitResultBean bean = new InitResultBean();
		bean.code = "03";
		callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(bean));
	}

	@Override
	public void onSdkResume() {
		
	}

	@Override
	public void onSdkNewIntent(Intent intent) {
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
	public boolean isPauseGame() {
		
		return false;
	}

	@Override
	public void pauseGame(Context context, TWCallback callbackPause, TWCallback callbackResume) {
		this.context = context;
		setPaySetBean(context,null);
		InitResultBean bean = new InitResultBean();
		bean.code = "03";
		// Both callbacks receive the same PAUSE_EVENT answer, the resume callback included.
		callbackPause.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(bean));
		callbackResume.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(bean));
	}
	@Override
	public boolean isChannelLogoExist() {
		return false;
	}
//--------------------------SDK登陆接口-----------------------------------------------------------------------------------------------------------------
    protected void doSdkLogin() {
            // The login screen is opened with a transparent background, and mLoginCallback
            // receives its JSON result.
            Matrix.invokeActivity(context, getLoginIntent(isLandScape, true), mLoginCallback);
    }
    private Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putInt("function_code", 257);
        Intent intent =new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
 
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
        	LoginResultBean bean = new LoginResultBean();
            if(!TextUtils.isEmpty(data)){
                try {
                    // Only errno 0 with a data object goes on to the server login; any other
                    // errno, or a JSON error, is reported as code "03", as an empty result is.
                    JSONObject json = new JSONObject(data);
                    int errCode = json.getInt("errno");
                    switch (errCode) {
                    case 0:
                        JSONObject dataJson = json.getJSONObject("data");
                        if (dataJson != null) {
                            // The token goes into the static field because the pay screen needs it
                            // later, then it is sent to the server to finish the login.
                            accessToken = dataJson.getString("access_token");
                            doSendLoginMsg(context, accessToken);
                        }
                        break;
                    default:
                        bean.code = "03";
                        callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(bean));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    bean.code = "03";
                    callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(bean));
                }
            }else{
            	bean.code = "03";
            	callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(bean));
            }
        }
    };
	/**
	 * Second login stage: posts the app settings, the device IMEI and the SDK access token (as
	 * sessionId) to the server on a new thread, decrypts the reply and, for resultCode "0000",
	 * fills the static user fields and a bean with code "01".
	 */
	private void doSendLoginMsg(final Context context, final String code) {
		new Thread(){

			@Override
			public void run() {
				try {
					JSONObject loginJson = new JSONObject();
		        	loginJson.put("appId", paySetBean.getTwAppId());
		        	loginJson.put("appKey", paySetBean.getTwAppKey());
		        	loginJson.put("appVersionCode", paySetBean.getTwChannelSdkVersion());
		        	loginJson.put("channelId", paySetBean.getTwChannelSdkId());
		        	loginJson.put("uid", "");
		        	loginJson.put("imei",MoblieSignTools.getMoblieImei(context));
		        	loginJson.put("sdkVersion", paySetBean.getTwAppSdkVersion());
		        	loginJson.put("sessionId", code);
		        	loginJson.put("sdkId", paySetBean.getTwAppServerId());
		        	HttpDataNet dataNet = new HttpDataNet();
		        	String response = null;
		        	response = dataNet.sendLoginMsg(context, loginJson);
		        	response = EncryptionTools.decrypt(response);
		        	LoginResultBean bean = new LoginResultBean();
		        	// An empty reply, or any resultCode other than "0000", ends as code "04" with
		        	// no user fields set.
		        	if (response!=null && !response.equals("")) {
		        		JSONObject json =new JSONObject(response);
		            	if (json.getString("resultCode").equals("0000")) {
		            		userId = json.getString("userId");
		            		// resultContent is a JSON string nested in the reply; it supplies the
		            		// SDK user id here and the display name below.
		            		userId360 = new JSONObject(json.getString("resultContent")).getString("id");
		            		// The server's sessionCheckId, not the SDK access token, becomes the
		            		// session id reported to the game.
		            		String sessionId = json.getString("sessionCheckId");
		            		JSONObject contentJson = new JSONObject(json.getString("resultContent"));
		            		bean.code = "01";
		            		bean.channelId = paySetBean.getTwChannelSdkId();
		            		bean.sessionId = sessionId;
		            		bean.userId = userId;
		            		userName = contentJson.getString("name");
		            		bean.userName = userName;
		            	}else {
		            		bean.code = "04";
		            	}
					}else {
						bean.code = "04";
					}
		        	// The result is handed to the main thread through the handler because this
		        	// runs on a worker thread; a JSON or network exception is reported the same way
		        	// as code "04".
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
			
		}.start();
	}
	//--------------------------SDK支付接口-----------------------------------------------------------------------------------------------------------------
    protected void doSdkPay(QihooPayInfo pay) {
            Matrix.invokeActivity(context, getPayIntent(pay), mPayCallback);
    }
    /**
     * Reads the order number and goods id from the intent and asks the server for the goods price
     * and name on a worker thread. Only resultCode "0000" leads to the pay screen; an empty reply,
     * another result code or any exception reports code "04" through the handler.
     */
    private void doBuyInfo(Intent intent) {
    	// Stored in the field so mPayCallback can put it in the result.
    	orderSerial = intent.getStringExtra(PayKey.OrderSerial);
    	final String goodId = intent.getStringExtra(PayKey.GoodId);
		new Thread(){
			@Override
			public void run() {
				try {
					JSONObject orderJson = new JSONObject();
					orderJson.put("appId", paySetBean.getTwAppId());
					orderJson.put("goodId", goodId);
					orderJson.put("orderCode", orderSerial);
					// The userId from the last successful server login.
					orderJson.put("userId", userId);
					orderJson.put("channelId", paySetBean.getTwChannelSdkId());
					orderJson.put("sdkId", paySetBean.getTwAppServerId());
					orderJson.put("appGoodVersion", paySetBean.getTwGoodsVersion());
					orderJson.put("sdkVersion", paySetBean.getTwAppSdkVersion());
					HttpDataNet dataNet = new HttpDataNet();
					String response = dataNet.getOrderMsg(context, orderJson);
					if (response!=null && !response.equals("")) {
						response = EncryptionTools.decrypt(response);
						System.out.println(response);
						JSONObject json = new JSONObject(response);
						if (json.getString("resultCode").equals("0000")) {
							JSONObject jsonObject = new JSONObject(json.getString("result"));
							// goodMoney is in yuan, the 360 SDK expects fen
							String moneyAmount = String.valueOf((int) Math.round(Double.parseDouble(jsonObject.getString("goodMoney")) * 100));
							String productName =  jsonObject.getString("goodName");
							 QihooPayInfo pay = new QihooPayInfo();
						        // Token, user ids and user name all come from the two login
						        // stages.
						        pay.setAccessToken(accessToken);						       
						        pay.setAppName(getAppName());
						        pay.setAppOrderId(orderSerial);
						        pay.setAppUserId(userId);
						        pay.setAppUserName(userName);
						        pay.setMoneyAmount(moneyAmount);
						        pay.setExchangeRate("1");
						        pay.setNotifyUri(paySetBean.getNotifyUrl());
						        pay.setProductId(goodId);
						        pay.setProductName(productName);
						        pay.setQihooUserId(userId360);
						        doSdkPay(pay);
						}else {
							PayResultBean bean = new PayResultBean();
							bean.code = "04";
							payResult = Tools.ToJson(bean);
							handler.sendEmptyMessage(PayTool.PAY_EVENT);
						}
					}else {
						PayResultBean bean = new PayResultBean();
						bean.code = "04";
						payResult = Tools.ToJson(bean);
	            		handler.sendEmptyMessage(PayTool.PAY_EVENT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					PayResultBean bean = new PayResultBean();
					bean.code = "04";
					payResult = Tools.ToJson(bean);
            		handler.sendEmptyMessage(PayTool.PAY_EVENT);
				}
			}
			
		}.start();
	}

	/**
	 * Returns the label of the current package, or an empty string when the package cannot be
	 * found.
	 */
	private String getAppName() {
		String appName = "";
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			appName = (String)applicationInfo.loadLabel(packageManager);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	/**
	 * Copies the pay info into the bundle keys the SDK screen reads; orientation comes from the
	 * static flag, not from the pay info.
	 */
	protected Intent getPayIntent(QihooPayInfo pay) {
		 Bundle bundle = new Bundle();
	     bundle.putBoolean("screen_orientation", isLandScape);
		 bundle.putBoolean("login_bg_transparent", true);
		 bundle.putInt("function_code", 1025);
         bundle.putString("access_token", pay.getAccessToken());
         bundle.putString("qihoo_user_id", pay.getQihooUserId());
         bundle.putString("amount", pay.getMoneyAmount());
         bundle.putString("rate", pay.getExchangeRate());
         bundle.putString("product_name", pay.getProductName());
         bundle.putString("product_id", pay.getProductId());
         bundle.putString("notify_uri", pay.getNotifyUri());
         bundle.putString("app_name", pay.getAppName());
         bundle.putString("app_user_name", pay.getAppUserName());
         // Both extension fields carry the current value of Tools.getDate().
         bundle.putString("app_ext_1", Tools.getDate());
         bundle.putString("app_ext_2", Tools.getDate());
         System.out.println(Tools.getDate());
         bundle.putString("app_user_id", pay.getAppUserId());
         bundle.putString("app_order_id", pay.getAppOrderId());
 		Intent intent =new Intent(context, ContainerActivity.class);
 		intent.putExtras(bundle);
         return intent;
    }

	/**
	 * Maps error_code 0 to "01" with channel, order and user filled in, -1 to "05", and 1, any
	 * other code or malformed JSON to "04". The result goes straight to callback, not through the
	 * handler.
	 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
        	System.out.println("payresult："+data);
        	PayResultBean bean = new PayResultBean();
            try {
                JSONObject json = new JSONObject(data);
                int errorCode = json.getInt("error_code");
                System.out.println(errorCode);
                switch(errorCode){
                case 0:
                	bean.code = "01";
                	bean.channelId = paySetBean.getTwChannelSdkId();
                	bean.orderId = orderSerial;
                	bean.userId = userId;
                	break;
                case 1:
                	bean.code = "04";
                	break;
                case -1:
                	bean.code = "05";
                	break;
                default:
                	bean.code = "04";
                }
            } catch (JSONException e) {
            	bean.code = "04";
                e.printStackTrace();
            }
            callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(bean));
        }
	};
	
	protected QihooPayInfo getQihooPayInfo(String accessToken) {
        QihooPayInfo qihooPayInfo = new QihooPayInfo();
        qihooPayInfo.setAccessToken(accessToken);
        return null;
    }
	 
	//--------------------------SDK退出接口-----------------------------------------------------------------------------------------------------------------
	protected void doSdkQuit() {
        // The quit dialog's choice arrives in mQuitCallback.
        Matrix.invokeActivity(context, getQuitIntent(isLandScape), mQuitCallback);
	}
	private Intent getQuitIntent(boolean screenOrientation) {
	    Bundle bundle = new Bundle();
	    bundle.putBoolean("screen_orientation", screenOrientation);
	    bundle.putInt("function_code", 2050);
	    Intent intent =new Intent(context, ContainerActivity.class);
	    intent.putExtras(bundle);
	    return intent;
	}
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
	     @Override
	     public void onFinished(String data) {
	    	 try {
	    		  JSONObject json = new JSONObject(data);
	              // A missing which becomes -1 and so takes the default branch.
	              int which = json.optInt("which", -1);
	              String label = json.optString("label");
	              InitResultBean bean = new InitResultBean(); 
	              // which 0 gives "03", 1 gives "02", and 2 or anything else gives "01".
	              switch (which) {
	              case 0:
	            	  bean.code = "03";
	            	  break;
	              case 1:
	            	  bean.code = "02";
	            	  break;
	              case 2:
	            	  bean.code = "01";
	            	  break;
	              default:
	            	  bean.code = "01";
	            	  break;
	              }
	              callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(bean));
			} catch (Exception e) {
				e.printStackTrace();
			} 
	     }
	 };
	//--------------------------SDK论坛接口-----------------------------------------------------------------------------------------------------------------
	protected void doSdkBBS() {
		// The forum screen's result is ignored; code "01" is reported right after the launch call,
		// not when the screen closes.
		Matrix.invokeActivity(context, getBBSIntent(isLandScape), new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {}
		});
		InitResultBean bean = new InitResultBean();
		bean.code = "01";
		callback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(bean));
	}
	private Intent getBBSIntent(boolean screenOrientation) {
	    Bundle bundle = new Bundle();
	    bundle.putBoolean("screen_orientation", screenOrientation);
	    bundle.putInt("function_code", 2049);
	    Intent intent =new Intent(context, ContainerActivity.class);
	    intent.putExtras(bundle);
	    return intent;
	}
	/* (non-Javadoc)   
	* Title: activateCode
	* Description: 激活码接口
	* @param context
	* @param intent
	* @param callback   
	*/
	@Override
	public void activateCode(Context context, Intent intent, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		activateCode(intent);
	}
	/**
	 * 激活码执行接口
	 * @param intent
	 */
	private void activateCode(final Intent intent) {
		new Thread() {
			
			public void run() {
				HttpDataNet netService = new HttpDataNet();
				// Sends the userId of the last server login, which is null if none has succeeded.
				activateResult = netService.activateCode(context, intent,paySetBean.getTwAppId(),paySetBean.getTwAppServerId(), userId);
				handler.sendEmptyMessage(PayTool.ACTIVATE_EVENT);
			};
		}.start();
	}

	@Override
	public void logoutAccount(Context context, TWCallback callback) {
		this.context = context;
		setPaySetBean(context, null);
		// Answered at once with code "02"; this callback is passed along, not stored in the field.
		logoutAccountCallBack(callback,"02");
	}
	/**
	 * 回调注销账户事件
	 * @param callback
	 * @param code
	 */
	private void logoutAccountCallBack(TWCallback callback,String code) {
		InitResultBean bean = new InitResultBean();
		bean.code = code;
		callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(bean));
	}
}
