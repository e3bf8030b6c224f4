/*
 * Adapts the game-center SDK to the PayInterFace contract. Each public entry point stores the
 * caller's context and TWCallback, loads the PaySetBean settings on first use, then hands off to a
 * private helper that calls GameCenterSDK. Login runs in stages: SDK login, then SDK user info,
 * then a worker thread that posts account data through HttpDataNet, decrypts the reply and records
 * userId, which later payment and activation requests reuse. Results from worker threads pass
 * through the handler, while SDK callbacks answer TWCallback directly. initSdk must run first,
 * because the SDK calls and lifecycle hooks depend on SDK init and on the stored context and
 * callback.
 */
package com.tw.FenreVex.SdkOppo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.FixedPayInfo;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.oauth.model.UserInfo;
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

import org.json.JSONObject;

/**
 * The lint check is suppressed because the handler field is an anonymous inner Handler that holds
 * a reference to this instance.
 */
@SuppressLint("HandlerLeak")
public class PayToolOppo implements PayInterFace {

    /**
     * Account id returned by the login backend on resultCode "0000". It stays null until a login
     * succeeds, and it is sent with every order and activation request.
     */
    private String userId;
    private TWCallback callback;
    private Context context;
    /**
     * Loaded once from the twonlinepay.xml asset by setPaySetBean and never reloaded afterwards.
     */
    private PaySetBean paySetBean;
    /**
     * Last backend reply, first raw and then decrypted; both the login thread and the order thread
     * write it.
     */
    private String response = null;
    private boolean isLandScape;
    /**
     * JSON results built on worker threads and read by the handler when the matching empty message
     * is dispatched, so each must be assigned before sendEmptyMessage.
     */
    private String loginResult = null, activateResult = null;

    /**
     * Order handed to the SDK payment; kebiPayment reads its order id on success, so it must be
     * set before doFixedKebiPayment is called.
     */
    private FixedPayInfo payInfo;

    /**
     * Key names that match the ones written into the extend-info string in doSendUserMsg.
     */
    public static String GameIDKey = "gameId", Service = "service",
            Role = "role", Grade = "grade";

    /**
     * Only the first call loads the asset, and TWPaySettings overrides the app id and key only on
     * that call. If another entry point runs first with null, the settings passed to a later
     * initSdk are ignored.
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

    // 从参数中解析数据
    @Override
    public void initSdk(Activity activity, TWPaySettings twPaySettings,
                        boolean isLandScape, TWCallback callback) {
        // These fields must be set before initSDK runs, since it reads isLandScape, context and
        // callback.
        this.isLandScape = isLandScape;
        this.context = activity;
        this.callback = callback;
        setPaySetBean(activity, twPaySettings);
        initSDK();
    }

    @Override
    public void loginSdk(Context context, TWCallback callback) {
        // The SDK calls later cast context to Activity, so callers must pass an Activity here.
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        startLogin();
    }

    @Override
    public void sdkPay(Context context, Intent payIntent, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        doBuyInfo(context, payIntent);
    }

    @Override
    public void logoutSdk(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        // Logout only reports code "01" to the caller; no SDK call is made.
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "01";
        callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(initResultBean));
    }

    @Override
    public boolean isSendUserMsgExist() {
        return true;
    }

    @Override
    public void sendUserMsg(Context context, Intent intent, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        doSendUserMsg(intent);
    }

    @Override
    public boolean isUserCenterExist() {
        return true;
    }

    @Override
    public void showUserCenter(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        showUserCenter();
    }

    @Override
    public boolean isBbsExist() {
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
        setPaySetBean(context, null);
        showBbs();
    }

    // 显示oppo悬浮窗
    @Override
    public boolean isSuspendExist() {
        return true;
    }

    @Override
    public void showSuspend(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        showSuspend();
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
        // Reports code "03" to both callbacks at once, without pausing anything and without
        // storing either callback.
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        pauseGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
        returnGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
    }

    @Override
    public void activateCode(Context context, Intent activateIntent,
                             TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context, null);
        activateCode(activateIntent);
    }

    @Override
    public boolean isChannelLogoExist() {
        return false;
    }

    // ---------------------------------------------------------------------------------------------------------------------------
    // 初始化sdk
    private void initSDK() {

        // Empty overrides: the SDK's forced-upgrade-cancel and forced-re-login notifications are
        // ignored.
        GameCenterSettings settings = new GameCenterSettings(
                paySetBean.getAppid(), paySetBean.getAppkey()) {
            @Override
            public void onForceUpgradeCancel() {
            }

            @Override
            public void onForceReLogin() {
            }
        };
        GameCenterSettings.isDebugModel = false;// 是否是测试模式
        // The portrait flag is the inverse of isLandScape: true for portrait, false for landscape.
        GameCenterSettings.isOritationPort = isLandScape ? false : true;
        GameCenterSettings.proInnerSwitcher = true;
        GameCenterSDK.init(settings, context);

        // INIT_EVENT "01" is sent as soon as init returns, without waiting for any SDK
        // confirmation, and carries the channel SDK id.
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "01";
        initResultBean.channelId = paySetBean.getTwChannelSdkId();
        callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(initResultBean));

    }

    // ---------------------------------------------------------------------------------------------------------------------------
    // 登录

    private void startLogin() {
        // One shared failure bean serves both failure paths; it carries only code "04" and no
        // channelId.
        final LoginResultBean loginResultBean = new LoginResultBean();
        GameCenterSDK.getInstance().doLogin(new ApiCallback() {
            @Override
            public void onSuccess(final String content, int code) {

                // User info is fetched only after the SDK login succeeds; its JSON becomes a
                // UserInfo whose id and username feed the backend login.
                GameCenterSDK.getInstance().doGetUserInfo(new ApiCallback() {
                    @Override
                    public void onSuccess(String userJson, int code) {

                        UserInfo userInfo = new UserInfo(userJson);
                        doSendLoginMsg(userInfo);

                    }

                    @Override
                    public void onFailure(String content, int code) {
                        loginResultBean.code = "04";
                        callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean));
                    }
                }, (Activity) context);

            }

            @Override
            public void onFailure(String content, int code) {
                loginResultBean.code = "04";
                callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean));

            }
        }, (Activity) context);

    }

    /**
     * Built with the no-arg constructor, so it is bound to the Looper of the thread that
     * constructs this object, and worker threads post here so TWCallback runs on that thread.
     * LOGIN and ACTIVATE read the shared result fields, while PAY reads its JSON from msg.obj.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {

                case PayTool.LOGIN_EVENT:
                    callback.responseData(PayTool.LOGIN_EVENT, loginResult);
                    break;
                case PayTool.PAY_EVENT:
                    callback.responseData(PayTool.PAY_EVENT, msg.obj.toString());
                    break;
                case PayTool.ACTIVATE_EVENT:
                    callback.responseData(PayTool.ACTIVATE_EVENT, activateResult);
                    break;

                default:
                    break;
            }

        }

    };

    // 发送登录信息
    private void doSendLoginMsg(final UserInfo userInfo) {

        // The backend login runs off the calling thread because HttpDataNet performs a network
        // request.
        new Thread() {

            @Override
            public void run() {

                try {
                    JSONObject object = new JSONObject();
                    object.put("appId", paySetBean.getTwAppId());
                    object.put("appKey", paySetBean.getTwAppKey());
                    object.put("appVersionCode",
                            paySetBean.getTwChannelSdkVersion());
                    object.put("channelId", paySetBean.getTwChannelSdkId());
                    object.put("uid", userInfo.id);
                    object.put("imei", MoblieSignTools.getMoblieImei(context));
                    object.put("sdkVersion", paySetBean.getTwAppSdkVersion());
                    object.put("sessionId", GameCenterSDK.getInstance()
                            .doGetAccessToken());
                    object.put("sdkId", paySetBean.getTwAppServerId());
                    HttpDataNet dataNet = new HttpDataNet();
                    response = null;
                    response = dataNet.sendLoginMsg(context, object);
                    LoginResultBean loginResultBean = new LoginResultBean();
                    loginResultBean.channelId = paySetBean.getTwChannelSdkId();
                    // A null or empty reply means failure "04". Otherwise the reply is decrypted
                    // and parsed, and only resultCode "0000" counts as success, which fills in
                    // sessionCheckId, userId and the SDK username.
                    if (response != null && !response.equals("")) {
                        response = EncryptionTools.decrypt(response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("resultCode").equals("0000")) {
                            loginResultBean.code = "01";
                            loginResultBean.sessionId = jsonObject
                                    .getString("sessionCheckId");
                            // Kept in the field so later payments and activation use this backend
                            // user id rather than the SDK uid.
                            userId = jsonObject.getString("userId");
                            loginResultBean.userId = userId;
                            loginResultBean.userName = userInfo.username;
                            loginResultBean.channelId = paySetBean
                                    .getTwChannelSdkId();
                        } else {
                            loginResultBean.code = "04";
                        }
                    } else {
                        loginResultBean.code = "04";
                    }
                    loginResult = Tools.ToJson(loginResultBean);
                    handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
                } catch (Exception e) {
                    e.printStackTrace();
                    LoginResultBean loginResultBean = new LoginResultBean();
                    loginResultBean.channelId = paySetBean.getTwChannelSdkId();
                    loginResultBean.code = "04";
                    loginResult = Tools.ToJson(loginResultBean);
                    handler.sendEmptyMessage(PayTool.LOGIN_EVENT);
                }

            }
        }.start();

    }

    // ---------------------------------------------------------------------------------------------------------------------------
    // 支付信息
    private void doBuyInfo(final Context context, Intent payIntent) {

        // The order serial and good id are read on the calling thread before the worker starts.
        final String orderSerial = payIntent
                .getStringExtra(PayKey.OrderSerial);
        final String goodId = payIntent.getStringExtra(PayKey.GoodId);

        new Thread() {
            @Override
            public void run() {
                // The failure bean is prefilled with channel, order and user, so every error path
                // below reports them.
                PayResultBean payResultBean = new PayResultBean();
                payResultBean.channelId = paySetBean.getTwChannelSdkId();
                payResultBean.orderId = orderSerial;
                payResultBean.userId = userId;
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
                    response = dataNet.getOrderMsg(context, object);
                    response = EncryptionTools.decrypt(response);
                    if (response != null && !response.equals("")) {
                        System.out.println(response);
                        JSONObject jsonObject = new JSONObject(response);
                        // On "0000" the nested result string holds goodName, goodMoney and
                        // goodDetail for the order.
                        if (jsonObject.getString("resultCode").equals("0000")) {
                            JSONObject orderJson = new JSONObject(
                                    jsonObject.getString("result"));
                            String goodName = orderJson.getString("goodName");
                            // goodMoney is a decimal string that is multiplied by 100 and cast to
                            // int, so "6.00" becomes 600.
                            int money = (int) (100 * Double.parseDouble(orderJson
                                    .getString("goodMoney")));
                            String goodDesc = orderJson.getString("goodDetail");

                            // FixedPayInfo receives the order serial, an empty string and the
                            // scaled amount. The notify URL comes from the asset settings, and the
                            // goods count is fixed at 1.
                            payInfo = new FixedPayInfo(orderSerial, "", money);
                            payInfo.setProductDesc(goodDesc);
                            payInfo.setProductName("个" + goodName);
                            payInfo.setCallbackUrl(paySetBean.getNotifyUrl());
                            payInfo.setGoodsCount(1);
                            // Payment starts from the worker thread. Its outcome arrives in
                            // kebiPayment, which calls TWCallback directly rather than through the
                            // handler.
                            GameCenterSDK.getInstance().doFixedKebiPayment(
                                    kebiPayment, payInfo, (Activity) context);

                        } else {
                            payResultBean.code = "04";
                            handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
                                    Tools.ToJson(payResultBean)));
                        }
                    } else {
                        payResultBean.code = "04";
                        handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
                                Tools.ToJson(payResultBean)));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    payResultBean.code = "04";
                    handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,
                            Tools.ToJson(payResultBean)));
                }

            }
        }.start();

    }

    /**
     * Success is reported as "01" straight away, with the order id taken from payInfo. On failure,
     * code 1008 maps to "05", 1003 to "03" and anything else to "04"; the failure bean carries no
     * order, user or channel.
     */
    private ApiCallback kebiPayment = new ApiCallback() {
        public void onSuccess(String content,
                              int code) {
            // 直接返回支付成功
            PayResultBean resultBean = new PayResultBean();
            resultBean.code = "01";
            resultBean.orderId = payInfo.getOrder();
            resultBean.userId = userId;
            resultBean.channelId = paySetBean.getTwChannelSdkId();
            callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(resultBean));

        }

        public void onFailure(String content,
                              int code) {
            PayResultBean resultBean = new PayResultBean();
            switch (code) {
                case 1008:
                    resultBean.code = "05"; // 取消支付
                    break;
                case 1003:
                    resultBean.code = "03"; // 支付失败
                    break;
                default:
                    resultBean.code = "04"; // 支付异常
                    break;
            }
            callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(resultBean));
        }
    };

    // ---------------------------------------------------------------------------------------------------------------------------
    // 发送用户信息
    private void doSendUserMsg(Intent intent) {
        // Builds a query-style string from the role bean. For example, role id 1001, server S1,
        // role Hero and level 10 give gameId=1001&service=S1&role=Hero&grade=10.
        GameRoleBean roleBean = new GameRoleBean(intent);
        String extendInfo = "gameId=" + roleBean.getRoleId()
                + "&service=" + roleBean.getServerName()
                + "&role=" + roleBean.getRoleName() + "&grade="
                + roleBean.getRoleLevel();
        // Success answers SEND_USERMSG_EVENT with "01", failure with "02".
        GameCenterSDK.getInstance().doSubmitExtendInfo(
                new ApiCallback() {

                    @Override
                    public void onSuccess(String content, int code) {
                        InitResultBean initResultBean = new InitResultBean();
                        initResultBean.code = "01";
                        callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(initResultBean));
                    }

                    @Override
                    public void onFailure(String content, int code) {
                        InitResultBean initResultBean = new InitResultBean();
                        initResultBean.code = "02";
                        callback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(initResultBean));

                    }
                }, extendInfo, (Activity) context);
    }

    // ---------------------------------------------------------------------------------------------------------------------------
    // 显示个人中心
    private void showUserCenter() {
        // A successful user-center callback reruns the backend login with the returned user JSON,
        // so a LOGIN_EVENT can follow; failure reports LOGIN_EVENT "04".
        GameCenterSDK.getInstance().doShowGameCenter(new ApiCallback() {
            public void onSuccess(String content,
                                  int code) {
                UserInfo userInfo = new UserInfo(content);
                doSendLoginMsg(userInfo);
            }

            public void onFailure(String content,
                                  int code) {
                LoginResultBean loginResultBean = new LoginResultBean();
                loginResultBean.code = "04";
                callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean));
            }
        }, (Activity) context);
        // SHOW_USERCENTER_EVENT "01" is sent as soon as the call returns, before any SDK callback
        // arrives.
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "01";
        callback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
    }

    // ---------------------------------------------------------------------------------------------------------------------------
    // 进入论坛
    private void showBbs() {
        // Opens the forum and reports "01" immediately; no result from the SDK is awaited.
        GameCenterSDK.getInstance().doShowForum((Activity) context);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "01";
        callback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(initResultBean));
    }

    // ---------------------------------------------------------------------------------------------------------------------------
    // 显示悬浮框

    private void showSuspend() {
        // Same callback handling as showUserCenter: success reruns the backend login, and failure
        // reports LOGIN_EVENT "04".
        GameCenterSDK.getInstance().doShowSprite(new ApiCallback() {
            public void onSuccess(String content,
                                  int code) {
                UserInfo userInfo = new UserInfo(content);
                doSendLoginMsg(userInfo);
            }

            public void onFailure(String content,
                                  int code) {
                LoginResultBean loginResultBean = new LoginResultBean();
                loginResultBean.code = "04";
                callback.responseData(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean));
            }
        }, (Activity) context);
        // SHOW_SUSPEND_EVENT "01" is sent right after the request, and again on every onSdkResume.
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "01";
        callback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(initResultBean));
    }

    // ---------------------------------------------------------------------------------------------------------------------------
    // 激活码
    private void activateCode(final Intent intent) {

        // The activation request runs on a worker thread. Its reply string is stored in
        // activateResult and delivered unchanged by the handler; userId is still null if no login
        // has succeeded.
        new Thread() {

            public void run() {

                HttpDataNet dataNet = new HttpDataNet();
                activateResult = dataNet
                        .activateCode(context, intent, paySetBean.getTwAppId(),
                                paySetBean.getTwAppServerId(), userId);

                handler.sendEmptyMessage(PayTool.ACTIVATE_EVENT);

            }

        }.start();

    }

    // -------------------------------------------------------------------------------
    @Override
    public void onSdkResume() {
        // Shows the floating sprite on each resume, relying on the context and callback stored by
        // an earlier entry point.
        showSuspend();
    }

    @Override
    public void onSdkStop() {

    }

    @Override
    public void onSdkPause() {
        // Hides the sprite that onSdkResume shows, using the stored context as the Activity.
        GameCenterSDK.getInstance().doDismissSprite((Activity) context);
    }

    @Override
    public void onSdkNewIntent(Intent intent) {
    }

    @Override
    public void onSdkDestroy() {
    }

    @Override
    public void logoutAccount(Context context, TWCallback callback) {
        this.context = context;
        setPaySetBean(context, null);
        // Reports LOGOUT_ACCOUNT_EVENT with code "02" without calling the SDK; the callback is
        // passed through, not stored.
        logoutAccountCallBack(callback, "02");
    }

    private void logoutAccountCallBack(TWCallback callback, String code) {
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = code;
        callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(initResultBean));
    }

}
