// Stand-in for the Huawei pay SDK (com.android.huawei.pay): the plain screen pay opens; it shows
// its extras.
package com.android.huawei.pay.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(String.valueOf(getIntent().getExtras()));
		setContentView(text);
	}
}
