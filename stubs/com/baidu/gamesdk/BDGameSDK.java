// Stand-in for the Baidu game SDK (com.baidu.gamesdk, com.baidu.platformsdk), a sign-in and
// billing service that cannot be had here. Init answers success for an app id and key, login
// answers a token made from them, pay answers cancelled (-30) unless a test called
// BDGameSDK.answerPaid.
package com.baidu.gamesdk;

import android.app.Activity;

import com.baidu.platformsdk.PayOrderInfo;

public class BDGameSDK {

	private static BDGameSDKSetting setting;
	private static String token;
	private static boolean paid;

	/** For tests only: the next pay answers paid (0) instead of cancelled (-30). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** For tests only: the domain the last successful init ran against (null: none). */
	public static BDGameSDKSetting.Domain domain() {
		return setting == null ? null : setting.domain;
	}

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		boolean ok = setting.appId > 0 && setting.appKey != null && setting.appKey.length() > 0;
		BDGameSDK.setting = ok ? setting : null;
		System.out.println("BDGameSDK.init " + setting.appId + " " + setting.domain + " " + setting.orientation);
		response.onResponse(ok ? 0 : -10, ok ? "init ok" : "bad app id or key", null);
	}

	public static void login(IResponse<Void> response) {
		if (setting == null) {
			response.onResponse(-20, "not initialised", null);
			return;
		}
		token = Long.toHexString((setting.appId + setting.appKey + System.nanoTime()).hashCode() & 0xffffffffL);
		response.onResponse(0, "login ok", null);
	}

	public static String getLoginAccessToken() {
		return token;
	}

	public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
		System.out.println("BDGameSDK.pay " + order);
		if (token == null) {
			response.onResponse(-31, "not logged in", order);
			return;
		}
		response.onResponse(paid ? 0 : -30, paid ? "paid" : "cancelled", order);
	}

	public static void logout() {
		token = null;
	}

	public static void destroy() {
		token = null;
		setting = null;
	}
}
