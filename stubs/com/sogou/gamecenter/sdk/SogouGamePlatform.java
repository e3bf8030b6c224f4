// Stand-in for the Sogou game center SDK (com.sogou.gamecenter.sdk), a sign-in and billing service
// that cannot be had here. Called members only: init answers success, login answers
// an account made from the game id and package, pay opens a plain screen and answers unpaid
// (cancel, 10002) unless a test has called SogouGamePlatform.answerPaid; answers go through the
// listeners the adapter passes.
package com.sogou.gamecenter.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sogou.gamecenter.sdk.bean.SogouGameConfig;
import com.sogou.gamecenter.sdk.bean.UserInfo;
import com.sogou.gamecenter.sdk.listener.InitCallbackListener;
import com.sogou.gamecenter.sdk.listener.LoginCallbackListener;
import com.sogou.gamecenter.sdk.listener.OnExitListener;
import com.sogou.gamecenter.sdk.listener.PayCallbackListener;

import java.util.Map;

public class SogouGamePlatform {

	private static final SogouGamePlatform instance = new SogouGamePlatform();
	private static boolean paid;

	private SogouGameConfig config;
	private UserInfo user;

	public static SogouGamePlatform getInstance() {
		return instance;
	}

	/** For tests only: pay answers paid instead of cancelled (10002). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public void prepare(Context context, SogouGameConfig config) {
		this.config = config;
		user = null;
		FloatMenu.shown = false;
	}

	public void setPushEnable(boolean enable) {
	}

	public void setOrientation(boolean landscape) {
	}

	public void init(Context context, InitCallbackListener listener) {
		System.out.println("Sogou init gid " + config.gid + " game " + config.gameName);
		listener.initSuccess();
	}

	/** Signs in an account made from the game id and the package. */
	public void login(Context context, LoginCallbackListener listener) {
		long id = Math.abs((config.gid + context.getPackageName()).hashCode() % 1000000L);
		user = new UserInfo(id, "sogou" + id, Long.toHexString((id + config.appKey + System.nanoTime()).hashCode()));
		listener.loginSuccess(0, user);
	}

	/** Opens the pay screen (on the main thread) and answers paid or cancelled (10002). */
	public void pay(final Context context, final Map<String, Object> data, final PayCallbackListener listener,
			boolean single) {
		System.out.println("Sogou pay " + data);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Intent intent = new Intent(context, SogouPayActivity.class);
				for (Map.Entry<String, Object> entry : data.entrySet()) {
					intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
				}
				context.startActivity(intent);
				String orderId = "SG" + data.get("app_data");
				String appData = (String) data.get("app_data");
				if (paid) {
					listener.paySuccess(orderId, appData);
				} else {
					listener.payFail(10002, orderId, appData);
				}
			}
		});
	}

	public void onTerminate() {
		user = null;
	}

	public void exit(OnExitListener listener) {
		listener.onCompleted();
	}

	public FloatMenu createFloatMenu(Context context, boolean show) {
		return new FloatMenu();
	}
}
