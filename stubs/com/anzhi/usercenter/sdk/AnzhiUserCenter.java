// Stand-in for the Anzhi user center SDK (com.anzhi.usercenter.sdk), a sign-in and billing
// service that cannot be had here. Everything answers through the AnzhiCallback it was given:
// login an account made from the CPInfo app key, pay unpaid unless a test has called
// AnzhiUserCenter.answerPaid. Float icon, user center and role info are only kept.
package com.anzhi.usercenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.anzhi.usercenter.sdk.inter.AnzhiCallback;
import com.anzhi.usercenter.sdk.item.CPInfo;
import com.anzhi.usercenter.sdk.item.UserGameInfo;
import com.anzhi.usercenter.sdk.item.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AnzhiUserCenter {

	private static AnzhiUserCenter instance;
	private static boolean paid;
	private CPInfo cpInfo;
	private AnzhiCallback callback;
	private UserInfo user;
	public boolean floatShown;
	public int userCenterViews;
	public UserGameInfo gameInfo;
	public String lastPay;

	public static AnzhiUserCenter getInstance() {
		if (instance == null) {
			instance = new AnzhiUserCenter();
		}
		return instance;
	}

	/** For tests only: the next pays answer paid (200) instead of cancelled. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** For tests only: a fresh SDK. */
	public static void reset() {
		instance = null;
		paid = false;
	}

	public void setCPInfo(CPInfo cpInfo) {
		this.cpInfo = cpInfo;
	}

	public void setCallback(AnzhiCallback callback) {
		this.callback = callback;
	}

	public void createFloatView(Activity activity) {
		floatShown = true;
	}

	public void dismissFloaticon() {
		floatShown = false;
	}

	public void setActivityOrientation(int orientation) {
	}

	public void login(Context context, boolean flag) {
		String uid = cpInfo.getAppKey() + Math.abs(context.getPackageName().hashCode() % 10000);
		user = new UserInfo(uid);
		answer("callback_key", "key_login", "code", 200, "uid", uid, "login_name", "anzhi" + uid,
				"code_desc", Long.toHexString((uid + System.nanoTime()).hashCode() & 0xffffffffL));
	}

	public void pay(Context context, int type, float money, String goodName, String orderSerial) {
		lastPay = money + " yuan " + goodName + " order " + orderSerial;
		System.out.println("AnzhiUserCenter.pay " + lastPay);
		boolean done = paid && user != null && money > 0 && orderSerial != null;
		answer("callback_key", "key_pay", "code", done ? 200 : 0, "code_desc", done ? "paid" : "cancelled");
	}

	public void logout(Context context) {
		user = null;
		answer("callback_key", "key_logout");
	}

	public void viewUserInfo(Context context) {
		userCenterViews++;
	}

	public UserInfo getUserInfo() {
		return user;
	}

	public void submitGameInfo(Context context, UserGameInfo info) {
		gameInfo = info;
	}

	private void answer(Object... pairs) {
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
			callback.onCallback(cpInfo, json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
