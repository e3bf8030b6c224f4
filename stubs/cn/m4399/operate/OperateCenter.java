// Stand-in for the 4399 operate SDK (cn.m4399.operate), a sign-in and billing service that
// cannot be had here. Init answers success (with the account still signed in, if any); login
// answers an account made from the game key, or a failure once destroy has torn the SDK down;
// recharge answers unpaid unless a test has called OperateCenter.answerPaid.
package cn.m4399.operate;

import android.content.Context;

public class OperateCenter {

	public interface OnInitGloabListener {
		void onUserAccountLogout();

		void onInitFinished(boolean result, User user);
	}

	public interface OnLoginFinishedListener {
		void onLoginFinished(boolean result, int resultCode, User userInfo);
	}

	public interface OnRechargeFinishedListener {
		void onRechargeFinished(boolean result, int resultCode, String msg);
	}

	private static OperateCenter instance;
	private static boolean paid;
	private OperateCenterConfig config;
	private boolean ready;
	private User user;
	public String server;
	public String lastRecharge;

	public static OperateCenter getInstance() {
		if (instance == null) {
			instance = new OperateCenter();
		}
		return instance;
	}

	/** For tests only: the next recharges answer paid instead of unpaid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** For tests only: a fresh SDK. */
	public static void reset() {
		instance = null;
		paid = false;
	}

	public static String getResultMsg(int code) {
		return "4399 result " + code;
	}

	public String getVersion() {
		return "stand-in";
	}

	public void setConfig(OperateCenterConfig config) {
		this.config = config;
	}

	public void init(Context context, OnInitGloabListener listener) {
		ready = config != null;
		System.out.println("OperateCenter.init " + (ready ? config.gameName + " key " + config.gameKey : "no config"));
		listener.onInitFinished(user != null, user);
	}

	public void login(Context context, OnLoginFinishedListener listener) {
		if (!ready || config.gameKey == null) {
			listener.onLoginFinished(false, 1, null);
			return;
		}
		String uid = config.gameKey + Math.abs(context.getPackageName().hashCode() % 10000);
		user = new User(uid, "m4399_" + uid, Long.toHexString((uid + System.nanoTime()).hashCode() & 0xffffffffL));
		listener.onLoginFinished(true, 0, user);
	}

	public void recharge(Context context, int money, String order, String name, OnRechargeFinishedListener listener) {
		lastRecharge = money + " yuan " + name + " order " + order;
		System.out.println("OperateCenter.recharge " + lastRecharge);
		boolean done = paid && ready && user != null && money > 0 && order != null;
		listener.onRechargeFinished(done, done ? 0 : 1, done ? "paid" : "not paid");
	}

	public void destroy() {
		ready = false;
		user = null;
	}

	public void setServer(String server) {
		this.server = server;
	}
}
