// Stand-in for the Duoku platform SDK (com.duoku.platform), a sign-in and billing service that
// cannot be had here. Login and pay open plain screens; login answers an account made from the
// app id and key init was given, pay answers unpaid (a state other than "0") unless a test
// called DkPlatform.answerPaid.
package com.duoku.platform.ui;

import android.app.Activity;

/** A plain screen in place of the platform's own. */
public class DKContainerActivity extends Activity {
}
