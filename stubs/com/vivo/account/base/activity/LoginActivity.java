// Stand-in for the Vivo account SDK (com.vivo.account.base), a sign-in service that cannot be
// had here. Its login screen is plain and answers, through the listener registered with
// VivoAccountManager, an account it makes from the app that opened it.
package com.vivo.account.base.activity;

import android.app.Activity;
import android.os.Bundle;

import com.vivo.account.base.accounts.VivoAccountManager;

/** The plain login screen: signs in an account made from the app that opened it. */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String username = "vivo" + Math.abs(getPackageName().hashCode() % 100000);
		String token = Long.toHexString((username + System.nanoTime()).hashCode() & 0xffffffffL);
		System.out.println("Vivo LoginActivity " + username);
		VivoAccountManager.getInstance(this).accountLogin("vivo", username, token);
		finish();
	}
}
