// Stand-in for the Gionee game SDK (com.gionee.gamesdk), a billing service that cannot be had
// here: pay opens a plain screen and answers unpaid (cancel) unless a test called answerPaid.
package com.gionee.gamesdk;

import android.app.Activity;
import android.content.Intent;

public class GamePayer {

	private static boolean paid;

	private final Activity activity;

	/** For tests only: the next payments answer paid instead of cancelled. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static class GamePayCallback {
		public GamePayCallback(GamePayer payer) {
		}

		public void onPaySuccess() {
		}

		public void onPayFail(String message) {
		}

		public void onPayCancel() {
		}
	}

	public GamePayer(Activity activity) {
		this.activity = activity;
	}

	public void pay(OrderInfo order, GamePayCallback callback) {
		System.out.println("Gionee pay order " + order.outOrderNo + " submitted " + order.submitTime + " key "
				+ order.apiKey);
		activity.startActivity(new Intent(activity, GamePayActivity.class).putExtra("outOrderNo", order.outOrderNo)
				.putExtra("submitTime", order.submitTime));
		if (paid) {
			callback.onPaySuccess();
		} else {
			callback.onPayCancel();
		}
	}
}
