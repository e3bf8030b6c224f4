/*
 * Static entry point for the game's SDK calls. On first use, load reads a class name from the
 * twonlinepay.xml asset and creates that PayInterFace once. Most methods then log, forward to it,
 * and turn any exception into a callback carrying the event id and a failure code. initSdk also
 * records appId and fills ServerPath from onlinePayUrl.xml before the channel's own init, while
 * checkVersion and updateApp go to AppUpdate instead. The feature checks, pauseGame, activateCode
 * and the lifecycle methods never call load, so they rely on an earlier call having created the
 * instance.
 */
package com.tw.FenreVex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tw.FenreVex.Callback.TWCallback;
import com.tw.FenreVex.Net.ServerPath;
import com.tw.FenreVex.bean.InitResultBean;
import com.tw.FenreVex.bean.TWPaySettings;
import com.tw.FenreVex.tools.Tools;
import com.tw.FenreVex.update.AppUpdate;

public class PayTool {
	/**
	 * Event ids passed as the first argument of TWCallback.responseData when a call fails here.
	 */
	public static final int INIT_EVENT = 1;
	public static final int LOGIN_EVENT = 2; 
	public static final int PAY_EVENT = 3;
	public static final int LOGOUT_EVENT = 4;
	public static final int SEND_USERMSG_EVENT = 5;
	public static final int SHOW_USERCENTER_EVENT = 6;
	public static final int SHOW_BBS_EVENT = 7;
	public static final int SHOW_SUSPEND_EVENT = 8; 
	public static final int PAUSE_EVENT = 9;
	public static final int ACTIVATE_EVENT = 10;
	public static final int CHECKCERSION_EVENT = 11;
	public static final int UPDATEAPP_EVENT = 12;
	public static final int LOGOUT_ACCOUNT_EVENT = 13;
	
	/**
	 * Created once by load and shared by all the static methods. It stays null if the class cannot
	 * be created; calls then throw NullPointerException, which their catch blocks handle.
	 */
	private static PayInterFace payInterFace;
	
	/**
	 * Set from the settings on each initSdk call; null before the first one.
	 */
	public static String appId;
	
	/**
	 * The named class needs a public no-argument constructor. A missing or wrong class is only
	 * printed and leaves payInterFace null, so load runs again on the next call.
	 */
	private static void load(Context context) {
		if (payInterFace == null) {
			String appClassPath = Tools.getChannelFromAssets(context,"twonlinepay.xml");
			try {
				Class<PayInterFace> clazz = (Class<PayInterFace>) Class.forName(appClassPath);
			    payInterFace = clazz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void initSdk(Activity activity, TWPaySettings paySettings, boolean isLandScape, TWCallback initCallback) {
		System.out.println("initSdk:"+isLandScape);
		try {
			System.out.println("支付sdk，initSdk()："+activity+","+paySettings+","+isLandScape+","+initCallback);
			// Order matters: the implementation is loaded and the URLs are read before the
			// channel's initSdk runs, so ServerPath is already filled when that init starts.
			load(activity);
			appId = paySettings.getAppId();
			ServerPath.setUrl(activity,"onlinePayUrl.xml");
			payInterFace.initSdk(activity, paySettings, isLandScape, initCallback);
		} catch (Exception e) {
			e.printStackTrace();
			// Example: a null paySettings throws at getAppId, and the callback gets event 1 with
			// code 02.
			callbackExecption(initCallback, INIT_EVENT,"02");
		}
	}
	
	public static void loginSdk(Context context, TWCallback loginCallback) {
		try {
			System.out.println("支付sdk，loginSdk()："+context+","+loginCallback);
			load(context);
			payInterFace.loginSdk(context, loginCallback);
		} catch (Exception e) {
			e.printStackTrace();
			// Login failures report LOGIN_EVENT with code 04.
			callbackExecption(loginCallback, LOGIN_EVENT,"04");
		}

	}
	
	public static void sdkPay(Context context, Intent intent, 
			TWCallback payCallback) {
		try {
			System.out.println("支付sdk，sdkPay()："+context+","+payCallback+","+intent);
			load(context);
			payInterFace.sdkPay(context, intent, payCallback);
		} catch (Exception e) {
			e.printStackTrace();
			// Payment failures also use code 04, under PAY_EVENT.
			callbackExecption(payCallback, PAY_EVENT,"04");
		}
	}
	
	public static void logoutAccount(Context context, TWCallback logoutAccCallback) {
		try {
			System.out.println("支付sdk，logoutAccount()："+context+","+logoutAccCallback);
			load(context);
			payInterFace.logoutAccount(context, logoutAccCallback);
		} catch (Exception e) {
			e.printStackTrace();
			callbackExecption(logoutAccCallback, LOGOUT_ACCOUNT_EVENT,"01");
		}
	}
	
	public static void logoutSdk(Context context, TWCallback logoutSdkCallback) {
		try {
			System.out.println("支付sdk，logoutsdk()："+context+","+logoutSdkCallback);
			load(context);
			payInterFace.logoutSdk(context, logoutSdkCallback);
		} catch (Exception e) {
			e.printStackTrace();
			callbackExecption(logoutSdkCallback, LOGOUT_EVENT,"01");
		}
	}
	
	/**
	 * Does not call load; before any loading call payInterFace is null, and the caught exception
	 * makes this return false.
	 */
	public static boolean isSendUserMsgExit() {
		boolean ret;
		try {
			ret =  payInterFace.isSendUserMsgExist();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	public static void sendUserMsg(Context context, Intent intent, 
			TWCallback sendUserMsgCallback) {
		try {
			System.out.println("支付sdk，sendUserMsg()："+context+","+sendUserMsgCallback+","+intent);
			load(context);
			payInterFace.sendUserMsg(context, intent, sendUserMsgCallback);
		} catch (Exception e) {
			e.printStackTrace();
			callbackExecption(sendUserMsgCallback, SEND_USERMSG_EVENT,"01");
		}
	}
	
	/**
	 * Like the other feature checks, this returns false when the instance is missing or the call
	 * throws.
	 */
	public static boolean isUserCenterExit() {
		boolean ret;
		try {
			ret =  payInterFace.isUserCenterExist();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	public static void showUserCenter(Context context, 
			TWCallback showUserCenterCallback) {
		try {
			System.out.println("支付sdk，showUserCenter()："+context+","+showUserCenterCallback);
			load(context);
			payInterFace.showUserCenter(context, showUserCenterCallback);
		} catch (Exception e) {
			e.printStackTrace();
			callbackExecption(showUserCenterCallback, SHOW_USERCENTER_EVENT, "01");
		}
	}
	
	public static boolean isBbsExit() {
		boolean ret;
		try {
			ret =  payInterFace.isBbsExist();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	public static boolean isBbsLogo(){
		boolean ret;
		try {
			ret =  payInterFace.isBbsLogo();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	public static void showBbs(Context context, TWCallback showBBSCallback) {
		try {
			System.out.println("支付sdk，showBbs()："+context+","+showBBSCallback);
			load(context);
			payInterFace.showBbs(context, showBBSCallback);
		} catch (Exception e) {
			e.printStackTrace();
			callbackExecption(showBBSCallback, SHOW_BBS_EVENT,"01");
		}
	}
	
	public static boolean isSuspendExit() {
		boolean ret;
		try {
			ret =  payInterFace.isSuspendExist();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	public static void showSuspend(Context context, 
			TWCallback showSuspendCallback) {
		try {
			System.out.println("支付sdk，showSuspend()："+context+","+showSuspendCallback);
			load(context);
			payInterFace.showSuspend(context, showSuspendCallback);
		} catch (Exception e) {
			e.printStackTrace();
			callbackExecption(showSuspendCallback, SHOW_SUSPEND_EVENT, "01");
		}
	}
	
	public static boolean isPauseGame() {
		boolean ret;
		try {
			ret =  payInterFace.isPauseGame();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	public static void pauseGame(Context context, TWCallback pauseGameCallback, 
			TWCallback returnGameCallback) {
		try {
			System.out.println("支付sdk，showSuspend()："+context+","+pauseGameCallback+","+returnGameCallback);
			// Skips load, so the instance must already exist. On failure, both callbacks receive
			// PAUSE_EVENT with code 03.
			payInterFace.pauseGame(context, pauseGameCallback, returnGameCallback);
		} catch (Exception e) {
			e.printStackTrace();
			callbackExecption(pauseGameCallback, PAUSE_EVENT,"03"); 
			callbackExecption(returnGameCallback, PAUSE_EVENT,"03"); 
		}
	}

	
	public static void activateCode(Context context, Intent intent, TWCallback activateCodeCallback){
		try {
			System.out.println("支付sdk，activateCode()："+context+","+activateCodeCallback+","+intent);
			// Also skips load. A failure reports ACTIVATE_EVENT with code 05, the same code
			// HttpDataNet.activateCode uses for its own failures.
			payInterFace.activateCode(context, intent, activateCodeCallback);
		} catch (Exception e) {
			e.printStackTrace();
			callbackExecption(activateCodeCallback, ACTIVATE_EVENT,"05"); 
		}
		
	}
	
	public static void checkVersion(Context context,String versionName,TWCallback twCallback){
		try {
			System.out.println("支付sdk，checkVersion()："+context+","+twCallback+","+versionName);
			 // Version checks go to the AppUpdate singleton, not the channel implementation; a
			 // failure reports code 02.
			 AppUpdate.getAppUpdate().checkVersion(context, versionName, twCallback);
		} catch (Exception e) {
			e.printStackTrace();
			callbackExecption(twCallback, CHECKCERSION_EVENT, "02"); 
		}
	}
	
	public static void updateApp(Context context,TWCallback twCallback){
		try {
			System.out.println("支付sdk，updateApp()："+context+","+twCallback);
			// Failure reports UPDATEAPP_EVENT with code 03.
			AppUpdate.getAppUpdate().updateApp(context, twCallback);
		} catch (Exception e) {
			e.printStackTrace();
			callbackExecption(twCallback, UPDATEAPP_EVENT, "03"); 
		}
	}
	
	public static boolean isChannelLogoExit(){
		boolean ret;
		try {
			ret =  payInterFace.isChannelLogoExist();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	public static void onSdkResume() {
		try {
			// The lifecycle forwards only print errors, because they have no callback to report
			// through.
			payInterFace.onSdkResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onSdkPause() {
		try {
			payInterFace.onSdkPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onSdkStop() {
		try {
			payInterFace.onSdkStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onSdkDestroy() {
		try {
			payInterFace.onSdkDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onSdkNesIntent(Intent intent) {
		try {
			// Forwards to onSdkNewIntent, although this method's own name differs.
			payInterFace.onSdkNewIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds an InitResultBean holding only the failure code and passes its JSON to the callback
	 * under the given event id. Example: a failing sdkPay leads to responseData(3, ...) with a
	 * bean whose code is 04.
	 */
	private static void callbackExecption(TWCallback twCallback, int code,String code2){
		InitResultBean bean = new InitResultBean();
		bean.code = code2;
		twCallback.responseData(code, Tools.ToJson(bean));
		System.out.println("paytools异常捕获" + Tools.ToJson(bean));
	}
	
}
