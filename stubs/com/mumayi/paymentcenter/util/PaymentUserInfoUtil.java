// Stand-in for the Mumayi payment center SDK (com.mumayi.paymentcenter), a sign-in and billing
// service that cannot be had here. Called members only: login answers an account made from the
// app key and package, pay opens a plain screen and answers unpaid (trade code 0) unless a test
// has called PaymentUsercenterContro.answerPaid; answers go through the listeners the game set.
package com.mumayi.paymentcenter.util;

import android.content.Context;

/** The signed-in user's name (null when nobody is signed in). */
public class PaymentUserInfoUtil {

	static String userName;

	public static PaymentUserInfoUtil getInstance(Context context) {
		return new PaymentUserInfoUtil();
	}

	public String getUserName() {
		return userName;
	}

	/** For the stand-in's own classes: signs a user in (a name) or out (null). */
	public static void setUserName(String name) {
		userName = name;
	}
}
