// Stand-in for the SQwan channel SDK (com.sqwan.msdk), a sign-in and billing service that cannot
// be had here. Init answers success; login answers an account (userid, username, token) made from
// the app key init was given and the app's package, or fails before init; pay answers that the
// pay was handed in (onSuccess): whether it was paid is for the game's pay server to say
// (SdkQueryPayInfo), which answers unpaid unless a test marks the order paid. Logout answers
// success. Role info and lifecycle calls are kept in `calls`. Nothing is shown.
package com.sqwan.msdk;

import android.content.Context;
import android.os.Bundle;

import com.sqwan.msdk.api.SQResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQwanCore {

	private static final SQwanCore INSTANCE = new SQwanCore();
	/** What the game handed in: pays, role info and lifecycle calls, in order. */
	public static final List<String> calls = new ArrayList<String>();
	private static String appKey;

	/** For tests only: forgets init and the kept calls. */
	public static void reset() {
		appKey = null;
		calls.clear();
	}

	public static SQwanCore getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appKey, SQResultListener listener) {
		SQwanCore.appKey = appKey;
		System.out.println("SQwanCore.init " + appKey);
		listener.onSuccess(new Bundle());
	}

	public void setSwitchAccountListener(SQResultListener listener) {
	}

	public void login(Context context, SQResultListener listener) {
		if (appKey == null) {
			listener.onFailture(-1, "SDK not initialised");
			return;
		}
		String userid = "sq" + Math.abs((appKey + "/" + context.getPackageName()).hashCode());
		Bundle account = new Bundle();
		account.putString("userid", userid);
		account.putString("username", "sq_" + userid);
		account.putString("token", Long.toHexString((userid + System.nanoTime()).hashCode() & 0xffffffffL));
		listener.onSuccess(account);
	}

	public void logout(Context context, SQResultListener listener) {
		listener.onSuccess(new Bundle());
	}

	public void pay(Context context, String orderId, String productName, String p3, String serverId, String p5,
			String extend, String p7, String p8, int p9, float money, int p11, SQResultListener listener) {
		keep("pay " + orderId + " " + productName + " " + money + " server " + serverId + " extend " + extend);
		listener.onSuccess(new Bundle());
	}

	public void submitRoleInfo(HashMap<String, String> roleInfo) {
		keep("role " + roleInfo);
	}

	public void onResume() {
		keep("resume");
	}

	public void onPause() {
		keep("pause");
	}

	public void onStop() {
		keep("stop");
	}

	public void onDestroy() {
		keep("destroy");
	}

	private static void keep(String call) {
		System.out.println("SQwanCore " + call);
		calls.add(call);
	}
}
