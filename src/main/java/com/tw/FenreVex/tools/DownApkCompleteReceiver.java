/*
 * Acts only on a download id that it can remove from DownAPKTool.downApkIds, so a second broadcast
 * for the same id is ignored. It then asks DownloadManager for that id's status, opens the
 * installer on success, and reports a result through the static callback when one is set.
 */
package com.tw.FenreVex.tools;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.tw.FenreVex.Callback.TWCallback;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.bean.InitResultBean;

/**
 * 下载管理器下载完成的广播：安装DownAPKTool下载的apk，并把结果回调给更新的调用方（12："01"已打开安装，"03"下载失败）
 */
public class DownApkCompleteReceiver extends BroadcastReceiver {

	public static TWCallback callback;

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (!DownAPKTool.downApkIds.remove(Long.valueOf(id))) {
			return;
		}
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		InitResultBean bean = new InitResultBean();
		// Starts as the failure code, so a null cursor, an empty result or any status other than
		// successful reports "03".
		bean.code = "03";
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor != null && cursor.moveToFirst()
				&& cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
			Uri apk = downloadManager.getUriForDownloadedFile(id);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(apk, "application/vnd.android.package-archive");
			// NEW_TASK is needed to start an activity from a receiver's non-Activity context; the
			// read grant lets the installer open the content uri.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(install);
			bean.code = "01";
		}
		if (cursor != null) {
			cursor.close();
		}
		if (callback != null) {
			callback.responseData(PayTool.UPDATEAPP_EVENT, Tools.ToJson(bean));
		}
	}
}
