// Stand-in for the Duoku platform SDK (com.duoku.platform), a sign-in and billing service that
// cannot be had here. Login and pay open plain screens; login answers an account made from the
// app id and key init was given, pay answers unpaid (a state other than "0") unless a test
// called DkPlatform.answerPaid.
package com.duoku.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class DkPlatform {

	private static DkPlatformSettings settings;
	private static String userId;
	private static boolean paid;

	/** For tests only: the next pay answers paid ("0") instead of cancelled ("-1"). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static void init(Activity activity, DkPlatformSettings settings) {
		DkPlatform.settings = settings;
		System.out.println("DkPlatform.init " + settings.appid + " " + settings.category + " orient " + settings.orient);
	}

	/** Opens the screen the intent names and answers its function: 1001 login, 2001 pay. */
	public static void invokeActivity(Context context, Intent intent, IDKSDKCallBack callBack) {
		System.out.println("DkPlatform.invokeActivity " + intent.getExtras());
		context.startActivity(intent);
		try {
			JSONObject answer = new JSONObject();
			if (intent.getIntExtra("function_code", 0) == 1001) {
				if (settings == null) {
					callBack.onResponse(answer.put("state_code", 1004).toString());
					return;
				}
				userId = settings.appid + "" + Math.abs(context.getPackageName().hashCode() % 10000);
				answer.put("state_code", 1021).put("user_name", "dk" + userId).put("user_id", userId)
						.put("user_sessionid", Integer.toHexString((userId + settings.appkey + System.nanoTime()).hashCode()));
			} else {
				answer.put("state_code", paid && userId != null ? "0" : "-1");
			}
			callBack.onResponse(answer.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void doDKUserLogout() {
		userId = null;
	}

	public static void destroy(Context context) {
		settings = null;
	}

	/** The stand-in shows no floating window, so it never calls this back. */
	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
	}
}
