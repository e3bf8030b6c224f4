// Stand-in for the Vivo account SDK (com.vivo.account.base), a sign-in service that cannot be
// had here. Its login screen is plain and answers, through the listener registered with
// VivoAccountManager, an account it makes from the app that opened it.
package com.vivo.account.base.accounts;

public interface OnVivoAccountChangedListener {

	void onAccountLogin(String storeType, String username, String authtoken);

	void onAccountRemove(boolean result);
}
