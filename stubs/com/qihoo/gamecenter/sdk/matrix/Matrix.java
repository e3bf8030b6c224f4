// Stand-in for the 360 game SDK (com.qihoo.gamecenter.sdk), a sign-in and billing service that
// cannot be had here. Init keeps the app; each invokeActivity opens the plain
// ContainerActivity and answers through the callback it was given: login an access token made
// from the app, pay unpaid (cancel) unless a test has called Matrix.answerPaid, quit "exit".
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;

public class Matrix {

	private static String app;
	private static String accessToken;
	private static boolean paid;

	/** For tests only: the next pays answer paid (error_code 0) instead of cancelled (-1). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** For tests only: forgets init and the signed-in account. */
	public static void reset() {
		app = null;
		accessToken = null;
		paid = false;
	}

	public static void init(Activity activity) {
		app = activity.getPackageName();
		System.out.println("Matrix.init " + app);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		int function = intent.getIntExtra("function_code", 0);
		System.out.println("Matrix.invokeActivity " + function + " " + intent.getExtras());
		context.startActivity(intent);
		try {
			JSONObject answer = new JSONObject();
			if (function == 257) {
				if (app == null) {
					answer.put("errno", -1);
				} else {
					accessToken = Long.toHexString((app + System.nanoTime()).hashCode() & 0xffffffffL);
					answer.put("errno", 0).put("data", new JSONObject().put("access_token", accessToken));
				}
			} else if (function == 1025) {
				boolean valid = accessToken != null && accessToken.equals(intent.getStringExtra("access_token"))
						&& Integer.parseInt(intent.getStringExtra("amount")) > 0;
				answer.put("error_code", !valid ? 1 : paid ? 0 : -1);
			} else if (function == 2050) {
				answer.put("which", 2).put("label", "exit");
			}
			callback.onFinished(answer.toString());
		} catch (Exception e) {
			callback.onFinished("{\"error_code\":1}");
		}
	}
}
