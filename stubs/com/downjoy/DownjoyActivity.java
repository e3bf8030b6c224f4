// Stand-in for the Downjoy channel SDK (com.downjoy): the plain screen its member center and pay
// dialogs open; it shows its extras.
package com.downjoy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DownjoyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(String.valueOf(getIntent().getExtras()));
		setContentView(text);
	}
}
