/*
 * Adapts the imported payment-center SDK to the PayInterFace contract, turning SDK events and
 * server replies into JSON result codes sent to a TWCallback. Each public entry point stores the
 * caller's context and callback in fields, loads the settings once, then hands off to a private
 * helper. initSdk must run first: it creates the SDK instance and user-center handle and registers
 * the login listener, which the login, user-center and user-info helpers dereference. Login, goods
 * lookup, logout and activation run on worker threads. Each thread writes its result into a field
 * and posts only a message id, which the Handler turns into a callback or, for payment, into the
 * SDK pay screen. userId is set only by the login listener, so calls made before login send it as
 * null.
 */
package com.tw.FenreVex.SdkMumayi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mumayi.paymentcenter.business.dao.onLoginListener;
import com.mumayi.paymentcenter.business.dao.onTradeListener;
import com.mumayi.paymentcenter.business.factory.AccountFactory;
import com.mumayi.paymentcenter.ui.PaymentCenterInstance;
import com.mumayi.paymentcenter.ui.PaymentUsercenterContro;
import com.mumayi.paymentcenter.util.PaymentUserInfoUtil;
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

/**
 * Suppresses the lint warning that the anonymous Handler subclass below keeps an implicit
 * reference to this object.
 */
@SuppressLint("HandlerLeak")
public class PayToolMumayi implements PayInterFace {

    /**
     * Overwritten by every public entry point, so asynchronous results reach whichever context and
     * callback were stored by the most recent call, not necessarily the one that started the work.
     */
    private Context context;
    private TWCallback callback;
    private PaySetBean paySetBean;

    /**
     * Set by doBuyInfo from the server's "result" value; the Handler expects keys goodName and
     * goodMoney in it.
     */
    private String goodStr;// 购买道具信息json格式串
    /**
     * Kept in a field because the Handler reads it later and passes it to the SDK pay call as the
     * goods detail.
     */
    private String orderSerial;
    /**
     * Filled only by onLoginFinish; it is sent with goods lookups and activation requests and
     * copied into login and payment results.
     */
    private String userId;
    /**
     * Worker threads write these three strings and then post a message; the Handler reads them on
     * its own thread.
     */
    private String loginResult;// 登录结果
    private String logoutStr; // 登出结果
    private String activateResult; // 激活码返回结果
    /**
     * Both stay null until initSdk runs init; helpers that dereference them throw
     * NullPointerException if called earlier.
     */
    private PaymentCenterInstance instance = null;
    private PaymentUsercenterContro usercentApi = null;
    private boolean isLandScape;

    /**
     * Loads the asset settings only while paySetBean is null, so later calls change nothing, even
     * with new paySettings. When settings are given, only the app id and key replace the asset
     * values.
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

    /**
     * Settings must be loaded before init, because init reads the app key from paySetBean.
     */
    public void initSdk(Activity activity, TWPaySettings paySettings, boolean isLandScape, TWCallback callback) {
        this.isLandScape = isLandScape;
        setPaySetBean(activity, paySettings);
        init(activity, callback);
    }

    /**
     * The login outcome is not produced here; it arrives later through loginListener and
     * doSendLoginMsg.
     */
    public void loginSdk(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        SdkLogin();
    }

    /**
     * Starts a goods lookup on a worker thread; the pay screen opens only after it succeeds.
     */
    public void sdkPay(Context context, Intent paydata, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        doBuyInfo(context, paydata);
    }

    public void logoutSdk(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        logoutMumayi();
    }

    /**
     * Reports support so callers route user-info requests to sendUserMsg.
     */
    public boolean isSendUserMsgExist() {
        return true;
    }

    public void sendUserMsg(Context context, Intent intent, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        sendUserMsg();
    }

    public boolean isUserCenterExist() {
        return true;
    }

    public void showUserCenter(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        showUserCenter();
    }

    public boolean isBbsExist() {
        return false;
    }

    public boolean isBbsLogo() {
        return false;
    }

    /**
     * Answers at once with code "03" under SHOW_BBS_EVENT and opens nothing.
     */
    public void showBbs(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        callback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(initResultBean));
    }

    public boolean isSuspendExist() {
        return false;
    }

    /**
     * Replies immediately with code "03" under SHOW_SUSPEND_EVENT; the SDK is not called.
     */
    public void showSuspend(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(initResultBean));
    }

    public boolean isPauseGame() {
        return false;
    }

    /**
     * Both callbacks are called straight away with the same PAUSE_EVENT payload, code "03"; the
     * callback field is left unchanged.
     */
    public void pauseGame(Context context, TWCallback pauseGameCallback, TWCallback returnGameCallback) {
        this.context = context;
        setPaySetBean(context, null);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        pauseGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
        returnGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
    }

    public boolean isChannelLogoExist() {
        return false;
    }

    /**
     * Delegates to the private overload, which sends the request on a worker thread.
     */
    public void activateCode(Context context, Intent intent, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        activateCode(intent);
    }

    public void onSdkResume() {

    }

    public void onSdkPause() {

    }

    public void onSdkStop() {

    }

    public void onSdkDestroy() {

    }

    public void onSdkNewIntent(Intent intent) {

    }

    /**
     * Bound to the looper of the thread that constructs this object, because the no-argument
     * Handler constructor uses the current thread's looper. Messages carry only an event id; the
     * data comes from the fields written by the worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PayTool.LOGIN_EVENT:
                callback.responseData(PayTool.LOGIN_EVENT, loginResult);
                break;
            case PayTool.PAY_EVENT:
                try {
                    // goodStr was stored by doBuyInfo just before it posted PAY_EVENT.
                    JSONObject jsonObject = new JSONObject(goodStr);
                    String goodName = jsonObject.getString("goodName");
                    String goodMoney = jsonObject.getString("goodMoney");
                    mumayiPay(goodName, goodMoney, orderSerial);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PayResultBean payResultBean = new PayResultBean();
                    payResultBean.code = "02";// 支付失败
                    callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
                }
                break;
            case PayTool.LOGOUT_EVENT:
                InitResultBean initResultBean = new InitResultBean();
                // Empty or null logout data gives "03". A parsed loginOutCode equal to "success"
                // gives "01"; any other value or a parse error gives "03".
                if (logoutStr == null || logoutStr.equals("")) {
                    initResultBean.code = "03";
                } else {
                    JSONObject logoutJson;
                    try {
                        logoutJson = new JSONObject(logoutStr);
                        String loginOutCode = logoutJson.getString("loginOutCode");
                        if (loginOutCode.equals("success")) {
                            initResultBean.code = "01";
                        } else {
                            initResultBean.code = "03";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        initResultBean.code = "03";
                    }
                }
                callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(initResultBean));
                break;
            // activateResult is forwarded unchanged, exactly as HttpDataNet returned it.
            case PayTool.ACTIVATE_EVENT:
                callback.responseData(PayTool.ACTIVATE_EVENT, activateResult);
                break;
            default:
                break;
            }
        }

    };

    /**
     * Fetches the SDK singleton and its user-center handle, then initialises it with getAppkey,
     * which is read separately from the TW app key used in server requests. The registered
     * loginListener is how go2Login results come back. The reply is always code "01" with the
     * channel id; it does not depend on the SDK calls.
     */
    private void init(Activity activity, TWCallback callback) {
        instance = PaymentCenterInstance.getInstance(activity);
        usercentApi = instance.getUsercenterApi();

        instance.initial(paySetBean.getAppkey(), "TWPaySdk");

        instance.setSkin(2);
        instance.setTestMode(false);
        instance.setListeners(loginListener);

        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "01";
        initResultBean.channelId = paySetBean.getTwChannelSdkId();
        callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(initResultBean));
    }

    private void SdkLogin() {
        instance.go2Login(context);
    }

    /**
     * Verifies an SDK login with the server on a worker thread. The session id joins uid and
     * token, for example uid 123 and token abc give "uid=123&token=abc". The reply is decrypted,
     * and resultCode "0000" gives code "01" with sessionCheckId as the session. Any other code, an
     * empty reply or any exception gives code "04".
     */
    private void doSendLoginMsg(final String uid, final String token, final String userName) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", paySetBean.getTwAppId());
                    jsonObject.put("appKey", paySetBean.getTwAppKey());
                    jsonObject.put("appVersionCode", paySetBean.getTwChannelSdkVersion());
                    jsonObject.put("channelId", paySetBean.getTwChannelSdkId());
                    jsonObject.put("uid", uid);
                    jsonObject.put("imei", MoblieSignTools.getMoblieImei(context));
                    jsonObject.put("sdkVersion", paySetBean.getTwAppSdkVersion());
                    jsonObject.put("sessionId", "uid=" + uid + "&token=" + token);
                    jsonObject.put("sdkId", paySetBean.getTwAppServerId());
                    HttpDataNet dataNet = new HttpDataNet();
                    String response = dataNet.sendLoginMsg(context, jsonObject);
                    LoginResultBean loginResultBean = new LoginResultBean();
                    if (response != null && !response.equals("")) {
                        response = EncryptionTools.decrypt(response);
                        JSONObject responseJson = new JSONObject(response);
                        String resultCode = responseJson.getString("resultCode");
                        if (resultCode.equals("0000")) {
                            loginResultBean.code = "01";
                            loginResultBean.channelId = paySetBean.getTwChannelSdkId();
                            // Reads the field rather than uid, but onLoginFinish sets the field to
                            // the same uid before starting this thread.
                            loginResultBean.userId = userId;
                            loginResultBean.sessionId = responseJson.getString("sessionCheckId");
                            loginResultBean.userName = userName;
                        } else {
                            loginResultBean.code = "04";
                        }
                    } else {
                        loginResultBean.code = "04";
                    }
                    // Posted through the Handler so the login callback runs on the Handler's
                    // thread rather than on this worker.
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
     * Re-fetches the singleton with the current context and replaces the stored instance before
     * registering a new trade listener for this payment. The listener reports directly: tradeCode
     * 1 gives "01" with the orderId from the Intent extras. Code 0 or any other value gives "02".
     */
    private void mumayiPay(String goodName, String goodMoney, String goodDetail) {
        instance = PaymentCenterInstance.getInstance(context);
        PaymentUsercenterContro usercenter = instance.getUsercenterApi();

        instance.setTradeListener(new onTradeListener() {

            @Override
            public void onTradeFinish(String transactionNum, int tradeCode, Intent data) {

                PayResultBean payResultBean = new PayResultBean();
                switch (tradeCode) {
                case 0:
                    payResultBean.code = "02";// 支付失败
                    break;
                case 1:
                    // On success the Intent is expected to carry extras with orderId; a null
                    // Intent or null extras would throw here.
                    Bundle extras = data.getExtras();
                    String orderId = extras.getString("orderId");
                    payResultBean.code = "01";
                    payResultBean.orderId = orderId;
                    payResultBean.channelId = paySetBean.getTwChannelSdkId();
                    payResultBean.userId = userId;
                    break;

                default:
                    payResultBean.code = "02";// 支付失败
                    break;
                }
                callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
            }

        });
        usercenter.pay(context, goodName, goodMoney, goodDetail);
    }

    /**
     * orderSerial and goodId are read on the caller's thread before the worker starts. Only
     * success goes through the Handler. Each failure path (empty reply, resultCode other than
     * "0000", exception) calls the callback with "02" directly from the worker thread.
     */
    private void doBuyInfo(final Context context, final Intent intent) {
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
                    jsonObject.put("appGoodVersion", paySetBean.getTwGoodsVersion());
                    jsonObject.put("sdkVersion", paySetBean.getTwAppSdkVersion());
                    HttpDataNet dataNet = new HttpDataNet();
                    String response = dataNet.getOrderMsg(context, jsonObject);
                    if (response != null && !response.equals("")) {
                        response = EncryptionTools.decrypt(response);
                        JSONObject responseJson = new JSONObject(response);
                        String resultCode = responseJson.getString("resultCode");
                        if (resultCode.equals("0000")) {
                            goodStr = responseJson.getString("result");
                            handler.sendEmptyMessage(PayTool.PAY_EVENT);
                        } else {
                            PayResultBean payResultBean = new PayResultBean();
                            payResultBean.code = "02";// 支付失败
                            callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
                        }
                    } else {
                        PayResultBean payResultBean = new PayResultBean();
                        payResultBean.code = "02";// 支付失败
                        callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PayResultBean payResultBean = new PayResultBean();
                    payResultBean.code = "02";// 支付失败
                    callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
                }
            }
        }.start();
    }

    /**
     * Logs out the user name stored by the SDK, on a worker thread, and keeps the raw reply for
     * the Handler to interpret.
     */
    private void logoutMumayi() {
        new Thread() {
            @Override
            public void run() {
                PaymentUserInfoUtil userInfoUtil = PaymentUserInfoUtil.getInstance(context);
                String userName = userInfoUtil.getUserName();
                AccountFactory accountFactory = AccountFactory.createFactory(context);
                logoutStr = accountFactory.loginOut(userName);
                handler.sendEmptyMessage(PayTool.LOGOUT_EVENT);
            }
        }.start();
    }

    /**
     * Reports "01" as soon as the user-center screen is requested, without waiting for it to
     * close.
     */
    private void showUserCenter() {
        usercentApi.go2Ucenter();
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "01";
        callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
    }

    /**
     * Like showUserCenter, reports "01" immediately after opening the SDK's profile-completion
     * screen.
     */
    private void sendUserMsg() {
        usercentApi.go2CompleteInfo();
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "01";
        callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(initResultBean));
    }

    /**
     * The intent, app ids and current userId go to HttpDataNet; its reply string is stored for the
     * ACTIVATE_EVENT case.
     */
    private void activateCode(final Intent intent) {
        new Thread() {
            @Override
            public void run() {
                HttpDataNet dataNet = new HttpDataNet();
                activateResult = dataNet.activateCode(context, intent, paySetBean.getTwAppId(),
                        paySetBean.getTwAppServerId(), userId);
                handler.sendEmptyMessage(PayTool.ACTIVATE_EVENT);
            }
        }.start();
    }

    /**
     * Registered with the SDK in init. onLoginFinish stores the uid in userId before starting
     * server verification, so later payments and activations can use it.
     */
    private onLoginListener loginListener = new onLoginListener() {

        @Override
        public void onLoginFinish(Bundle bundle) {
            String uid = bundle.getString("uid");
            System.out.println("登陆：" + uid);
            userId = uid;
            String uname = bundle.getString("uname");
            String token = bundle.getString("token");
            // 登陆成功，接口信息处理
            doSendLoginMsg(uid, token, uname);
        }

        @Override
        public void onLoginOut(String bundle) {
            System.out.println("登出：" + bundle);
        }
    };

    /**
     * Replies at once with code "02" on LOGOUT_ACCOUNT_EVENT without calling the SDK. The callback
     * field is not updated.
     */
    @Override
    public void logoutAccount(Context context, TWCallback callback) {
        this.context = context;
        setPaySetBean(context, null);
        logoutAccountCallBack(callback, "02");
    }

    /**
     * Wraps the code in an InitResultBean and sends it under LOGOUT_ACCOUNT_EVENT.
     */
    private void logoutAccountCallBack(TWCallback callback, String code) {
        InitResultBean bean = new InitResultBean();
        bean.code = code;
        callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(bean));
    }

}
