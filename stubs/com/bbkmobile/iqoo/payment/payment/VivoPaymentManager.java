// Stand-in for the Vivo pay SDK (com.bbkmobile.iqoo.payment), a billing service that cannot be
// had here. Its pay screen is plain and answers unpaid (the cancel code 4006) through the listener
// registered with VivoPaymentManager, unless a test has called VivoPaymentManager.answerPaid.
package com.bbkmobile.iqoo.payment.payment;

import android.content.Context;

public class VivoPaymentManager {

	private static VivoPaymentManager instance;
	private static boolean paid;
	private OnVivoPayResultListener listener;

	/** For tests only: the next pay answers paid instead of cancelled. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static VivoPaymentManager getInstance(Context context) {
		if (instance == null) {
			instance = new VivoPaymentManager();
		}
		return instance;
	}

	public void registeListener(OnVivoPayResultListener listener) {
		this.listener = listener;
	}

	/** The pay screen's answer for the order it was given. */
	public void answer(String transNo) {
		listener.payResult(transNo, paid, paid ? "9000" : "4006", paid ? "paid" : "cancelled");
	}
}
