// Stand-in for the Sogou game center SDK (com.sogou.gamecenter.sdk), a sign-in and billing service
// that cannot be had here. Called members only: init answers success, login answers
// an account made from the game id and package, pay opens a plain screen and answers unpaid
// (cancel, 10002) unless a test has called SogouGamePlatform.answerPaid; answers go through the
// listeners the adapter passes.
package com.sogou.gamecenter.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The plain pay screen the stand-in opens: it shows its extras. */
public class SogouPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(String.valueOf(getIntent().getExtras()));
		setContentView(text);
	}
}
