// Stand-in for the MZW (muzhiwan) channel SDK (com.muzhiwan.sdk), a sign-in and billing service
// that cannot be had here. Init answers success (1); login answers success with a session token
// made from the app's package and a count of logins; pay answers cancelled (4) unless a test has
// called MzwApiFactory.answerPaid, then paid (1). Nothing is shown.
package com.muzhiwan.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.muzhiwan.sdk.pay.domain.Order;

public class MzwApiFactory {

	private static final MzwApiFactory INSTANCE = new MzwApiFactory();
	private static boolean paid;
	private static int logins;
	/** The last order handed to doPay, for the tests. */
	public static Order lastOrder;

	/** For tests only: pays answer paid (1) instead of cancelled (4); also clears lastOrder. */
	public static void answerPaid(boolean answer) {
		paid = answer;
		lastOrder = null;
	}

	public static MzwApiFactory getInstance() {
		return INSTANCE;
	}

	public void init(Activity activity, int orientation, MzwApiCallback callback) {
		System.out.println("MzwApiFactory.init " + activity.getPackageName() + " orientation " + orientation);
		callback.onResult(1, null);
	}

	public void setError(Activity activity) {
	}

	public void doLogin(Activity activity, MzwApiCallback callback) {
		logins++;
		callback.onResult(1, "mzw" + Integer.toHexString((activity.getPackageName() + "#" + logins).hashCode()));
	}

	public void doPay(Activity activity, Order order, MzwApiCallback callback) {
		lastOrder = order;
		System.out.println("MzwApiFactory.doPay " + order);
		callback.onResult(paid ? 1 : 4, null);
	}

	public void destroy(Context context) {
	}

	public void doLogout(Activity activity) {
	}
}
