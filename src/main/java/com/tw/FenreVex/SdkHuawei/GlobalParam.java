package com.tw.FenreVex.SdkHuawei;

import com.android.huawei.pay.plugin.HuaweiPay;
import com.huawei.gamebox.buoy.sdk.GameBuoy;
import com.huawei.hwid.openapi.out.HwID;

/** The Huawei SDK objects PayToolHuawei calls: the float window, the HwID login and the pay. */
public class GlobalParam {
	/**
	 * Static and process-wide. Each stays null until the matching GameBoxUtil check creates it.
	 */
	public static GameBuoy hwBuoy;
	public static HwID hwId;
	public static HuaweiPay hwPay;
}
