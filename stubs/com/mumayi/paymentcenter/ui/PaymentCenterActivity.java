// Stand-in for the Mumayi payment center SDK (com.mumayi.paymentcenter), a sign-in and billing
// service that cannot be had here. Called members only: login answers an account made from the
// app key and package, pay opens a plain screen and answers unpaid (trade code 0) unless a test
// has called PaymentUsercenterContro.answerPaid; answers go through the listeners the game set.
package com.mumayi.paymentcenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The plain screen the stand-in opens for pay, user center and profile: it shows its extras. */
public class PaymentCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(String.valueOf(getIntent().getExtras()));
		setContentView(text);
	}
}
