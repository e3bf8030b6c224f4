// Stand-in for the Downjoy channel SDK (com.downjoy), a sign-in and billing service that cannot be
// had here. Login answers an account made from what getInstance was given; the member center and
// pay open a plain screen; pay answers unpaid (a payment error) unless a test called answerPaid.
package com.downjoy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Downjoy {

	private static Downjoy instance;
	private static boolean paid;

	private final String merchantId, appId, appKey;
	private String mid;

	/** For tests only: the next payments answer paid instead of a payment error. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	private Downjoy(String merchantId, String appId, String appKey) {
		this.merchantId = merchantId;
		this.appId = appId;
		this.appKey = appKey;
	}

	public static Downjoy getInstance() {
		return instance;
	}

	public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum,
			String appKey) {
		instance = new Downjoy(merchantId, appId, appKey);
		return instance;
	}

	public void openLoginDialog(Activity activity, CallbackListener listener) {
		mid = String.valueOf(Math.abs((merchantId + "/" + appId + "/" + activity.getPackageName()).hashCode()));
		Bundle bundle = new Bundle();
		bundle.putString("dj_mid", mid);
		bundle.putString("dj_username", "dj" + mid);
		bundle.putString("dj_token", Long.toHexString((mid + appKey + System.nanoTime()).hashCode() & 0xffffffffL));
		listener.onLoginSuccess(bundle);
	}

	public void openMemberCenterDialog(Context context, CallbackListener listener) {
		if (mid == null) {
			listener.onMemberCenterError(new DownjoyError(1, "not logged in"));
			return;
		}
		context.startActivity(new Intent(context, DownjoyActivity.class).putExtra("mid", mid));
		listener.onMemberCenterBack();
	}

	public void openPaymentDialog(Context context, float money, String productName, String extInfo,
			CallbackListener listener) {
		System.out.println("Downjoy pay " + productName + " " + money + " yuan, order " + extInfo);
		if (mid == null) {
			listener.onPaymentError(new DownjoyError(1, "not logged in"), extInfo);
			return;
		}
		context.startActivity(new Intent(context, DownjoyActivity.class).putExtra("mid", mid)
				.putExtra("money", money).putExtra("productName", productName).putExtra("extInfo", extInfo));
		if (paid) {
			listener.onPaymentSuccess(Integer.toHexString((mid + extInfo + money).hashCode()));
		} else {
			listener.onPaymentError(new DownjoyError(2, "payment cancelled"), extInfo);
		}
	}

	public void destroy() {
		mid = null;
	}
}
