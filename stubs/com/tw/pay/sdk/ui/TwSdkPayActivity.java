// Stand-in for the TW pay SDK (com.tw.pay.sdk), a sign-in and billing service that cannot be
// had here. Init answers success, login answers an account made from what init was given, pay
// opens a plain screen and answers unpaid (cancel) unless a test has called TwPay.answerPaid.
package com.tw.pay.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The plain screen the stand-in opens for pay and for the user center: it shows its extras. */
public class TwSdkPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		Bundle extras = getIntent().getExtras();
		text.setText(extras == null ? "TW" : extras.toString());
		setContentView(text);
	}
}
