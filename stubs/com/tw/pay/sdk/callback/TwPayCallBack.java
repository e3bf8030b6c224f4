// Stand-in for the TW pay SDK (com.tw.pay.sdk), a sign-in and billing service that cannot be
// had here. Init answers success, login answers an account made from what init was given, pay
// opens a plain screen and answers unpaid (cancel) unless a test has called TwPay.answerPaid.
package com.tw.pay.sdk.callback;

public interface TwPayCallBack {

	void responseData(String responseJson);
}
