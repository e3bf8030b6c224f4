/*
 * Returns the IMEI, or ANDROID_ID when getDeviceId returns null or throws; the exception is
 * printed and swallowed. An empty IMEI is not null, so it is returned as is.
 */
package com.tw.FenreVex.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class MoblieSignTools {

	/**
	 * 设备唯一号：IMEI，取不到时用ANDROID_ID
	 */
	public static String getMoblieImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
}
