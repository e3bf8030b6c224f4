// Stand-in for the TW pay SDK (com.tw.pay.sdk), a sign-in and billing service that cannot be
// had here. Init answers success, login answers an account made from what init was given (or
// the failure code a test gave TwPay.answerLogin), pay opens a plain screen and answers unpaid
// (cancel) unless a test has called TwPay.answerPaid.
package com.tw.pay.sdk;

import android.content.Context;
import android.content.Intent;

import com.tw.pay.sdk.callback.TwInitCallback;
import com.tw.pay.sdk.callback.TwLoginCallback;
import com.tw.pay.sdk.callback.TwPayCallBack;
import com.tw.pay.sdk.ui.TwSdkPayActivity;

import org.json.JSONObject;

public class TwPay {

	private static long appId;
	private static long channelId;
	private static String userId;
	private static boolean paid;
	private static String loginCode;

	/** For tests only: the next pay answers paid ("01") instead of cancelled ("03"). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** For tests only: logins answer this failure code ("02", "03", "04"); null: they succeed. */
	public static void answerLogin(String code) {
		loginCode = code;
	}

	public static void initSdk(Context context, long appId, String appKey, long channelId, boolean landScape,
			TwInitCallback callback) {
		TwPay.appId = appId;
		TwPay.channelId = channelId;
		System.out.println("TwPay.initSdk " + appId + " channel " + channelId + " landscape " + landScape);
		callback.responseData(answer(appKey != null && appKey.length() > 0 ? "01" : "02"));
	}

	public static void loginSdk(Context context, TwLoginCallback callback) {
		if (appId == 0 || loginCode != null) {
			callback.responseData(answer(appId == 0 ? "02" : loginCode));
			return;
		}
		userId = appId + "" + channelId + Math.abs(context.getPackageName().hashCode() % 10000);
		try {
			JSONObject json = new JSONObject(answer("01"));
			json.put("userId", userId);
			json.put("nickName", "tw" + userId);
			json.put("token", Long.toHexString((userId + System.nanoTime()).hashCode() & 0xffffffffL));
			callback.responseData(json.toString());
		} catch (Exception e) {
			callback.responseData(answer("02"));
		}
	}

	public static void sdkPay(Context context, Intent intent, TwPayCallBack callback) {
		String orderId = intent.getStringExtra("orderId");
		String amount = intent.getStringExtra("amount");
		System.out.println("TwPay.sdkPay order " + orderId + " amount " + amount + " "
				+ intent.getStringExtra("requestData"));
		if (userId == null || orderId == null || amount == null) {
			callback.responseData(answer("02"));
			return;
		}
		context.startActivity(intent);
		callback.responseData(answer(paid ? "01" : "03"));
	}

	public static void userCenter(Context context) {
		Intent intent = new Intent(context, TwSdkPayActivity.class);
		intent.putExtra("page", "userCenter");
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	public static void logout(Context context) {
		userId = null;
	}

	private static String answer(String code) {
		return "{\"code\":\"" + code + "\"}";
	}
}
