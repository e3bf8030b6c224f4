// Stand-in for the Ewan super SDK (cn.ewan.supersdk.open), a sign-in and billing service that
// cannot be had here; see SuperPlatform for what it answers.
package cn.ewan.supersdk.open;

import android.app.Activity;
import android.content.Intent;

/**
 * Init keeps the init info and answers 100. Login answers 116 with an account (openid, username,
 * token) made from the app id, the packet id and the package; without a sign key there is no
 * token. Pay answers 103 (the adapter's "03", cancelled) unless a test called answerPaid (108).
 * The user center is a plain screen; logout answers 107. Role data is kept as handed.
 */
public class SuperPlatform {

	private static final SuperPlatform instance = new SuperPlatform();
	private static boolean paid;
	/** What the last pay and the last collectData were handed. */
	public static String lastPay, collected;
	private InitInfo info;

	/** For tests only: the next pays answer paid (108) instead of cancelled (103). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static SuperPlatform getInstance() {
		return instance;
	}

	public void onCreate(Activity activity) {
	}

	public void init(Activity activity, InitInfo info, SuperInitListener listener) {
		this.info = info;
		System.out.println("SuperPlatform.init " + info);
		listener.callback(100, info.toString());
	}

	public boolean isHasPlatform() {
		return info != null;
	}

	public void login(Activity activity, SuperLoginListener listener) {
		String openid = String.valueOf(Math.abs((info.appId + "/" + info.packetid + "/" + activity.getPackageName()).hashCode()));
		String key = info.signKey;
		String token = key == null || key.length() == 0 ? "" : Integer.toHexString((key + "|" + openid).hashCode());
		listener.callback(116, new SuperLogin(openid, "ew" + openid, token));
	}

	public void pay(Activity activity, boolean landscape, PayInfo payInfo, SuperPayListener listener) {
		lastPay = payInfo.toString();
		System.out.println("SuperPlatform.pay " + lastPay);
		listener.callback(paid ? 108 : 103, payInfo.cutsomInfo);
	}

	public void collectData(Activity activity, CollectInfo collectInfo) {
		collected = collectInfo.toString();
		System.out.println("SuperPlatform.collectData " + collected);
	}

	public void enterPlatform(Activity activity, Object extra) {
		activity.startActivity(new Intent(activity, PlatformActivity.class).putExtra("page", "userCenter"));
	}

	public void logout(Activity activity, SuperLogoutListener listener) {
		listener.callback(107, "logout");
	}
}
