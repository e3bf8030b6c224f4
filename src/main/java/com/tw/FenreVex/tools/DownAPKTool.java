/*
 * Asks a server whether a newer build exists and starts its download, either through the system
 * DownloadManager or by handing the link to a browser. checkVersion posts the device IMEI, channel
 * id, app id and installed version code through HttpDataNet and returns the raw response text.
 * downAPK queues a download into a public folder and records its id in downApkIds.
 */
package com.tw.FenreVex.tools;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.tw.FenreVex.Net.HttpDataNet;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DownAPKTool {
	/**
	 * Static list shared by all callers; each downAPK call appends the id returned by enqueue, and
	 * nothing in this class removes entries.
	 */
	public static ArrayList<Long> downApkIds = new ArrayList<Long>();

	/**
	 * 检查更新
	 * 
	 * @param channelId
	 *            渠道号
	 * @param appid
	 *            在TW唯一标致应用程序
	 * */
	public static String checkVersion(Context context,String channelId,String appid) {
		// With no network this returns null without making any request, so callers must handle a
		// null result.
		String rs = null;
		if (!Tools.isNetworkAvailable(context)) {
			return rs;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("imei", MoblieSignTools.getMoblieImei(context));
			jsonObject.put("channelId",channelId);
			jsonObject.put("applicationId", appid);
			jsonObject.put("versionCode", Tools.getCurrentVersionCode(context));
			
			HttpDataNet httpDataNet = new HttpDataNet();
			rs = httpDataNet.getDownUrl(context, jsonObject);
			// Only JSONException is caught here, so if getDownUrl returns null, trim throws a
			// NullPointerException that reaches the caller.
			rs = rs.trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rs;
	}

	public static void downAPK(Context context, String downloadUrl,String PackName) {

		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri resource = Uri.parse(downloadUrl);
		DownloadManager.Request request = new DownloadManager.Request(
				resource);

		// 允许下载的网络类型 wifi或移动网络
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		// 不允许在漫游状态下下载
		request.setAllowedOverRoaming(false);

		// 设置mime类型  
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// Asks the platform map for the type registered to the apk extension and sets it on the
		// request.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension("apk");
		request.setMimeType(mimeString);

		// 在通知栏中显示下载过程中的状态  
		request.setShowRunningNotification(true);
		// 在视图中显示下载过程 
		request.setVisibleInDownloadsUi(true);
		try {
			// Removes an earlier file at the target path first; if storage access throws, the
			// error is printed and the request is still enqueued without the custom destination.
			File filet = new File(Environment.getExternalStoragePublicDirectory("com/tw/OnlinePay/"), PackName + ".apk");
			if(filet.exists() ){
				filet.delete();
			}
			request.setDestinationInExternalPublicDir("com/tw/OnlinePay/",
					PackName + ".apk");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		request.setTitle(Tools.getProgramName(context));

		// enqueue starts the download in the background and returns the id stored below.
		long id = downloadManager.enqueue(request);
		downApkIds.add(id);
	}

	/**
	 * 用户通过其他应用浏览器去下载最新的应用程序
	 */
	public static void downApkByWeb(Context context, String downUrl) {
		/** 打开连接的intent 调用系统浏览器去下载 */
		Intent intent = new Intent();
		// ACTION_VIEW with the URL lets an installed browser carry out the download; startActivity
		// throws if no app can handle the link.
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(downUrl);
		intent.setData(content_url);
		context.startActivity(intent);
	}
}
