/*
 * Adapts the MiCommplatform game SDK to the PayInterFace contract. Each public entry point stores
 * the latest context and callback and loads the shared PaySetBean once, then either answers at
 * once with a fixed code or starts an SDK or server round trip. Login runs SDK login, then posts
 * the session to the server on a worker thread. Payment needs role data stored earlier by
 * sendUserMsg, asks the server for the price, then opens the SDK payment. Worker threads and
 * listeners write result JSON into a field and signal the handler, which passes it to the callback
 * under the matching event id.
 */
package com.tw.FenreVex.SdkXiaomi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import org.json.JSONObject;

/**
 * 小米支付工具类
 */
public class PayToolXiaomi implements PayInterFace {

	/**
	 * Most public entry points replace this field, so a result delivered later by the handler goes
	 * to whichever callback was stored last, not necessarily the one that started the request.
	 */
	private TWCallback callback;
	private Context context;
	/**
	 * Worker threads or SDK listeners write these result JSON strings just before sending the
	 * matching message. The handler reads them when it runs, so a second result of the same kind
	 * written before then replaces the first.
	 */
	private String loginResult, payResult, activateResult;
	private PaySetBean paySetBean;
	/**
	 * Taken from the pay intent in doBuyInfo and read later by its worker thread.
	 */
	private String orderSerial;
	/**
	 * Server-side user id taken from a successful login reply. It stays null until then and is
	 * sent with price requests and activation codes.
	 */
	private String userId;
	/**
	 * Null until sendUserMsg parses role data; payment is refused with a toast while it is null.
	 */
	private GameRoleBean gameRoleBean;
	private boolean isLandScape;
	/**
	 * Moves results from worker threads to the thread that owns this Handler before calling the
	 * callback. Each message id picks which stored result field is sent, and unknown ids are
	 * ignored.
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
			default:
				break;
			}
		};
	};

	/**
	 * Only this entry point passes settings to setPaySetBean. Because the bean is loaded once, the
	 * app id and key override applies only if this is the call that first loads it.
	 */
	@Override
    public void initSdk(Activity activity, TWPaySettings twPaySettings, boolean isLandScape, TWCallback callback) {
    	this.isLandScape = isLandScape;
    	this.context = activity;
    	this.callback = callback;
    	setPaySetBean(activity, twPaySettings);
    	// initMiSdk reads isLandScape and callback, so both are set before it runs.
    	initMiSdk(activity);
    }

    @Override
    public void loginSdk(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        loginMi();
    }

    @Override
    public void sdkPay(Context context, Intent intent, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        miPay(intent);
    }

    /**
     * Reports code "01" at once without calling the SDK.
     */
    @Override
    public void logoutSdk(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "01";
        callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(initResultBean));
    }

    /**
     * No channel logo, forum, floating menu, user center or pause screen is offered, so these
     * checks return false and the matching show methods here answer with code "03".
     */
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
    public boolean isPauseGame() {
        return false;
    }

    /**
     * Dispatches to the private overload that takes only the intent and stores the role data that
     * payment needs.
     */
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
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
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
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(initResultBean));
    }

    /**
     * Both callbacks get the same code "03" message immediately, and the stored callback field is
     * left unchanged.
     */
    @Override
    public void pauseGame(Context context, TWCallback pauseGameCallback, TWCallback returnGameCallback) {
        this.context = context;
        setPaySetBean(context, null);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        pauseGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
        returnGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
    }

    /**
     * Returns true because sendUserMsg stores the role data that miPay requires.
     */
    @Override
    public boolean isSendUserMsgExist() {
        return true;
    }

    @Override
    public void activateCode(Context context, Intent intent, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        activateCode(intent);
    }

    /**
     * The lifecycle hooks do nothing for this channel.
     */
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
     * Answers with code "02" through the given callback and leaves the stored callback field
     * unchanged.
     */
    @Override
    public void logoutAccount(Context context, TWCallback callback) {
        this.context = context;
        setPaySetBean(context, null);
        logoutAccountCallBack(callback, "02");
    }

    /**
     * Loads settings from the twonlinepay.xml asset only when no bean is held yet, and later
     * calls, even with non-null settings, leave it as is. The app id and key from twPaySettings
     * are applied only at that first load.
     */
    public void setPaySetBean(Context context, TWPaySettings twPaySettings) {
        if (paySetBean == null) {
            paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");
            if (twPaySettings != null) {
                paySetBean.setTwAppId(twPaySettings.getAppId());
                paySetBean.setTwAppKey(twPaySettings.getAppKey());
            }
        }
    }

    private void initMiSdk(Activity context) {
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(paySetBean.getAppid()); // 应用账号
		appInfo.setAppKey(paySetBean.getAppkey()); // 应用key
		// isLandScape comes from initSdk and picks the SDK screen orientation.
		if(isLandScape){
			appInfo.setOrientation(ScreenOrientation.horizontal);
		}else{
			appInfo.setOrientation(ScreenOrientation.vertical);	
		}
		MiCommplatform.Init(context, appInfo);
		// Reports code "01" with the channel id as soon as Init returns, without waiting for any
		// SDK result.
		InitResultBean initResultBean = new InitResultBean();
		initResultBean.code = "01";
        initResultBean.channelId = paySetBean.getTwChannelSdkId();
        callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(initResultBean));
    }

    private void loginMi() {
        // context is cast to Activity, so loginSdk needs an Activity context or the cast throws.
        MiCommplatform.getInstance().miLogin((Activity) context, new OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
				LoginResultBean loginResultBean = new LoginResultBean();
                loginResultBean.channelId = paySetBean.getTwChannelSdkId();
				// Code 0 moves on to server verification and -18006 maps to "03". Every other
				// value, including -102 and -12, maps to "04", which goes straight to the
				// callback.
				switch (code) {
				case 0:// 登录成功
					long id = accountInfo.getUid(); // 用户id
					String sessionId = accountInfo.getSessionId();
					String userName = accountInfo.getNikename();// 用户名
					// A nickname equal to this fixed string is replaced by the numeric uid, so uid
					// 12345 gives the userName "12345".
					if(userName.equals("默认账号")){
						userName = id+"";
					}
					// Success is not reported here; doSendLoginMsg reports it once the server
					// accepts the session.
					doSendLoginMsg(sessionId, id+"", userName);
					break;
				case -102:
					loginResultBean.code = "04";
                    callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean));
					break;
				case -12:
					loginResultBean.code = "04";
                    callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean));
					break;
				case -18006:
					loginResultBean.code = "03";
                    callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean));
					break;
				default:
					loginResultBean.code = "04";
                    callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean));
					break;
				}
			}
		});
	}
    
    /**
     * 发送登录信息到SDK服务器
     */
    private void doSendLoginMsg(final String sessionId, final String id, final String userName){
    	// Runs off the calling thread because it makes a network call. Any exception, including a
    	// JSON field that is missing, is reported as "04".
    	new Thread(){
			@Override
			public void run() {
				try {
					JSONObject jsonReq = new JSONObject();
	    			jsonReq.put("appId", paySetBean.getTwAppId());
	    			jsonReq.put("appKey", paySetBean.getTwAppKey());
	    			jsonReq.put("appVersionCode", paySetBean.getTwChannelSdkVersion());
	    			jsonReq.put("channelId", paySetBean.getTwChannelSdkId());
	    			jsonReq.put("uid", id);
	    			jsonReq.put("imei", MoblieSignTools.getMoblieImei(context));
	    			jsonReq.put("sdkVersion", paySetBean.getTwAppSdkVersion());
	    			jsonReq.put("sessionId", sessionId);
	    			jsonReq.put("sdkId", paySetBean.getTwAppServerId());
	    			
	    			HttpDataNet httpDataNet = new HttpDataNet();
	    			String serverResponse = httpDataNet.sendLoginMsg(context,jsonReq);
					// The reply is decrypted before the empty check, so the check applies to the
					// decrypted text.
					serverResponse = EncryptionTools.decrypt(serverResponse);
					LoginResultBean loginResultBean = new LoginResultBean();
	    			if (serverResponse != null && !serverResponse.equals("")) {
	    				JSONObject jsonObject = new JSONObject(serverResponse);
						// Only resultCode "0000" yields "01". The server's sessionCheckId replaces
						// the SDK session id, and userId is kept in the field for later payment
						// and activation calls.
						if (jsonObject.getString("resultCode").equals("0000")) {
							loginResultBean.code = "01";
                            loginResultBean.sessionId = jsonObject.getString("sessionCheckId");
                            userId = jsonObject.getString("userId");
                            loginResultBean.userId = userId;
                            loginResultBean.userName = userName;
                            loginResultBean.channelId = paySetBean.getTwChannelSdkId();
						}else {
							loginResultBean.code = "04";
						}
					} else {
						loginResultBean.code = "04";
					}
	    			// The result goes through the handler rather than calling the callback from
	    			// this worker thread.
	    			loginResult = Tools.ToJson(loginResultBean);
	    			handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
				} catch (Exception e) {
					e.printStackTrace();
					LoginResultBean loginResultBean = new LoginResultBean();
					loginResultBean.code = "04";
					loginResult = Tools.ToJson(loginResultBean);
					handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
				}
			}
    	}.start();
    }
    
    /**
     * Without an earlier sendUserMsg the request ends with a toast and no callback answer.
     */
    private void miPay(Intent intent){
		if (gameRoleBean == null) {
			Tools.showToast(context,"请先提交游戏角色信息");
		} else {
			doBuyInfo(intent);
		}
	}
    
    /**
	 * 发送交易信息到SDK服务器
	 */
	private void doBuyInfo(Intent intent) {
		orderSerial = intent.getStringExtra(PayKey.OrderSerial);
        final String goodId = intent.getStringExtra(PayKey.GoodId);
		// Asks the server for the price of goodId. A resultCode other than "0000", an empty reply or
		// any exception sends "04".
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject jsonReq = new JSONObject();
					jsonReq.put("appId", paySetBean.getTwAppId());
					jsonReq.put("goodId", goodId);
					jsonReq.put("orderCode", orderSerial);
					jsonReq.put("userId", userId);
                    jsonReq.put("channelId", paySetBean.getTwChannelSdkId());
					jsonReq.put("sdkId", paySetBean.getTwAppServerId());
					jsonReq.put("appGoodVersion", paySetBean.getTwGoodsVersion());
					jsonReq.put("sdkVersion", paySetBean.getTwAppSdkVersion());
					
					HttpDataNet httpDataNet = new HttpDataNet();
					String serverResponse = httpDataNet.getOrderMsg(context,jsonReq);
					if (serverResponse != null && !serverResponse.equals("")) {
						// Unlike the login path, the empty check here runs before decrypting.
						serverResponse = EncryptionTools.decrypt(serverResponse);
						System.out.println(serverResponse);
						JSONObject jsonObject = new JSONObject(serverResponse);
						if (jsonObject.getString("resultCode").equals("0000")) {
							// result is a JSON string nested inside the reply, so it is parsed a
							// second time. If goodMoney cannot be read as an int, the exception
							// path sends "04".
							JSONObject result = new JSONObject(jsonObject.getString("result"));
							int goodMoney = result.getInt("goodMoney");
							// The SDK payment is started from this worker thread, and its listener
							// sends the outcome through the handler.
							miPay(orderSerial, goodMoney);
						} else {
							PayResultBean payResultBean = new PayResultBean();
							payResultBean.code = "04";
							payResult = Tools.ToJson(payResultBean);
							handler.sendEmptyMessage(PayTool.PAY_EVENT);
						}
					} else {
						PayResultBean payResultBean = new PayResultBean();
						payResultBean.code = "04";
						payResult = Tools.ToJson(payResultBean);
						handler.sendEmptyMessage(PayTool.PAY_EVENT);
					}
				} catch (Exception e) {
					PayResultBean payResultBean = new PayResultBean();
					payResultBean.code = "04";
					payResult = Tools.ToJson(payResultBean);
					handler.sendEmptyMessage(PayTool.PAY_EVENT);
					e.printStackTrace();
				}
			}
		}.start();
	}
    
    /**
     * money goes to setMiBi unchanged, so a goodMoney of 6 from the server is passed as 6. The
     * order serial serves as both the order id and the user info sent with the payment.
     */
    private void miPay(final String orderSerial, int money){
    	final MiBuyInfoOnline buyInfo = new MiBuyInfoOnline();
		buyInfo.setCpOrderId(orderSerial);
		buyInfo.setCpUserInfo(orderSerial);
		buyInfo.setMiBi(money);
		// The role fields come from the GameRoleBean stored by sendUserMsg; miPay(Intent) has
		// already checked that it is not null.
		Bundle roleBundle = new Bundle();
		roleBundle.putString("balance", gameRoleBean.getBalance());
		roleBundle.putString("vip",gameRoleBean.getVipLevel());
		roleBundle.putString("lv", gameRoleBean.getRoleLevel());
		roleBundle.putString("partyName", gameRoleBean.getPartyName());
		roleBundle.putString("roleName", gameRoleBean.getRoleName());
		roleBundle.putString("roleId", gameRoleBean.getRoleId());
		roleBundle.putString("serverName", gameRoleBean.getServerName());
    	MiCommplatform.getInstance().miUniPayOnline((Activity)context, buyInfo, roleBundle, new OnPayProcessListener() {
			@Override
			public void finishPayProcess(int code) {
				final PayResultBean payResultBean = new PayResultBean();
				// 0 maps to "01" and carries the channel, user and order ids. -18003, -18004 and
				// -18006 map to "02", "05" and "06", and any other code maps to "04".
				switch (code) {
				case 0:
					System.out.println("购买成功");
					payResultBean.code = "01";	
					payResultBean.channelId = paySetBean.getTwChannelSdkId();
					payResultBean.userId = userId;
					payResultBean.orderId = orderSerial;
					break;
				case -18003:
					System.out.println("购买失败");
					payResultBean.code = "02";	
					break;
				case -18004:
					System.out.println("取消购买");
					payResultBean.code = "05";	
					break;
				case -18006:
					System.out.println("操作正在进行中");
					payResultBean.code = "06";	
					break;
				default:
					payResultBean.code = "04";	
					break;
				}
				payResult = Tools.ToJson(payResultBean);
				handler.sendEmptyMessage(PayTool.PAY_EVENT);
			}
		});
    }
    
    /**
     * Any exception while building GameRoleBean gives code "03" and keeps the earlier role data,
     * since the field is assigned only after construction succeeds. Success gives "01".
     */
    private void sendUserMsg(Intent intent) {
        InitResultBean initResultBean = new InitResultBean();
        try {
        	this.gameRoleBean = new GameRoleBean(intent);
            initResultBean.code = "01";
        }catch (Exception e){
        	initResultBean.code = "03";
			e.printStackTrace();
		}
        callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(initResultBean));
    }
    
    /**
     * The reply text from HttpDataNet.activateCode is assigned directly to activateResult. It is
     * sent with the app id, the literal "1" and the current userId, which is null before a
     * successful login.
     */
    private void activateCode(final Intent intent) {
        new Thread() {
            @Override
            public void run() {
                HttpDataNet httpDataNet = new HttpDataNet();
                activateResult = httpDataNet.activateCode(context, intent, paySetBean.getTwAppId(), "1", userId);
                handler.sendEmptyMessage(PayTool.ACTIVATE_EVENT);
            }
        }.start();
    }

    /**
     * Sends the given code under LOGOUT_ACCOUNT_EVENT; logoutAccount passes "02".
     */
    private void logoutAccountCallBack(TWCallback callback, String  callbackCode) {
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = callbackCode;
        callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(initResultBean));
    }
}
