// Stand-in for the Vivo account SDK (com.vivo.account.base), a sign-in service that cannot be
// had here. Its login screen is plain and answers, through the listener registered with
// VivoAccountManager, an account it makes from the app that opened it.
package com.vivo.account.base.accounts;

import android.content.Context;

public class VivoAccountManager {

	private static VivoAccountManager instance;
	private OnVivoAccountChangedListener listener;

	public static VivoAccountManager getInstance(Context context) {
		if (instance == null) {
			instance = new VivoAccountManager();
		}
		return instance;
	}

	public void registeListener(OnVivoAccountChangedListener listener) {
		this.listener = listener;
	}

	/** The login screen's answer: the registered listener gets the account. */
	public void accountLogin(String storeType, String username, String authtoken) {
		listener.onAccountLogin(storeType, username, authtoken);
	}
}
