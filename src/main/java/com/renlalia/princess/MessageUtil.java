/*
 * Shows a box with two buttons on the UI thread. The caller's listener is the only thing that acts
 * on either button, and because setCancelable(false) blocks the back key and outside taps, one of
 * the two buttons must be pressed.
 */
package com.renlalia.princess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MessageUtil {

	// 确定和取消都交给listener（按which区分）
	public static void messagebox(final Activity activity, final String title, final String msg,
			final DialogInterface.OnClickListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
						.setPositiveButton("重新登录", listener)
						.setNegativeButton("退出", listener).show();
			}
		});
	}
}
