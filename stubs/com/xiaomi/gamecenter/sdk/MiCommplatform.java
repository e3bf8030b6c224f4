// Stand-in for the Xiaomi game center SDK (com.xiaomi.gamecenter.sdk), a sign-in and billing
// service that cannot be had here; see MiCommplatform for what it answers.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

/**
 * Init keeps the app info. Login answers an account (uid, nickname, session) made from the app
 * id, the app key and the package; an app without a key gets no session. Pay answers cancelled
 * (-18004) unless a test called answerPaid.
 */
public class MiCommplatform {

	private static final MiCommplatform instance = new MiCommplatform();
	private static MiAppInfo appInfo;
	private static boolean paid;
	/** What the last pay was handed: order, MiBi and role. */
	public static String lastPay;

	/** For tests only: the next pays answer paid (0) instead of cancelled (-18004). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static void Init(Context context, MiAppInfo info) {
		appInfo = info;
		System.out.println("MiCommplatform.Init " + info);
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		String key = appInfo == null ? null : appInfo.getAppKey();
		String appId = appInfo == null ? null : appInfo.getAppId();
		long uid = Math.abs((appId + "/" + activity.getPackageName()).hashCode());
		String session = key == null || key.length() == 0 ? "" : Integer.toHexString((key + "|" + uid).hashCode());
		listener.finishLoginProcess(0, new MiAccountInfo(uid, session, "mi" + uid));
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline info, Bundle role, OnPayProcessListener listener) {
		lastPay = info + " role " + role.getString("roleId") + " " + role.getString("roleName");
		System.out.println("MiCommplatform.miUniPayOnline " + lastPay);
		listener.finishPayProcess(paid ? 0 : -18004);
	}
}
