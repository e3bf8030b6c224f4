/*
 * Static helpers for the Android side of a Unity game. The alert methods always build and show
 * their dialog through the activity's runOnUiThread, and some of their buttons call
 * UnitySendMessage on the Unity object "KakaoManager" with a method name the caller passes in. The
 * thumbnail decoder reads only the image bounds first, then subsamples, scales and optionally
 * centre-crops. buildTransaction returns a timestamp-based string. The static fields have no
 * initializer here, so they stay null until assigned.
 */
package com.renlalia.princess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.unity3d.player.UnityPlayer;

public class CommonUtilities {

	public static String CHANNEL_ID;
	public static String APP_ID;
	public static String APP_KEY;
	public static String WECHAT_APP_ID;
	public static String GoodID;

	// 只有确定按钮的提示框
	public static void alert(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setMessage(msg)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	// 确定时把response发回Unity，取消只关闭
	public static void alertResponse(final Activity activity, final String msg, final String response) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setMessage(msg)
						.setPositiveButton("确定", sendResponse(response))
						.setNegativeButton("取消", null).show();
			}
		});
	}

	// 只有确定按钮，确定时把response发回Unity
	public static void alertResponseOk(final Activity activity, final String msg, final String response) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Not cancelable, so the back key or an outside tap cannot close it; OK is the
				// only way out, and it always sends the response.
				new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
						.setPositiveButton("确定", sendResponse(response)).show();
			}
		});
	}

	/**
	 * The response string is used as the method name on KakaoManager, with an empty string as
	 * argument; for example, a response of "OnBuy" invokes OnBuy with "".
	 */
	private static DialogInterface.OnClickListener sendResponse(final String response) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UnityPlayer.UnitySendMessage("KakaoManager", response, "");
			}
		};
	}

	// 公告：先显示第一行，详细信息按钮显示全文
	public static void ShowDialog(final Activity activity, final String title, final String msg,
			final String btnClose, String btnDetail) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Only the text before the first newline is shown, so "closed today\nback at
				// 10:00" shows "closed today". A null msg throws NullPointerException inside the
				// UI-thread runnable.
				new AlertDialog.Builder(activity).setTitle(title).setMessage(msg.split("\n")[0])
						.setPositiveButton(btnClose, null)
						.setNeutralButton(btnDetail, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ShowMessage(activity, title, msg, btnClose);
							}
						}).show();
			}
		});
	}

	public static void ShowMessage(final Activity activity, final String title, final String msg, final String btnClose) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
						.setPositiveButton(btnClose, null).show();
			}
		});
	}

	// 按比例缩小图片到width x height以内，crop为true时按中心裁成width x height
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		double scaleX = outWidth / (double) width;
		double scaleY = outHeight / (double) height;
		// With crop, the smaller ratio is used so the shorter side fits and the rest is cut;
		// otherwise the larger ratio is used so both sides fit. For example, 600x400 into 150x150
		// with crop gives min(4, 2.67) = 2.67, a sample size of 2, a scaled size of 225x150 and a
		// crop from x=37 to 150x150.
		double scale = crop ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(1, (int) scale);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A missing or unreadable file decodes to null here, and null is returned.
		if (bitmap == null) {
			return null;
		}
		// Dividing by at least 1 never enlarges a small image. The sizes come from the original
		// bounds, so the subsampled bitmap is resized to the exact target.
		int newWidth = Math.max(1, (int) (outWidth / Math.max(scale, 1)));
		int newHeight = Math.max(1, (int) (outHeight / Math.max(scale, 1)));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		if (crop && (newWidth > width || newHeight > height)) {
			int w = Math.min(width, newWidth);
			int h = Math.min(height, newHeight);
			scaled = Bitmap.createBitmap(scaled, (newWidth - w) / 2, (newHeight - h) / 2, w, h);
		}
		return scaled;
	}

	public static String buildTransaction(String type) {
		return type + System.currentTimeMillis();
	}
}
