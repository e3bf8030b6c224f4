// Stand-in for the Vivo pay SDK (com.bbkmobile.iqoo.payment), a billing service that cannot be
// had here. Its pay screen is plain and answers unpaid (the cancel code 4006) through the listener
// registered with VivoPaymentManager, unless a test has called VivoPaymentManager.answerPaid.
package com.bbkmobile.iqoo.payment.payment;

public interface OnVivoPayResultListener {

	void payResult(String orderNumber, boolean success, String code, String msg);
}
