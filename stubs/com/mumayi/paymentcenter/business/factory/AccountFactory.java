// Stand-in for the Mumayi payment center SDK (com.mumayi.paymentcenter), a sign-in and billing
// service that cannot be had here. Called members only: login answers an account made from the
// app key and package, pay opens a plain screen and answers unpaid (trade code 0) unless a test
// has called PaymentUsercenterContro.answerPaid; answers go through the listeners the game set.
package com.mumayi.paymentcenter.business.factory;

import android.content.Context;

import com.mumayi.paymentcenter.util.PaymentUserInfoUtil;

public class AccountFactory {

	public static AccountFactory createFactory(Context context) {
		return new AccountFactory();
	}

	/** Signs the named user out: "success" if that user was signed in, else "fail". */
	public String loginOut(String userName) {
		boolean signedIn = userName != null && userName.equals(PaymentUserInfoUtil.getInstance(null).getUserName());
		if (signedIn) {
			PaymentUserInfoUtil.setUserName(null);
		}
		return "{\"loginOutCode\":\"" + (signedIn ? "success" : "fail") + "\"}";
	}
}
