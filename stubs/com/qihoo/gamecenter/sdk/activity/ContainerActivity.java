// Stand-in for the 360 game SDK (com.qihoo.gamecenter.sdk), a sign-in and billing service that
// cannot be had here. Init keeps the app; each invokeActivity opens the plain
// ContainerActivity and answers through the callback it was given: login an access token made
// from the app, pay unpaid (cancel) unless a test has called Matrix.answerPaid, quit "exit".
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The plain screen the stand-in opens for login, pay, BBS and quit: it shows its extras. */
public class ContainerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		Bundle extras = getIntent().getExtras();
		text.setText(extras == null ? "360" : extras.toString());
		setContentView(text);
	}
}
