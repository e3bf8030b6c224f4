// Stand-in for the Gionee game SDK (com.gionee.gamesdk): the plain screen pay opens; it shows
// its extras.
package com.gionee.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GamePayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(String.valueOf(getIntent().getExtras()));
		setContentView(text);
	}
}
