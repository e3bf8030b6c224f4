// Stand-in for the Huawei pay SDK (com.android.huawei.pay), a billing service that cannot be had
// here. Pay opens a plain screen and answers cancelled (30002) unless a test called answerPaid.
// The stand-in holds no key of the channel, so a paid answer comes unsigned and the adapter's
// signature check (against appkey) stays in force and refuses it.
package com.android.huawei.pay.plugin;

import android.app.Activity;
import android.content.Intent;


import java.util.HashMap;
import java.util.Map;

public class HuaweiPay {


	private static boolean paid;

	/** For tests only: the next payments answer paid instead of cancelled. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public void startPay(Activity activity, Map<String, Object> payInfo, IPayHandler handler) {
		System.out.println("Huawei pay " + payInfo.get("productName") + " " + payInfo.get("amount") + " yuan, order "
				+ payInfo.get("requestId"));
		Intent screen = new Intent(activity, PayActivity.class);
		for (Map.Entry<String, Object> e : payInfo.entrySet()) {
			screen.putExtra(e.getKey(), String.valueOf(e.getValue()));
		}
		activity.startActivity(screen);
		Map<String, String> resp = new HashMap<String, String>();
		if (paid) {
			resp.put("errMsg", "success");
			resp.put("amount", String.valueOf(payInfo.get("amount")));
			resp.put("requestId", String.valueOf(payInfo.get("requestId")));
			resp.put("userID", String.valueOf(payInfo.get("userID")));
			resp.put("sign", "");
			resp.put("returnCode", "0");
		} else {
			resp.put("errMsg", "cancel");
			resp.put("returnCode", "30002");
		}
		handler.onFinish(resp);
	}
}
