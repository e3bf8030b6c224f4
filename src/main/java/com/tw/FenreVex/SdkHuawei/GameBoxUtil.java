package com.tw.FenreVex.SdkHuawei;

import android.content.Context;

import com.android.huawei.pay.plugin.HuaweiPay;
import com.huawei.gamebox.buoy.sdk.GameBuoy;
import com.huawei.hwid.openapi.out.HwID;

/** Whether each Huawei SDK object in GlobalParam is loaded; loads it when it is not yet. */
public class GameBoxUtil {

	/**
	 * Creates the object only when it is missing, so repeated calls keep the first instance. The
	 * context is not used. Because a constructor never gives null, this always returns true.
	 */
	public static boolean checkBuoyPluginLoad(Context context) {
		if (GlobalParam.hwBuoy == null) {
			GlobalParam.hwBuoy = new GameBuoy();
		}
		return GlobalParam.hwBuoy != null;
	}

	public static boolean checkAccountPluginLoad(Context context) {
		if (GlobalParam.hwId == null) {
			GlobalParam.hwId = new HwID();
		}
		return GlobalParam.hwId != null;
	}

	public static boolean checkPayPluginLoad(Context context) {
		if (GlobalParam.hwPay == null) {
			GlobalParam.hwPay = new HuaweiPay();
		}
		return GlobalParam.hwPay != null;
	}
}
