// Stand-in for the Wandoujia game SDK (com.wandoujia.mariosdk.plugin.api), a sign-in and billing
// service that cannot be had here. Login answers an account made from the app key and the app it
// was given; pay answers unpaid (onPayFail) unless a test has called WandouGamesApi.answerPaid.
package com.wandoujia.mariosdk.plugin.api.api;

import android.app.Activity;

import com.wandoujia.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnLogoutFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnUserInfoSettingFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.model.LoginFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.LogoutFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.PayResult;
import com.wandoujia.mariosdk.plugin.api.model.model.UnverifiedPlayer;
import com.wandoujia.mariosdk.plugin.api.model.model.WandouPlayer;
import com.wandoujia.mariosdk.plugin.api.model.model.result.UserInfoSettingResult;

public class WandouGamesApi {

	private static boolean paid;
	/** The resume state the app last forwarded. */
	public static boolean resumed;
	/** The good's name, amount and order of the last pay. */
	public static String lastPay;

	private final long appKey;
	private final String securityKey;
	private Activity activity;
	private WandouPlayer player;

	/** For tests only: the next pay answers paid instead of failed. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public WandouGamesApi(long appKey, String securityKey) {
		this.appKey = appKey;
		this.securityKey = securityKey;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	public void login(OnLoginFinishedListener listener) {
		String id = String.valueOf(Math.abs((appKey + "/" + activity.getPackageName()).hashCode()));
		player = new WandouPlayer("wdj" + id);
		String token = Integer.toHexString((id + securityKey + System.nanoTime()).hashCode());
		listener.onLoginFinished(LoginFinishType.LOGIN, new UnverifiedPlayer(id, token));
	}

	public WandouPlayer getCurrentPlayerInfo() {
		return player;
	}

	public void pay(Activity activity, String goodName, long amount, String orderId, OnPayFinishedListener listener) {
		lastPay = goodName + " " + amount + " fen, order " + orderId;
		System.out.println("WandouGamesApi.pay " + lastPay);
		PayResult result = new PayResult("W" + orderId);
		if (player != null && paid) {
			listener.onPaySuccess(result);
		} else {
			listener.onPayFail(result);
		}
	}

	public void onResume(Activity activity) {
		resumed = true;
	}

	public void onPause(Activity activity) {
		resumed = false;
	}

	public void startUserInfoSettingActivity(OnUserInfoSettingFinishedListener listener) {
		listener.onUserInfoSettingFinishedListener(new UserInfoSettingResult(player == null ? null : player.getNick()));
	}

	public void logout(OnLogoutFinishedListener listener) {
		player = null;
		listener.onLoginFinished(LogoutFinishType.LOGOUT);
	}
}
