// Stand-in for the Huawei pay SDK (com.android.huawei.pay), a billing service that cannot be had
// here. Pay opens a plain screen and answers cancelled (30002) unless a test called answerPaid;
// a paid answer is signed with the service's own RSA key, whose public half is the app's appkey.
package com.android.huawei.pay.plugin;

import android.app.Activity;
import android.content.Intent;

import com.android.huawei.pay.util.HuaweiPayUtil;
import com.android.huawei.pay.util.Rsa;

import java.util.HashMap;
import java.util.Map;

public class HuaweiPay {

	private static final String SERVICE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAODr1ss6XpYa2ihuLRVuBAYMMN1bPuf6+t+qsYPRiCUUFEXJ7iIoMIIcQYWLIYmYShOXkvRPwFfrEzghMlEN4U//MyoDwKZxcJ+3znwkfzPfZaP5MzugBvY+NMez250ZKxXB2b+9fScgGfdSoB5yLxfSYy3+eTBOvHmfco+FmWf3AgMBAAECgYBIdnK7AtEaVwhV4jkQIGOXdzH+/rijkE5m5N1P9J+CIpftbAMWahBGuse5OHvTkoa7DShBIbh8GrYUbU2Co5Ak1NM6P4nULMHHYBLBF7b5QleXbmxANcy6FzFdNJ53aHzqKBm+pQmpB5OHXOJqcjc36TI2uKsrGjRiWHLthuwkIQJBAP7jUiczySRKqehpGVurAbL1yUk0XyUTGD61gUrBApU5C89TVMFhZRsTaEEYNOAnL+kY6JXIj7I0WfDpzpK3VRkCQQDh5wyFkSj58w8tPUNsqAzpIoBubeQkd9uGjFcw+II683xqgwnIuG6QEH1ciWZTU4ODnHowYmbhpgQ4sPvNvLePAkEAmBSMTQWyCuxdqmUjEzXaYqwSOJJ9/oIBIlFr3m2BHAYYjNCcrnFtQRV4S/akfeYDySHqjIxJaLuhuoPWlGW86QJBAIpt615t9Y41Q7eVMxwCXub+HXWOIZ+3Uu7AUS3RGvzE+BjM89HsMtRVRnzONcYaBx0/ZiEAK8ta0Hts+OC6JEECQQD+rFj/1hNip+8qNGu9bJzDg/YrXbGxGYTpjrQ8DyqFUcYYefqFVfokcAwKcCpSW4w2jG/uiiDwX/aTg5vwiI6J";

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
			resp.put("sign", Rsa.sign(HuaweiPayUtil.getSignData(resp), SERVICE_KEY));
			resp.put("returnCode", "0");
		} else {
			resp.put("errMsg", "cancel");
			resp.put("returnCode", "30002");
		}
		handler.onFinish(resp);
	}
}
