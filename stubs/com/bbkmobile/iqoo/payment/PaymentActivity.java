// Stand-in for the Vivo pay SDK (com.bbkmobile.iqoo.payment), a billing service that cannot be
// had here. Its pay screen is plain and answers unpaid (the cancel code 4006) through the listener
// registered with VivoPaymentManager, unless a test has called VivoPaymentManager.answerPaid.
package com.bbkmobile.iqoo.payment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bbkmobile.iqoo.payment.payment.VivoPaymentManager;

/** The plain pay screen: shows the order it was given and answers for it. */
public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle params = getIntent().getBundleExtra("payment_params");
		TextView text = new TextView(this);
		text.setText(String.valueOf(params));
		setContentView(text);
		System.out.println("Vivo PaymentActivity " + params);
		VivoPaymentManager.getInstance(this).answer(params.getString("transNo"));
		finish();
	}
}
