/*
 * Connects the program's payment interface to the Lenovo game SDK, covering init, automatic login,
 * purchase and activation-code requests. Settings are loaded once from the twonlinepay.xml asset
 * into paySetBean and then reused, and each entry point stores its latest context and callback in
 * fields. Login and purchase call the SDK and do a server round trip on a worker thread. That
 * thread writes a JSON result field and posts a message to handler, which passes the field to the
 * stored callback. userId is set only by a successful server login check and is then sent with
 * order, pay and activation requests, so login must come first.
 */
package com.tw.FenreVex.SdkLenovo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lsf.gamesdk.LenovoGameApi;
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

/**
 * Instance fields are shared between caller threads, worker threads and SDK callbacks, and each
 * new call overwrites context and callback.
 */
public class PayToolLenovo implements PayInterFace {

    private Context context;
    private PaySetBean paySetBean;
    private TWCallback callback;
    /**
     * Filled by the login flow just before LOGIN_EVENT is posted, then read by handler.
     */
    private String loginResult;
    private String payResult;
    /**
     * Stays null until a login check returns resultCode "0000", so earlier orders, payments and
     * activations send a null user.
     */
    private String userId;
    private String activateResult;
    private boolean isLandScape;

    /**
     * The no-arg Handler binds to the looper of the thread that builds this object, and each case
     * forwards the result field for its event to the most recent callback. Each field must be
     * written before sendEmptyMessage, because only the event code travels in the message.
     */
    private Handler handler = new Handler() {
        @Override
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
    public void initSdk(Activity activity, TWPaySettings settings, boolean isLandScape, TWCallback initCallback) {
        // The config must be loaded before initApp, which reads the channel appid from paySetBean.
        this.isLandScape = isLandScape;
        context = activity;
        callback = initCallback;
        setPaySetBean(activity, settings);
        // 渠道初始化
        initApp(activity);
    }

    /**
     * Loads the asset only on the first call. Later calls, even with non-null settings, leave
     * paySetBean as it is, so the appId and appKey from settings apply only when initSdk runs
     * before any other entry point.
     */
    public void setPaySetBean(Context context, TWPaySettings settings) {
        if (paySetBean == null) {
            // 初始化配置信息
            paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");
            if (settings != null) {
                paySetBean.setTwAppId(settings.getAppId());
                paySetBean.setTwAppKey(settings.getAppKey());
            }
        }
    }

    /**
     * Every capability flag is false, which matches the methods below that only answer with code
     * "03".
     */
    @Override
    public boolean isSendUserMsgExist() {
        return false;
    }

    @Override
    public boolean isUserCenterExist() {
        return false;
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
    public boolean isPauseGame() {
        return false;
    }

    @Override
    public boolean isChannelLogoExist() {
        return false;
    }

    @Override
    public boolean isSuspendExist() {
        return false;
    }

    /**
     * 渠道初始化
     *
     * @param activity 当前Activity
     */
    private void initApp(Activity activity) {
        // INIT_EVENT is sent as soon as doInit returns, with code "01" and the channel id. It is
        // delivered on the caller's thread, not through handler.
        LenovoGameApi.doInit(activity, paySetBean.getAppid());
        InitResultBean bean = new InitResultBean();
        bean.code = "01";
        bean.channelId = paySetBean.getTwChannelSdkId();
        callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(bean));
    }

    @Override
    public void loginSdk(Context context, TWCallback loginCallback) {
        this.context = context;
        this.callback = loginCallback;
        // 初始化配置信息
        setPaySetBean(context, null);
        // context is cast to Activity in getTokenByQuickLogin, so the context given to loginSdk
        // must be an Activity.
        getTokenByQuickLogin();
    }

    @Override
    public void logoutSdk(Context context, TWCallback logoutCallback) {
        InitResultBean bean = new InitResultBean();
        bean.code = "01";
        logoutCallback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(bean));
    }

    /**
     * 快速登录
     */
    private void getTokenByQuickLogin() {
        // On success the SDK's token is wrapped as "lpsust=<token>&realm=<appid>" and sent as the
        // session for server checking, with uid and userName left empty. On failure the result is
        // reported straight away with code "04".
        LenovoGameApi.doAutoLogin((Activity) context, new LenovoGameApi.IAuthResult() {
            @Override
            public void onFinished(boolean ret, String data) {
                loginResult = data;
                if (ret) {
                    // Session信息
                    doSendLoginMsg("lpsust=" + data + "&realm=" + paySetBean.getAppid(), "", "");
                } else {
                    LoginResultBean loginResultBean = new LoginResultBean();
                    loginResultBean.code = "04";
                    loginResult = Tools.ToJson(loginResultBean);
                    handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
                }
            }
        });
    }

    /**
     * 登陆验证
     *
     * @param sessionId 登陆返回的sessionId
     * @param id        用户ID
     * @param userName  用户name
     */
    private void doSendLoginMsg(final String sessionId, final String id, String userName) {
        // Builds the login request from config, the IMEI and the session, sends it with
        // HttpDataNet, then decrypts and parses the reply. Only resultCode "0000" gives code "01".
        // An empty reply, any other code, or any exception (network, decryption, or a missing key
        // making getString throw) gives "04".
        new Thread() {
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("appId", paySetBean.getTwAppId());
                    object.put("appKey", paySetBean.getTwAppKey());
                    object.put("appVersionCode", paySetBean.getTwChannelSdkVersion());
                    object.put("channelId", paySetBean.getTwChannelSdkId());
                    object.put("uid", id);
                    object.put("imei", MoblieSignTools.getMoblieImei(context));
                    object.put("sdkVersion", paySetBean.getTwAppSdkVersion());
                    object.put("sessionId", sessionId);
                    object.put("sdkId", paySetBean.getTwAppServerId());
                    HttpDataNet dataNet = new HttpDataNet();
                    String response = dataNet.sendLoginMsg(context, object);
                    LoginResultBean loginResultBean = new LoginResultBean();
                    if (response != null && !response.equals("")) {
                        response = EncryptionTools.decrypt(response);
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("resultCode").equals("0000")) {
                            loginResultBean.code = "01";
                            loginResultBean.sessionId = obj.getString("sessionCheckId");
                            // Saved in the field so that later order lookups, pay results and
                            // activation calls can reuse it.
                            userId = obj.getString("userId");
                            loginResultBean.userId = userId;
                            loginResultBean.userName = obj.getString("resultContent");
                            loginResultBean.channelId = paySetBean.getTwChannelSdkId();
                        } else {
                            loginResultBean.code = "04";
                        }
                    } else {
                        loginResultBean.code = "04";
                    }
                    loginResult = Tools.ToJson(loginResultBean);
                    // Posting through handler delivers the login result on handler's thread
                    // instead of this worker thread.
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

    @Override
    public void sdkPay(Context context, Intent intent, TWCallback payCallback) {
        // 支付
        this.context = context;
        this.callback = payCallback;
        // 初始化配置信息
        setPaySetBean(context, null);
        // Completes asynchronously: doBuyInfo looks up the product on the server, then startPay
        // opens the Lenovo pay screen.
        doBuyInfo(intent);
    }

    /**
     * price is in cents and waresId is the server's goodCode, both from doBuyInfo. context is cast
     * to Activity here as well.
     */
    public void startPay(int waresId, int price, final String orderSerial) {
        //  支付请求对象
        LenovoGameApi.GamePayRequest request = new LenovoGameApi.GamePayRequest();
        // 回调地址
        request.addParam("notifyurl", paySetBean.getNotifyUrl());
        request.addParam("appid", paySetBean.getAppid());
        request.addParam("waresid", waresId);
        // 订单号
        request.addParam("exorderno", orderSerial);
        request.addParam("price", price);
        // CP自定义信息
        request.addParam("cpprivateinfo", "tw");
        // The request is signed with the channel appkey from config. This callback calls
        // responseData directly instead of going through handler, and payResult is not set on this
        // path.
        LenovoGameApi.doPay((Activity) context, paySetBean.getAppkey(), request, new LenovoGameApi.IPayResult() {
            @Override
            public void onPayResult(int resultCode, String signValue, String resultInfo) {
                PayResultBean payBean = new PayResultBean();
                // SDK code 1001 maps to "01" with user, channel and order id filled in, 1003 maps
                // to "05", and any other code maps to "02".
                if (1001 == resultCode) {
                    payBean.code = "01";
                    payBean.userId = userId;
                    payBean.channelId = paySetBean.getTwChannelSdkId();
                    payBean.orderId = orderSerial;
                } else if (1003 == resultCode) {
                    payBean.code = "05";
                } else {
                    payBean.code = "02";
                }
                callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payBean));
            }
        });
    }

    private void doBuyInfo(Intent intent) {
        // Extras are read on the caller's thread and captured as finals for the worker thread.
        final String orderSerial = intent.getStringExtra(PayKey.OrderSerial);
        final String goodId = intent.getStringExtra(PayKey.GoodId);
        new Thread() {
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("appId", paySetBean.getTwAppId());
                    object.put("goodId", goodId);
                    object.put("orderCode", orderSerial);
                    object.put("userId", userId);
                    object.put("channelId", paySetBean.getTwChannelSdkId());
                    object.put("sdkId", paySetBean.getTwAppServerId());
                    object.put("appGoodVersion", paySetBean.getTwGoodsVersion());
                    object.put("sdkVersion", paySetBean.getTwAppSdkVersion());
                    HttpDataNet dataNet = new HttpDataNet();
                    String response = dataNet.getOrderMsg(context, object);
                    if (response != null && !response.equals("")) {
                        response = EncryptionTools.decrypt(response);
                        System.out.println(response);
                        JSONObject obj = new JSONObject(response);
                        // On "0000" the "result" field holds a JSON string describing the good.
                        // Any other code, an empty reply or an exception reports "04" through
                        // handler.
                        if (obj.getString("resultCode").equals("0000")) {
                            System.out.println(obj.getString("result"));
                            JSONObject goodJson = new JSONObject(obj.getString("result"));
                            // 元转分，四舍五入避免浮点误差
                            int price = (int) Math.round(Double.parseDouble(goodJson.getString("goodMoney")) * 100);
                            int waresId = goodJson.getInt("goodCode");
                            startPay(waresId, price, orderSerial);
                        } else {
                            PayResultBean payBean = new PayResultBean();
                            payBean.code = "04";
                            payResult = Tools.ToJson(payBean);
                            handler.sendEmptyMessage(PayTool.PAY_EVENT);
                        }
                    } else {
                        PayResultBean payBean = new PayResultBean();
                        payBean.code = "04";
                        payResult = Tools.ToJson(payBean);
                        handler.sendEmptyMessage(PayTool.PAY_EVENT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PayResultBean payBean = new PayResultBean();
                    payBean.code = "04";
                    payResult = Tools.ToJson(payBean);
                    handler.sendEmptyMessage(PayTool.PAY_EVENT);
                }
            }
        }.start();
    }

    /**
     * This channel needs no lifecycle hooks, so pause, resume, destroy, stop and new-intent do
     * nothing.
     */
    @Override
    public void onSdkPause() {
    }

    @Override
    public void onSdkResume() {
    }

    @Override
    public void onSdkDestroy() {
    }

    /**
     * The user message, user center, forum and floating-window calls answer synchronously with
     * code "03" on their own event, through the callback passed in.
     */
    @Override
    public void sendUserMsg(Context context, Intent intent, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        // 初始化配置信息
        setPaySetBean(context, null);
        InitResultBean bean = new InitResultBean();
        bean.code = "03";
        callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(bean));
    }

    @Override
    public void showUserCenter(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        // 初始化配置信息
        setPaySetBean(context, null);
        InitResultBean bean = new InitResultBean();
        bean.code = "03";
        callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(bean));
    }

    @Override
    public void showBbs(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        // 初始化配置信息
        setPaySetBean(context, null);
        InitResultBean bean = new InitResultBean();
        bean.code = "03";
        callback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(bean));
    }

    @Override
    public void showSuspend(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        // 初始化配置信息
        setPaySetBean(context, null);
        InitResultBean bean = new InitResultBean();
        bean.code = "03";
        callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(bean));
    }

    /**
     * Sends the same "03" bean under PAUSE_EVENT to both callbacks, and neither callback is
     * stored.
     */
    @Override
    public void pauseGame(Context context, TWCallback pauseCallback, TWCallback resumeCallback) {
        this.context = context;
        // 初始化配置信息
        setPaySetBean(context, null);
        InitResultBean bean = new InitResultBean();
        bean.code = "03";
        pauseCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(bean));
        resumeCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(bean));
    }

    @Override
    public void activateCode(Context context, Intent intent, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        // 初始化配置信息
        setPaySetBean(context, null);
        activateCode(intent);
    }

    /**
     * The server's reply string is passed on unchanged as activateResult and delivered through
     * handler, carrying whatever userId login has set so far.
     */
    private void activateCode(final Intent intent) {
        new Thread() {
            public void run() {
                HttpDataNet dataNet = new HttpDataNet();
                activateResult = dataNet.activateCode(context, intent, paySetBean.getTwAppId(), paySetBean.getTwAppServerId(), userId);
                handler.sendEmptyMessage(PayTool.ACTIVATE_EVENT);
            }
        }.start();
    }

    @Override
    public void onSdkStop() {
    }

    @Override
    public void onSdkNewIntent(Intent intent) {
    }

    /**
     * Answers synchronously with code "02" on LOGOUT_ACCOUNT_EVENT, while logoutSdk answers "01"
     * on LOGOUT_EVENT. Neither one calls the Lenovo SDK or clears userId.
     */
    @Override
    public void logoutAccount(Context context, TWCallback callback) {
        this.context = context;
        // 初始化配置信息
        setPaySetBean(context, null);
        logoutAccountCallBack(callback, "02");
    }

    private void logoutAccountCallBack(TWCallback callback, String code) {
        InitResultBean bean = new InitResultBean();
        bean.code = code;
        callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(bean));
    }
}
