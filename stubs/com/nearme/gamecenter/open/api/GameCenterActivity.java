// Stand-in for the nearme game center SDK (com.nearme.gamecenter.open.api, com.nearme.oauth.model),
// a sign-in and billing service that cannot be had here. Called members only: init keeps the
// settings, login answers an account made from the app id and package, pay opens a plain screen
// and answers unpaid (cancel, 1008) unless a test has called GameCenterSDK.answerPaid; answers go
// through the callbacks the adapter passes.
package com.nearme.gamecenter.open.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The plain screen the stand-in opens for pay, the game center and the forum: it shows its extras. */
public class GameCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(String.valueOf(getIntent().getExtras()));
		setContentView(text);
	}
}
