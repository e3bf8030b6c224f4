// Stand-in for the Lenovo game SDK (com.lenovo.lsf.gamesdk), a sign-in and billing service that
// cannot be had here. Auto login answers a token made from the app id init was given; pay answers
// cancelled (1003) unless a test called LenovoGameApi.answerPaid.
package com.lenovo.lsf.gamesdk;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class LenovoGameApi {

	public interface IAuthResult {
		void onFinished(boolean ret, String data);
	}

	public interface IPayResult {
		void onPayResult(int resultCode, String signValue, String resultInfo);
	}

	public static class GamePayRequest {
		private final Map<String, Object> params = new LinkedHashMap<String, Object>();

		public void addParam(String key, Object value) {
			params.put(key, value);
		}
	}

	private static String appId;
	private static String token;
	private static boolean paid;

	/** For tests only: the next pay answers paid (1001) instead of cancelled (1003). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static void doInit(Activity activity, String appId) {
		LenovoGameApi.appId = appId;
		System.out.println("LenovoGameApi.doInit " + appId);
	}

	public static void doAutoLogin(Activity activity, IAuthResult result) {
		if (appId == null) {
			result.onFinished(false, "not initialised");
			return;
		}
		token = Long.toHexString((appId + activity.getPackageName() + System.nanoTime()).hashCode() & 0xffffffffL);
		result.onFinished(true, token);
	}

	public static void doPay(Activity activity, String appKey, GamePayRequest request, IPayResult result) {
		System.out.println("LenovoGameApi.doPay " + request.params);
		String sign = Integer.toHexString((request.params.toString() + appKey).hashCode());
		if (token == null) {
			result.onPayResult(1002, sign, "not logged in");
			return;
		}
		result.onPayResult(paid ? 1001 : 1003, sign, paid ? "paid" : "cancelled");
	}
}
