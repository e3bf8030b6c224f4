/*
 * Adapts the SuperPlatform channel SDK to the PayInterFace contract. Each public entry stores the
 * latest Context and TWCallback, loads settings from the twonlinepay.xml asset if needed, then
 * hands off to a private routine. Init, login, pay and activation results are turned into JSON
 * strings and posted through the handler, so the caller's callback runs on the thread whose Looper
 * created this object; the other actions call the callback directly. Login sends the SDK token to
 * the backend through HttpDataNet on a worker thread and stores the returned userId, which the
 * later order, pay-result and activation requests send. superPlatform is assigned only by initSdk,
 * so the SDK-backed methods depend on init having run first.
 */
package com.tw.FenreVex.SdkYW;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.ewan.supersdk.open.CollectInfo;
import cn.ewan.supersdk.open.InitInfo;
import cn.ewan.supersdk.open.PayInfo;
import cn.ewan.supersdk.open.SuperCollectRoleData;
import cn.ewan.supersdk.open.SuperInitListener;
import cn.ewan.supersdk.open.SuperLogin;
import cn.ewan.supersdk.open.SuperLoginListener;
import cn.ewan.supersdk.open.SuperLogoutListener;
import cn.ewan.supersdk.open.SuperPayListener;
import cn.ewan.supersdk.open.SuperPlatform;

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

public class PayToolYW implements PayInterFace {
    /**
     * Replaced by every public entry point. Login, pay, role-data, user-center and logout cast it
     * to Activity, so those calls need an Activity context.
     */
    private Context context;
    /**
     * Loaded from the asset file by the first setPaySetBean call and reused for the life of this
     * object.
     */
    private PaySetBean paySetBean;
    /**
     * Read when a handler message is delivered, not when it is sent. A result posted by an earlier
     * request therefore reaches whichever callback the most recent entry call stored.
     */
    private TWCallback callback;
    /**
     * Assigned only inside initYW, so the login, pay, logout, user-center and role-data paths
     * depend on initSdk having run first.
     */
    private SuperPlatform superPlatform;
    /**
     * Holds the order of the latest pay call. Both the order request and payCallBack read this
     * field rather than a local copy.
     */
    private String orderSerial;
    /**
     * Backend user id stored by a successful login. It is null before that, and that null is sent
     * as-is in the order request, pay result and activation call.
     */
    private String userId;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object. Each message carries the event id in what and the JSON string in
     * obj.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            callback.responseData(msg.what, msg.obj.toString());
        }
    };

    /**
     * The only entry that passes real settings. It can put the app id and key from TWPaySettings
     * into paySetBean only if no earlier call has already loaded the bean.
     */
    @Override
    public void initSdk(Activity activity, TWPaySettings paySettings, boolean isLandScape, TWCallback callback) {
        context = activity;
        this.callback = callback;
        setPaySetBean(activity, paySettings);
        initYW(activity, isLandScape);
    }

    @Override
    public void loginSdk(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        // With null settings the app id and key stay as the asset file holds them, unless initSdk
        // loaded the bean earlier.
        setPaySetBean(context,null);
        loginYW();
    }

    @Override
    public void sdkPay(Context context, Intent intent, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context,null);
        payYW(intent);
    }

    @Override
    public void logoutSdk(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context,null);
        logoutYW();
    }

    @Override
    public boolean isSendUserMsgExist() {
        return true;
    }

    @Override
    public void sendUserMsg(Context context, Intent intent, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context,null);
        sendUserMsg(intent);
    }

    /**
     * Asks the SDK instance whether it has a platform page, so it depends on initYW having set
     * superPlatform.
     */
    @Override
    public boolean isUserCenterExist() {
        return superPlatform.isHasPlatform();
    }

    @Override
    public void showUserCenter(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context,null);
        showUserCenter();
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
        this.context = context;
        this.callback = callback;
        setPaySetBean(context,null);
        // This adapter has no forum, so the "03" result goes straight to the callback on the
        // calling thread instead of through the handler.
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        callback.responseData(PayTool.SHOW_BBS_EVENT,Tools.ToJson(initResultBean));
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
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        callback.responseData(PayTool.SHOW_SUSPEND_EVENT,Tools.ToJson(initResultBean));
    }

    @Override
    public boolean isPauseGame() {
        return false;
    }

    /**
     * Does not store either callback. It sends the same "03" result under PAUSE_EVENT to both the
     * pause and the return callback immediately.
     */
    @Override
    public void pauseGame(Context context, TWCallback pauseGameCallback, TWCallback returnGameCallback) {
        this.context = context;
        setPaySetBean(context,null);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "03";
        pauseGameCallback.responseData(PayTool.PAUSE_EVENT,Tools.ToJson(initResultBean));
        returnGameCallback.responseData(PayTool.PAUSE_EVENT,Tools.ToJson(initResultBean));
    }

    @Override
    public boolean isChannelLogoExist() {
        return false;
    }

    @Override
    public void activateCode(Context context, Intent intent, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context,null);
        activateCode(intent);
    }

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
     * Loads the bean only while the field is null, so paySettings are applied on the first load
     * alone. Later calls, including a later initSdk with settings, leave the bean and its app id
     * and key unchanged.
     */
    public void setPaySetBean(Context context, TWPaySettings paySettings) {
        if (paySetBean==null) {
            paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");
            if (paySettings!=null){
                paySetBean.setTwAppId(paySettings.getAppId());
                paySetBean.setTwAppKey(paySettings.getAppKey());
            }
        }
    }

    private void initYW(Activity activity, boolean isLandScape){

        try{
            // superPlatform is set before onCreate and init run, so if one of those later steps
            // throws, the field still holds the instance.
            superPlatform = SuperPlatform.getInstance();
            superPlatform.onCreate(activity);
            InitInfo info = new InitInfo();
            info.setAppId(paySetBean.getAppid());//应用ID
            // The sign key, packet id and debug mode are read straight from the asset on each init
            // rather than from paySetBean.
            info.setSignKey(Tools.getValueFromAssetsByParamName(context,"twonlinepay.xml","signkey"));//签名密钥
            info.setPacketid(Tools.getValueFromAssetsByParamName(context, "twonlinepay.xml","packetid"));//分包ID
            // Integer.parseInt throws NumberFormatException on a missing or non-numeric debugmode
            // value, and the catch below reports that as init code "03".
            info.setDebugMode(Integer.parseInt(Tools.getValueFromAssetsByParamName(context,"twonlinepay.xml","debugmode")));//调试模式
            superPlatform.init(activity, info, new SuperInitListener() {
                @Override
                public void callback(int code, String data) {
                    System.out.println(code);
                    // Only SDK code 100 maps to "01"; every other code the listener receives
                    // reports "02".
                    switch (code) {
                        case 100:
                            initCallback("01");
                            break;
                        default:
                            initCallback("02");
                            break;
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            // Exceptions thrown before the SDK answers are reported as "03", apart from the SDK's
            // own non-100 result "02".
            initCallback("03");
        }
    }

    private void initCallback(String code){
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = code;
        // Goes out through the handler, so the callback runs on the handler's thread even when the
        // SDK listener fires on another thread.
        initResultBean.channelId = paySetBean.getTwChannelSdkId();
        handler.sendMessage(handler.obtainMessage(PayTool.INIT_EVENT,Tools.ToJson(initResultBean)));
    }

    private  void loginYW(){
        try{
            // The cast requires context to be an Activity. A ClassCastException here lands in the
            // catch and reports "04".
            superPlatform.login((Activity) context, new SuperLoginListener() {
                @Override
                public void callback(int code, SuperLogin login) {
                    switch (code){
                        // Only code 116 continues to the backend check, passing the SDK token,
                        // openid and username. The login result is sent later from that worker
                        // thread.
                        case 116:
                            doSendLoginMsg(login.getToken(),login.getOpenid(),login.getUsername());
                            break;
                        default:
                            loginCallBack("04","","","");
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            loginCallBack("04", "", "", "");
        }
    }

    private void loginCallBack(String code,String userId,String userName,String sessionId){
        LoginResultBean loginResultBean = new LoginResultBean();
        loginResultBean.code = code;
        loginResultBean.userId = userId;
        loginResultBean.channelId = paySetBean.getTwChannelSdkId();
        loginResultBean.userName = userName;
        loginResultBean.sessionId = sessionId;
        handler.sendMessage(handler.obtainMessage(PayTool.LOGIN_EVENT, Tools.ToJson(loginResultBean)));
    }

    /**
     * Runs the backend session check off the calling thread. The SDK token becomes sessionId and
     * the SDK openid becomes uid in the request, and each outcome ends in a loginCallBack.
     */
    private void doSendLoginMsg(final String sessionId,final String id,final String userName){

        new Thread(){
            public void run() {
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
                    String response = dataNet.sendLoginMsg(context, jsonObject);
                    // Decryption happens before the empty check, so the null or empty test applies
                    // to the decrypted text.
                    response = EncryptionTools.decrypt(response);
                    if (response != null && !response.equals("")) {
                        JSONObject responseJson = new JSONObject(response);
                        // Only resultCode "0000" counts as success. getString throws JSONException
                        // when a key is missing, and the catch turns that into "04".
                        if (responseJson.getString("resultCode").equals("0000")) {
                            String sessionCheckId = responseJson.getString("sessionCheckId");
                            // The backend userId, not the SDK openid, is stored in the field and
                            // returned. The SDK username comes back as userName and sessionCheckId
                            // as sessionId.
                            userId = responseJson.getString("userId");
                            loginCallBack("01", userId, userName, sessionCheckId);
                        } else {
                            loginCallBack("04", "", "", "");
                        }
                    } else {
                        loginCallBack("04","","","");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loginCallBack("04","","","");
                }
            }
        }.start();
    }

    private void payYW(Intent intent) {
        doBuyInfo(intent);
    }

    private void doBuyInfo(final Intent intent) {
        // Extras are read on the calling thread, and orderSerial is written to the shared field
        // before the worker starts.
        orderSerial = intent.getStringExtra(PayKey.OrderSerial);
        final String goodId = intent.getStringExtra(PayKey.GoodId);

        new Thread(){
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", paySetBean.getTwAppId());
                    jsonObject.put("goodId",goodId);
                    jsonObject.put("orderCode", orderSerial);
                    // This is whatever the last successful login stored, or null if no login has
                    // succeeded.
                    jsonObject.put("userId", userId);
                    jsonObject.put("channelId", paySetBean.getTwChannelSdkId());
                    jsonObject.put("sdkId", paySetBean.getTwAppServerId());
                    jsonObject.put("appGoodVersion", paySetBean.getTwGoodsVersion());
                    jsonObject.put("sdkVersion", paySetBean.getTwAppSdkVersion());
                    HttpDataNet dataNet = new HttpDataNet();
                    String response = dataNet.getOrderMsg(context, jsonObject);
                    if (response != null && !response.equals("")) {
                        response = EncryptionTools.decrypt(response);
                        System.out.println(response);
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.getString("resultCode").equals("0000")) {
                            // The result field is itself a JSON string, so it is parsed a second
                            // time to reach the goods fields.
                            JSONObject orderJson = new JSONObject(responseJson.getString("result"));
                            String goodName = orderJson.getString("goodName");
                            // goodMoney arrives as a string and is parsed to a float; for example
                            // "6.00" becomes 6.0f. A non-numeric value throws
                            // NumberFormatException and reports "04".
                            float goodMoney = Float.parseFloat(orderJson.getString("goodMoney"));
                            String goodDesc = orderJson.getString("goodDetail");
                            System.out.println(goodMoney);
                            // The pay call runs on this worker thread, so a Looper is prepared
                            // first for any Handler the SDK creates here. Looper.loop blocks until
                            // YWPay quits the loop once the payment has its result.
                            Looper.prepare();
                            YWPay(goodMoney, goodName, goodDesc);
                            Looper.loop();
                        } else {
                            payCallBack("04");
                        }
                    } else {
                        payCallBack("04");
                    }
                } catch (Exception e) {
                    // Network, decryption and parse failures all end here as pay code "04".
                    payCallBack("04");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Must run on a thread with a prepared Looper, because it captures Looper.myLooper and quits
     * that Looper when the pay flow finishes.
     */
    private void YWPay(float goodMoney ,String goodName, String goodDesc){
        final Looper looper = Looper.myLooper();
        try{
            PayInfo payInfo = new PayInfo();
            payInfo.setPrice(goodMoney);//价格
            // Server id and quantity are fixed, so the SDK always sees one unit on server "1".
            // orderSerial travels as the custom info.
            payInfo.setServerId("1");//所在服务器
            payInfo.setProductName(goodName);//商品名称
            payInfo.setProductDesc(goodDesc);//商品描述
            payInfo.setGoods(1);//购买数量
            payInfo.setCutsomInfo(orderSerial);//自定义内容 -- 订单信息
            superPlatform.pay((Activity) context, true, payInfo, new SuperPayListener() {
                @Override
                public void callback(int code, String data) {
                    System.out.println("支付回调:" + code);
                    switch (code) {
                        case 108:
                            payCallBack("01");
                            break;
                        case 109:
                            payCallBack("04");
                            break;
                        // Code 112 is deliberately left without a callback, and the loop keeps
                        // running. Every code not listed here is reported as failure "04".
                        case 112:
                            break;
                        case 103:
                            payCallBack("03");
                            break;
                        case 113:
                            payCallBack("02");
                            break;
                        case 118:
                            payCallBack("05");
                            break;
                        default:
                            payCallBack("04");
                            break;
                    }
                    // Quitting on any code other than 112 ends Looper.loop in doBuyInfo so the
                    // worker thread can finish. quitSafely still delivers messages already due
                    // before it returns control.
                    if (code != 112) {
                        looper.quitSafely();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            payCallBack("04");
            // The catch also quits the loop. Without this, the worker would stay blocked in
            // Looper.loop with no pay callback left to release it.
            looper.quitSafely();
        }
    }

    /**
     * Reads orderSerial and userId from the fields at send time, so the result carries the latest
     * stored values.
     */
    private void payCallBack(String code) {
        PayResultBean bean = new PayResultBean();
        bean.code = code;
        bean.channelId = paySetBean.getTwChannelSdkId();
        bean.orderId = orderSerial;
        bean.userId = userId;
        handler.sendMessage(handler.obtainMessage(PayTool.PAY_EVENT,Tools.ToJson(bean)));
    }

    /**
     * Reports "01" directly without calling the SDK; the SDK account logout goes through
     * logoutAccount instead.
     */
    private void logoutYW(){
        InitResultBean bean = new InitResultBean();
        bean.code = "01";
        callback.responseData(PayTool.LOGOUT_EVENT,Tools.ToJson(bean));
    }

    /**
     * Sends the intent's role data to the SDK as a login-role record with an empty last field. It
     * then reports "01" directly, without any SDK result to wait on.
     */
    private void sendUserMsg(Intent intent) {
        GameRoleBean bean = new GameRoleBean(intent);
        CollectInfo loginInfo = new CollectInfo(SuperCollectRoleData.getCollectRoleDataType(SuperCollectRoleData.loginRole),//数据类型
                bean.getServerId(), bean.getServerName(), bean.getRoleId(),bean.getRoleName(),bean.getRoleLevel(),"");
        superPlatform.collectData((Activity) context,loginInfo);
        InitResultBean initResultBean = new InitResultBean();
        initResultBean.code = "01";
        callback.responseData(PayTool.SEND_USERMSG_EVENT,Tools.ToJson(initResultBean));
    }

    /**
     * Passes the backend's reply string through unchanged as the ACTIVATE_EVENT payload, along
     * with the stored userId and the app and channel ids.
     */
    private void activateCode(final Intent intent) {
        new Thread(){
            public void run() {
                HttpDataNet dataNet = new HttpDataNet();
                String activateResult = dataNet.activateCode(context,intent,paySetBean.getTwAppId(),paySetBean.getTwChannelSdkId(),userId);
                handler.sendMessage(handler.obtainMessage(PayTool.ACTIVATE_EVENT,activateResult));
            }
        }.start();
    }

    private void showUserCenter()
    {
        InitResultBean initResultBean = new InitResultBean();
        try {
            // "01" is reported as soon as enterPlatform returns; no listener is passed, so nothing
            // that happens inside the platform page is reported.
            if (isUserCenterExist()) {
                superPlatform.enterPlatform((Activity) context, null);
                initResultBean.code = "01";
            }else {
                initResultBean.code = "03";
            }
        } catch (Exception e) {
            e.printStackTrace();
            initResultBean.code = "03";
        }
        callback.responseData(PayTool.SHOW_USERCENTER_EVENT,Tools.ToJson(initResultBean));
    }

    @Override
    public void logoutAccount(Context context, TWCallback callback) {
        this.context = context;
        this.callback = callback;
        setPaySetBean(context,null);
        logoutAccount();
    }

    /**
     * Only codes 107 and 123 produce a callback, "01"; any other logout code is ignored. "03" is
     * sent only if the logout call itself throws.
     */
    private void logoutAccount() {
        try{
            superPlatform.logout((Activity) context, new SuperLogoutListener() {
                @Override
                public void callback(int code, String data) {
                    switch (code) {
                        case 107:
                        case 123:
                            logoutAccountCallBack("01");
                        default:
                            break;
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            logoutAccountCallBack("03");
        }
    }

    /**
     * Calls the callback directly, so when the SDK listener triggers it, it runs on the listener's
     * thread rather than the handler's.
     */
    private void logoutAccountCallBack(String code){
        InitResultBean bean = new InitResultBean();
        bean.code = code;
        callback.responseData(PayTool.LOGOUT_ACCOUNT_EVENT, Tools.ToJson(bean));
    }
}
