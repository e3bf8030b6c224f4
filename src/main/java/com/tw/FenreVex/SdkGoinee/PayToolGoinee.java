/*
 * Connects the game SDK's GamePlatform and GamePayer to the PayInterFace contract, turning each
 * SDK or server outcome into a JSON bean that a TWCallback receives with a PayTool event id. Each
 * public entry stores the given Context, most also store the callback, and then load the shared
 * PaySetBean before delegating. Login and payment each have two stages: an SDK step, and a worker
 * thread that calls the backend through HttpDataNet and posts its result through handler. A
 * verified login stores the server userId, which later payment and gift-code requests send.
 * Features the channel lacks answer at once with code "03", and the lifecycle hooks do nothing.
 */
package com.tw.FenreVex.SdkGoinee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gionee.gamesdk.AccountInfo;
import com.gionee.gamesdk.GamePayer;
import com.gionee.gamesdk.GamePlatform;
import com.gionee.gamesdk.OrderInfo;
import com.gionee.gsp.GnEType;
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

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous Handler below, which holds an implicit reference to
 * this instance while its messages are queued.
 */
@SuppressLint("HandlerLeak")
public class PayToolGoinee implements PayInterFace {
    /**
     * Every public entry point replaces this, so worker threads and SDK calls use the Context from
     * the latest call; the init and pay paths cast it to Activity.
     */
    private Context context;

    /**
     * 调用SDK接口回调方法
     */
    private TWCallback callback;
    /**
     * Loaded once by setPaySetBean and then shared by every request builder; it is never reloaded.
     */
    private PaySetBean paySetBean;
    /**
     * First set to the SDK player id, then replaced by the server's userId after verification; it
     * is null until a login succeeds, and payment and gift-code requests send whatever it holds.
     */
    private String userId;


    /**
     * 将子线程的结果转发给回调的处理器
     */
    private Handler handler = new Handler() {

        // 接收Message
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the Looper of the thread that constructs this
            // object, so worker results are delivered there; the callback field is read at
            // delivery time, so a result reaches whichever callback the latest entry point stored.
            callback.responseData(msg.what, msg.obj.toString());
        }
    };
    /**
     * Reassigned from GamePlatform.getInstance in both init and login rather than relied on from
     * an earlier call.
     */
    private GamePlatform mGamePlatform;
    private boolean isLandScape;

    @Override
    public void initSdk(Activity activity, TWPaySettings twPaySettings, boolean isLandScape, TWCallback twCallback) {
        // Passing settings here is the only way appId and appKey reach the bean, and it works only
        // if no earlier entry point has already loaded it.
        this.isLandScape = isLandScape;
        context = activity;
        callback = twCallback;
        setPaySetBean(activity, twPaySettings);
        initGoinee();
    }

    @Override
    public void loginSdk(Context context, TWCallback twCallback) {
        this.context = context;
        callback = twCallback;
        setPaySetBean(context, null);
        loginGoinee();
    }

    @Override
    public void logoutAccount(Context context, final TWCallback twCallback) {
        this.context=context;
        setPaySetBean(context, null);
        // Answers "02" straight to the passed callback, without the SDK and without touching the
        // stored callback field.
        logoutAccountCallBack(twCallback, "02");
    }

    @Override
    public void sdkPay(Context context, Intent intent, TWCallback twCallback) {
        this.context = context;
        callback = twCallback;
        setPaySetBean(context, null);
        payGoinee(intent);
    }

    @Override
    public void logoutSdk(Context context, TWCallback twCallback) {
        this.context = context;
        callback = twCallback;
        setPaySetBean(context, null);
        logoutGoinee();
    }

    /**
     * All seven capability queries return false, matching the entry points below that reply "03"
     * without calling the SDK.
     */
    @Override
    public boolean isSendUserMsgExist() {
        return false;
    }

    @Override
    public boolean isPauseGame() {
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
    public void pauseGame(Context context, TWCallback enterPauseCallback, TWCallback returnGameCallback) {
        this.context = context;
        setPaySetBean(context, null);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        // Both callbacks fire back to back with the same "03" bean, so pausing and resuming are
        // reported in one call.
        enterPauseCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
        returnGameCallback.responseData(PayTool.PAUSE_EVENT, Tools.ToJson(initResultBean));
    }

    @Override
    public void sendUserMsg(Context context, Intent intent, TWCallback twCallback) {
        this.context = context;
        callback = twCallback;
        setPaySetBean(context, null);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        twCallback.responseData(PayTool.SEND_USERMSG_EVENT, Tools.ToJson(initResultBean));
    }

    @Override
    public void showUserCenter(Context context, TWCallback twCallback) {
        this.context = context;
        setPaySetBean(context, null);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        twCallback.responseData(PayTool.SHOW_USERCENTER_EVENT, Tools.ToJson(initResultBean));
    }

    @Override
    public void showBbs(Context context, TWCallback twCallback) {
        this.context = context;
        callback = twCallback;
        setPaySetBean(context, null);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        twCallback.responseData(PayTool.SHOW_BBS_EVENT, Tools.ToJson(initResultBean));
    }

    @Override
    public void showSuspend(Context context, TWCallback twCallback) {
        this.context = context;
        setPaySetBean(context, null);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        twCallback.responseData(PayTool.SHOW_SUSPEND_EVENT, Tools.ToJson(initResultBean));
    }

    @Override
    public void activateCode(Context context, Intent intent, TWCallback twCallback) {
        this.context = context;
        callback = twCallback;
        setPaySetBean(context, null);
        // Delegates to the private overload, whose request sends the userId from a completed
        // login.
        activateCode(intent);
    }

    /**
     * The five lifecycle forwards are empty for this channel.
     */
    @Override
    public void onSdkStop() {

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
    public void onSdkDestroy() {

    }

    /**
     * Loads the bean only on the first call; later calls leave it unchanged, with or without
     * settings. Example: if loginSdk runs before initSdk, the file loads with null settings, and
     * the appId and appKey later given to initSdk are ignored.
     */
    public void setPaySetBean(Context context, TWPaySettings twPaySettings) {
        if (paySetBean == null) {
            // 获取配置文件
            paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");
            if (twPaySettings != null){
                paySetBean.setTwAppId(twPaySettings.getAppId());
                paySetBean.setTwAppKey(twPaySettings.getAppKey());
            }
        }
    }

    /**
     * 初始化
     */
    private void initGoinee() {
        /**
         * 初始化金立SDK
         */
        mGamePlatform = GamePlatform.getInstance(context);
        // The cast requires context to be an Activity; init reports "01" right after this call
        // returns, without waiting for any SDK outcome.
        mGamePlatform.init((Activity) context, GnEType.GAME, paySetBean.getAppid());
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "01";
        initResultBean.channelId=paySetBean.getTwChannelSdkId();
        callback.responseData(PayTool.INIT_EVENT, Tools.ToJson(initResultBean));
    }

    /**
     * 登录
     */
    private void loginGoinee() {
        // The listener shares this bean, but the "01" set on success is never sent, because
        // doSendLoginMsg builds and posts its own bean.
        final LoginResultBean loginResultBean = new LoginResultBean();
        loginResultBean.channelId=paySetBean.getTwChannelSdkId();
        mGamePlatform = GamePlatform.getInstance(context);
        /**
         * 调用登录账户方法，成功后进行登录验证，取消或失败则返回失败结果
         */
        mGamePlatform.loginAccount(111, true, new GamePlatform.LoginListener() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                loginResultBean.code = "01";
                // The SDK player id is kept only until the server verification replaces it.
                userId = accountInfo.mPlayerId;
                doSendLoginMsg(accountInfo.mToken, userId, accountInfo.mNickName);
            }

            @Override
            public void onError(Exception exception) {
                loginResultBean.code = "04";
                // Error and cancel both give "04" through handler, so the reply arrives on the
                // handler's thread.
                handler.sendMessage(handler.obtainMessage(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean)));
            }

            @Override
            public void onCancel() {
                loginResultBean.code = "04";
                handler.sendMessage(handler.obtainMessage(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean)));
            }
        });
    }

    // ============================================================================= 第三方用户登录验证 =

    /**
     * 登录验证
     *
     * @param sessionId 登录token
     * @param id 登陆id
     * @param userName 用户昵称
     */
    private void doSendLoginMsg(final String sessionId, final String id, final String userName) {
        // Sends the SDK token to the backend on a worker thread and always posts one LOGIN_EVENT,
        // whichever path is taken.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Gives this worker a Looper for any library call that needs one; Looper.loop is
                // never called.
                Looper.prepare();

                final LoginResultBean loginResultBean = new LoginResultBean();
                loginResultBean.channelId=paySetBean.getTwChannelSdkId();
                try {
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
                    String strJson = dataNet.sendLoginMsg(context, jsonObject);
                    // The reply is decrypted before parsing, and a null or empty decrypted string
                    // counts as failure.
                    strJson = EncryptionTools.decrypt(strJson);

                    if (strJson!=null && !strJson.equals("")){
                        JSONObject response = new JSONObject(strJson);
                        // Only resultCode "0000" counts as success; a missing key throws
                        // JSONException, which the catch below turns into "04".
                        if (response.getString("resultCode").equals("0000")) {
                            loginResultBean.code = "01";
                            loginResultBean.sessionId = response.getString("sessionCheckId");
                            // Replaces userId with the server-side id that payment and gift-code
                            // requests then send.
                            userId = response.getString("userId");
                            loginResultBean.userId = userId;
                            loginResultBean.userName = userName;
                            loginResultBean.channelId=paySetBean.getTwChannelSdkId();
                        } else {
                            loginResultBean.code = "04";
                        }
                    }else {
                        loginResultBean.code = "04";
                    }
                } catch (Exception e) {
                    loginResultBean.code = "04";
                    e.printStackTrace();
                }

                // Built after the try so that success and every failure reach the callback once.
                Message message = new Message();
                message.what = PayTool.LOGIN_EVENT;
                message.obj = Tools.ToJson(loginResultBean);
                handler.sendMessage(message);
            }
        };
        thread.start();
    }


    // ============================================================================ 第三方统一获取订单接口 =

    /**
     * 支付
     */
    private void payGoinee(Intent intent) {
        doBuyInfo(intent);
    }

    /**
     * 支付第一步，获取订单信息
     */
    private void doBuyInfo(final Intent intent) {
        // Each payment keeps its own order serial, so a second payment started before the first
        // one's callbacks arrive leaves the first one's serial in place.
        final String orderSerial = intent.getStringExtra(PayKey.OrderSerial);
        // Extras are read on the calling thread before the worker starts; a missing extra is null,
        // and org.json's put drops that key from the request.
        final String goodId = intent.getStringExtra(PayKey.GoodId);

        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                final PayResultBean payResultBean = new PayResultBean();
                payResultBean.channelId = paySetBean.getTwChannelSdkId();
                // userId is read when the worker runs, so it reflects the latest completed login.
                payResultBean.userId = userId;
                payResultBean.orderId = orderSerial;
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
                    String strJson = dataNet.getOrderMsg(context, jsonObject);
                    strJson = EncryptionTools.decrypt(strJson);

                    if (strJson!=null && !strJson.equals("")){
                        System.out.println(strJson);
                        JSONObject response = new JSONObject(strJson);
                        // On "0000", the nested result string is parsed again as JSON, and its
                        // orderDate becomes the submit time given to the payer; sdkGoineePay then
                        // runs on this worker thread.
                        if (response.getString("resultCode").equals("0000")) {
                            JSONObject order = new JSONObject(response.getString("result"));
                            String orderDate = order.getString("orderDate");
                            sdkGoineePay(orderDate, orderSerial);
                        }else {
                            payResultBean.code = "04";
                            handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
                        }
                    }else {
                        payResultBean.code = "04";
                        handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
                    }

                } catch (Exception e) {
                    // Any failure before the payer starts yields one PAY_EVENT with "04";
                    // sdkGoineePay catches its own exceptions, so none come back here.
                    payResultBean.code = "04";
                    handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }
    // ========================================================================= 金立支付方法 =

    /**
     * 获取订单信息
     *
     * @param out_order_no 商户订单号
     * @param api_key      业务密钥
     */
    protected String getProductInfo(String out_order_no, String api_key) throws JSONException {
        // Serializes the order number, key and current time from Tools.getDate into a JSON string;
        // a JSONException goes to the caller.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("out_order_no", out_order_no);
        jsonObject.put("api_key", api_key);
        jsonObject.put("submit_time", Tools.getDate());
        return jsonObject.toString();
    }

    private void sdkGoineePay(String orderDate, final String orderSerial) {
        // The callbacks below all share this one bean, so each outcome only changes its code
        // before sending.
        final PayResultBean payResultBean = new PayResultBean();
        payResultBean.channelId = paySetBean.getTwChannelSdkId();
        payResultBean.orderId = orderSerial;
        payResultBean.userId = userId;
        try {
            // The payer requires context to be an Activity; any exception during setup or the pay
            // call is caught below and posted as "04".
            final GamePayer mGamePayer = new GamePayer((Activity) context);
            final GamePayer.GamePayCallback payCallback = new GamePayer.GamePayCallback(Objects.requireNonNull(mGamePayer)) {
                @Override
                public void onPaySuccess() {
                    super.onPaySuccess();
                    payResultBean.code = "01";
                    // The SDK callbacks call callback directly rather than through handler, so pay
                    // results arrive on whatever thread the SDK uses.
                    callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
                }

                @Override
                public void onPayFail(String message) {
                    super.onPayFail(message);
                    // The failure message is read as an integer code: "6002" gives "03", "4006"
                    // gives "02", and any other number gives "04".
                    switch (Integer.parseInt(message)) {
                        case 6002:
                            payResultBean.code = "03";
                            break;
                        case 4006:
                            payResultBean.code = "02";
                            break;
                        default:
                            payResultBean.code = "04";
                            break;
                    }
                    callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
                }

                @Override
                public void onPayCancel() {
                    super.onPayCancel();
                    // Cancellation has its own code, "05", distinct from the failure codes above.
                    payResultBean.code = "05";
                    callback.responseData(PayTool.PAY_EVENT, Tools.ToJson(payResultBean));
                }
            };

            final OrderInfo orderInfo = new OrderInfo();
            // The api key is the same app id given to GamePlatform.init, not the TW app key, and
            // the caller's order serial serves as the merchant order number.
            orderInfo.setApiKey(paySetBean.getAppid());
            orderInfo.setOutOrderNo(orderSerial);
            orderInfo.setSubmitTime(orderDate);

            mGamePayer.pay(orderInfo, payCallback);
        } catch (Exception e) {
            e.printStackTrace();

            payResultBean.code = "04";
            handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT, Tools.ToJson(payResultBean)));
        }
    }

    // ========================================================================= 金立注销接口 =

    /**
     * 注销
     */
    private void logoutGoinee() {
        // Logout makes no SDK call and reports "01" to the stored callback at once.
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "01";
        callback.responseData(PayTool.LOGOUT_EVENT, Tools.ToJson(initResultBean));
    }

    /**
     * The code comes from the caller, and the reply goes to the passed callback rather than the
     * field.
     */
    private void logoutAccountCallBack(TWCallback twCallback, String code) {
        InitResultBean initResultBean=new InitResultBean();
        initResultBean.code=code;
        twCallback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT,Tools.ToJson(initResultBean));
    }

    // ======================================================================= 礼品码 =

    private void activateCode(final Intent intent) {
        // Runs the request on a worker thread without Looper.prepare and forwards the raw,
        // undecrypted string as the ACTIVATE_EVENT payload.
        Thread thread = new Thread() {

            @Override
            public void run() {
                HttpDataNet dataNet = new HttpDataNet();
                String strJson = dataNet.activateCode(context, intent, paySetBean.getTwAppId(), paySetBean.getTwChannelSdkId(), userId);

                handler.sendMessage(handler.obtainMessage(PayTool.ACTIVATE_EVENT, strJson));
            }
        };
        thread.start();
    }

}
