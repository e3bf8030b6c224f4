/*
 * Runs an app-update flow in two calls: checkVersion asks the server on a background thread
 * whether a newer version exists and reports a code to the callback through a Handler, and
 * updateApp then acts on what that check stored. The check keeps updateApp, updateType and
 * downloadUrl on a process-wide singleton, so updateApp only downloads after a check has found a
 * newer version. Check codes are "01" for newer, "04" for newer with forcedUpdate set, and "02"
 * for no update or a failed check.
 */
package com.tw.FenreVex.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tw.FenreVex.Callback.TWCallback;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.bean.InitResultBean;
import com.tw.FenreVex.bean.PaySetBean;
import com.tw.FenreVex.bean.TWPaySettings;
import com.tw.FenreVex.tools.EncryptionTools;
import com.tw.FenreVex.tools.DownAPKTool;
import com.tw.FenreVex.tools.DownApkCompleteReceiver;
import com.tw.FenreVex.tools.Tools;

import org.json.JSONObject;

public class AppUpdate {
	private static AppUpdate appUpdate;
	private Context context;
	private TWCallback callback;
	private String checkAppResult;

	private int updateType;
	private boolean updateApp;
	private String downloadUrl;
	private static final int kUpdateApp = PayTool.CHECKCERSION_EVENT;
	private static final int kUpdateAppResult = PayTool.UPDATEAPP_EVENT;

	private PaySetBean paySetBean;

	/**
	 * Lazily creates the single shared instance; its Handler binds to the looper of the thread
	 * that makes this first call, so that thread must have one.
	 */
	public static AppUpdate getAppUpdate() {
		if (appUpdate == null) {
			appUpdate = new AppUpdate();
		}
		return appUpdate;
	}

	/**
	 * The context and callback replace those of any earlier call on the singleton, so only the
	 * latest caller receives later results.
	 */
	public void checkVersion(Context context, String versionName, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		// Passing null keeps the app id and key from the asset file.
		setPaySetBean(context, null);
		checkVersion();
	}

	public void updateApp(Context context, TWCallback callback) {
		this.context = context;
		this.callback = callback;
		setPaySetBean(context, null);
		updateApp();
	}

	private void checkVersion() {
		new Thread() {
			public void run() {
				try {
					String result = DownAPKTool.checkVersion(context,
							paySetBean.getTwChannelSdkId(), PayTool.appId);
					System.out.println("更新\ufffd??"+result);
					// The response is expected as hex DES ciphertext; a null or malformed value
					// throws, and the catch then reports "02".
					result = EncryptionTools.decrypt(result);
					System.out.println("更新\ufffd??"+result);
					if (result != null && !result.equals("")) {
						JSONObject jsonObject = new JSONObject(result);
						String downloadUrl = jsonObject
								.getString("downloadUrl");
						// versionCode arrives as a string; a non-numeric value throws and also
						// ends as "02".
						int serverVersionCode = Integer.parseInt(jsonObject
								.getString("versionCode"));
						String downloadType = jsonObject
								.getString("downloadType");
						boolean forcedUpdate = jsonObject
								.getBoolean("forcedUpdate");
						checkVersionCallBack(serverVersionCode, downloadUrl,
								downloadType, forcedUpdate);
					} else {
						InitResultBean initResultBean = new InitResultBean();
						initResultBean.code = "02";
						checkAppResult = Tools.ToJson(initResultBean);
						// Sending through the Handler makes the callback run on the Handler's
						// thread rather than on this worker thread.
						handler.sendEmptyMessage(kUpdateApp);
					}
				} catch (Exception e) {
					e.printStackTrace();
					InitResultBean initResultBean = new InitResultBean();
					initResultBean.code = "02";
					checkAppResult = Tools.ToJson(initResultBean);
					handler.sendEmptyMessage(kUpdateApp);
				}
			}
		}.start();
	}

	private void updateApp() {
		// updateApp stays false until a check finds a newer version, so calling this first, or
		// with no network, reports "03".
		if (updateApp == false || Tools.isNetworkAvailable(context) == false) {
			InitResultBean initResultBean = new InitResultBean();
			initResultBean.code = "03";
			callback.responseData(kUpdateAppResult, Tools.ToJson(initResultBean));
			return;
		} else {
			InitResultBean initResultBean = new InitResultBean();
			switch (updateType) {
			case 1:
				// Stores the callback in a static field of DownApkCompleteReceiver before the
				// download is queued.
				DownApkCompleteReceiver.callback = callback;
				DownAPKTool.downAPK(context, downloadUrl,
						Tools.getPackageName(context));
				initResultBean.code = "02";
				break;
			case 2:
				DownAPKTool.downApkByWeb(context, downloadUrl);
				initResultBean.code = "02";
				break;
			default:
				initResultBean.code = "03";
				break;
			}
			// Replies directly on the calling thread, not through the Handler; here "02" means a
			// download or browser launch was started.
			callback.responseData(kUpdateAppResult, Tools.ToJson(initResultBean));
		}
	}

	// 检查更新服务器返回的回调
	private void checkVersionCallBack(int serverVersionCode,
			String downloadUrl, String downloadType, boolean forcedUpdate) {
		int currentVersionCode = Tools.getCurrentVersionCode(context);
		InitResultBean initResultBean = new InitResultBean();
		// E.g. installed 5 and server 7 with type "apk" and forcedUpdate false gives updateType 1
		// and "01"; a server code of 5 or lower gives "02" and clears updateApp.
		if (currentVersionCode < serverVersionCode) {
			updateApp = true;
			if (downloadType.equals("apk")) {
				updateType = 1;
			} else if (downloadType.equals("web")) {
				updateType = 2;
			} else {
				// Any other downloadType still sets updateApp, but updateApp() then reports "03"
				// through its default case.
				updateType = 0;
			}
			this.downloadUrl = downloadUrl;
			if (forcedUpdate == true) {
				initResultBean.code = "04";
			} else {
				initResultBean.code = "01";
			}
		} else {
			updateApp = false;
			initResultBean.code = "02";
		}
		checkAppResult = Tools.ToJson(initResultBean);
		handler.sendEmptyMessage(kUpdateApp);
	}

	public void setPaySetBean(Context context, TWPaySettings twPaySettings) {
		// Only the first call loads the settings; later calls ignore twPaySettings even when it is
		// non-null.
		if (paySetBean == null) {
			paySetBean = Tools.getFromAssets(context, "twonlinepay.xml");
			if (twPaySettings != null) {
				paySetBean.setTwAppId(twPaySettings.getAppId());
				paySetBean.setTwAppKey(twPaySettings.getAppKey());
			}
		}
	}

	/**
	 * The messages carry no data; they deliver checkAppResult, which the worker thread writes just
	 * before calling sendEmptyMessage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case kUpdateApp:
				callback.responseData(PayTool.CHECKCERSION_EVENT, checkAppResult);
				break;
			case kUpdateAppResult:
				callback.responseData(10, checkAppResult);
				break;
			default:
				break;
			}
		};
	};
}
