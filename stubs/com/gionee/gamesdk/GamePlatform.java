// Stand-in for the Gionee game SDK (com.gionee.gamesdk), a sign-in service that cannot be had
// here. Init keeps the app id; login answers an account made from it and the app's package.
package com.gionee.gamesdk;

import android.app.Activity;
import android.content.Context;

import com.gionee.gsp.GnEType;

public class GamePlatform {

	private static GamePlatform instance;

	private String appId;
	private String packageName;

	public interface LoginListener {
		void onSuccess(AccountInfo accountInfo);

		void onError(Exception exception);

		void onCancel();
	}

	public static GamePlatform getInstance(Context context) {
		if (instance == null) {
			instance = new GamePlatform();
		}
		return instance;
	}

	public void init(Activity activity, GnEType type, String appId) {
		this.appId = appId;
		packageName = activity.getPackageName();
	}

	public void loginAccount(int requestCode, boolean autoLogin, LoginListener listener) {
		if (appId == null) {
			listener.onError(new IllegalStateException("not initialised"));
			return;
		}
		AccountInfo account = new AccountInfo();
		account.mPlayerId = String.valueOf(Math.abs((appId + "/" + packageName).hashCode()));
		account.mNickName = "gn" + account.mPlayerId;
		account.mToken = Long.toHexString((account.mPlayerId + System.nanoTime()).hashCode() & 0xffffffffL);
		listener.onSuccess(account);
	}
}
