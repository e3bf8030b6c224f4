// Stand-in for the Ewan super SDK (cn.ewan.supersdk.open), a sign-in and billing service that
// cannot be had here; see SuperPlatform for what it answers.
package cn.ewan.supersdk.open;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The plain screen the stand-in opens for the user center: it shows its extras. */
public class PlatformActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(String.valueOf(getIntent().getExtras()));
		setContentView(text);
	}
}
