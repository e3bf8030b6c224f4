// Stand-in for the nearme game center SDK (com.nearme.gamecenter.open.api, com.nearme.oauth.model),
// a sign-in and billing service that cannot be had here. Called members only: init keeps the
// settings, login answers an account made from the app id and package, pay opens a plain screen
// and answers unpaid (cancel, 1008) unless a test has called GameCenterSDK.answerPaid; answers go
// through the callbacks the adapter passes.
package com.nearme.gamecenter.open.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class GameCenterSDK {

	private static GameCenterSDK instance;
	private static boolean paid;
	/** For tests: whether the float window (sprite) is showing. */
	public static boolean spriteShown;
	/** For tests: the last extend info submitted. */
	public static String extendInfo;

	private final GameCenterSettings settings;
	private String user;
	private String token;

	private GameCenterSDK(GameCenterSettings settings) {
		this.settings = settings;
	}

	/** For tests only: pay answers paid instead of cancelled (1008). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static void init(GameCenterSettings settings, Context context) {
		instance = new GameCenterSDK(settings);
		spriteShown = false;
		extendInfo = null;
		System.out.println("GameCenterSDK.init " + settings.appId + " portrait " + GameCenterSettings.isOritationPort);
	}

	public static GameCenterSDK getInstance() {
		return instance;
	}

	/** Signs in an account made from the app id and the package. */
	public void doLogin(ApiCallback callback, Activity activity) {
		String id = String.valueOf(Math.abs((settings.appId + activity.getPackageName()).hashCode() % 1000000));
		token = Integer.toHexString((id + settings.appKey + System.nanoTime()).hashCode());
		user = "{\"id\":\"" + id + "\",\"username\":\"nearme" + id + "\"}";
		callback.onSuccess(token, 0);
	}

	public void doGetUserInfo(ApiCallback callback, Activity activity) {
		callback.onSuccess(user, 0);
	}

	public String doGetAccessToken() {
		return token;
	}

	/** Opens the pay screen (on the main thread) and answers paid or cancelled (1008). */
	public void doFixedKebiPayment(final ApiCallback callback, final FixedPayInfo info, final Activity activity) {
		System.out.println("GameCenterSDK pay " + info.productName + " " + info.amount + " fen, order " + info.getOrder());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				activity.startActivity(screen(activity, "pay").putExtra("order", info.getOrder())
						.putExtra("amount", info.amount).putExtra("name", info.productName)
						.putExtra("desc", info.productDesc).putExtra("count", info.goodsCount)
						.putExtra("callbackUrl", info.callbackUrl));
				if (paid) {
					callback.onSuccess(info.getOrder(), 0);
				} else {
					callback.onFailure("cancelled", 1008);
				}
			}
		});
	}

	/** Takes the role info ("gameId=..&service=..&role=..&grade=.."). */
	public void doSubmitExtendInfo(ApiCallback callback, String extendInfo, Activity activity) {
		GameCenterSDK.extendInfo = extendInfo;
		System.out.println("GameCenterSDK extend info " + extendInfo);
		callback.onSuccess(extendInfo, 0);
	}

	public void doShowGameCenter(ApiCallback callback, Activity activity) {
		activity.startActivity(screen(activity, "gameCenter").putExtra("user", user));
	}

	public void doShowForum(Activity activity) {
		activity.startActivity(screen(activity, "forum"));
	}

	public void doShowSprite(ApiCallback callback, Activity activity) {
		spriteShown = true;
	}

	public void doDismissSprite(Activity activity) {
		spriteShown = false;
	}

	private static Intent screen(Context context, String page) {
		return new Intent(context, GameCenterActivity.class).putExtra("page", page);
	}
}
