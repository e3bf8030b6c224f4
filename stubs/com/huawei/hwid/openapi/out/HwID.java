// Stand-in for the Huawei ID SDK (com.huawei.hwid.openapi.out), a sign-in service that cannot be
// had here. Login answers an account made from the app id and package it was given.
package com.huawei.hwid.openapi.out;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

public class HwID {

	private String account;
	private IHwIDCallBack callBack;
	private HashMap<String, Object> user;

	public void setLoginProxy(Activity activity, String appId, IHwIDCallBack callBack, Bundle bundle) {
		account = appId + "/" + activity.getPackageName();
		this.callBack = callBack;
	}

	public void login(Bundle bundle) {
		String id = String.valueOf(Math.abs(account.hashCode()));
		user = new HashMap<String, Object>();
		user.put("loginStatus", "1");
		user.put("userID", id);
		user.put("userName", "hw" + id);
		user.put("accesstoken", Long.toHexString((id + System.nanoTime()).hashCode() & 0xffffffffL));
		callBack.onUserInfo(new HashMap<String, Object>(user));
	}

	public HashMap<String, Object> getDefaultUserInfo() {
		return user;
	}
}
