// Stand-in for the Mumayi payment center SDK (com.mumayi.paymentcenter), a sign-in and billing
// service that cannot be had here. Called members only: login answers an account made from the
// app key and package, pay opens a plain screen and answers unpaid (trade code 0) unless a test
// has called PaymentUsercenterContro.answerPaid; answers go through the listeners the game set.
package com.mumayi.paymentcenter.ui;

import android.content.Context;
import android.os.Bundle;

import com.mumayi.paymentcenter.business.dao.onLoginListener;
import com.mumayi.paymentcenter.business.dao.onTradeListener;
import com.mumayi.paymentcenter.util.PaymentUserInfoUtil;

public class PaymentCenterInstance {

	private static PaymentCenterInstance instance;

	Context context;
	onTradeListener tradeListener;
	private String appKey;
	private onLoginListener loginListener;
	private final PaymentUsercenterContro usercenter = new PaymentUsercenterContro(this);

	public static PaymentCenterInstance getInstance(Context context) {
		if (instance == null) {
			instance = new PaymentCenterInstance();
		}
		instance.context = context;
		return instance;
	}

	public PaymentUsercenterContro getUsercenterApi() {
		return usercenter;
	}

	/** A fresh start: nobody is signed in. */
	public void initial(String appKey, String appName) {
		this.appKey = appKey;
		PaymentUserInfoUtil.setUserName(null);
		System.out.println("Mumayi initial " + appKey + " " + appName);
	}

	public void setSkin(int skin) {
	}

	public void setTestMode(boolean testMode) {
	}

	public void setListeners(onLoginListener listener) {
		loginListener = listener;
	}

	public void setTradeListener(onTradeListener listener) {
		tradeListener = listener;
	}

	/** Signs in an account made from the app key and the package. */
	public void go2Login(Context context) {
		String uid = String.valueOf(Math.abs((appKey + context.getPackageName()).hashCode() % 1000000));
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		bundle.putString("uname", "mmy" + uid);
		bundle.putString("token", Integer.toHexString((uid + System.nanoTime()).hashCode()));
		PaymentUserInfoUtil.setUserName("mmy" + uid);
		loginListener.onLoginFinish(bundle);
	}
}
