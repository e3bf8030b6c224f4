/*
 * Robolectric tests that call UnityActivity's entry points and check the effects. They look at
 * messages recorded in UnityPlayer.messages, callback events logged under the "Unity" tag,
 * dialogs, started intents, broadcasts, downloads and killed processes. One PayServer serves the
 * whole class. A test that needs a different version answer restarts it on another file through
 * serve and sets otherVersion, and restore then puts version.json back. Before each test, launch
 * clears the static recorders and builds a fresh activity, so each test sees only its own output.
 */
package com.renlalia.princess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tw.FenreVex.Callback.TWCallback;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport;
import com.tw.FenreVex.tools.DownAPKTool;
import com.tw.pay.sdk.TwPay;
import com.tw.pay.sdk.ui.TwSdkPayActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

/** UnityActivity's other jobs, on the TW channel, launched as UnityActivityTest does. */
@RunWith(RobolectricTestRunner.class)
public class UnityActivityJobsTest {

	private static PayServer server;
	private static boolean otherVersion;

	/**
	 * A fresh folder for each test's generated PNGs, deleted afterward.
	 */
	@Rule
	public TemporaryFolder files = new TemporaryFolder();

	private Application app;
	private UnityActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = PayServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void launch() throws Exception {
		TestSupport.useChannel(null);
		// These recorders are static and keep growing across tests, so each test starts with them
		// empty.
		UnityPlayer.messages.clear();
		WXAPIFactory.sent.clear();
		app = RuntimeEnvironment.getApplication();
		// The orientation sensor is added before the activity is built, because the orientation
		// test expects the activity to be registered as its listener from setup on.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
	}

	@After
	public void restore() throws Exception {
		// Drops any forced login answer, so the next test's login succeeds with "01" again.
		TwPay.answerLogin(null);
		if (otherVersion) {
			serve(new File(PayServer.DATA, "version.json"));
			otherVersion = false;
		}
	}

	private static void serve(File versionFile) throws Exception {
		// The running server is stopped before a new one starts on versionFile, and the static
		// field then points at the new one.
		server.stop();
		server = PayServer.start(versionFile);
	}

	private String unity(final String method) throws InterruptedException {
		final String prefix = "KakaoManager." + method + "(";
		// Blocks until such a message exists, then returns the argument of the latest one up to
		// the first ")" after it. For example, "KakaoManager.CheckVersion(01)" gives "01"; an
		// argument containing ")" is cut there.
		TestSupport.waitFor(() -> UnityPlayer.messages.toString().contains(prefix));
		String all = UnityPlayer.messages.toString();
		int from = all.lastIndexOf(prefix) + prefix.length();
		return all.substring(from, all.indexOf(")", from));
	}

	/** The last event UnityActivity's callback logged with that number, or null. */
	private static JSONObject event(int id) throws Exception {
		JSONObject found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// The trailing " message: " keeps id 1 from also matching "payEvent:12". Later matches
			// overwrite earlier ones, and the JSON starts at the first '{'.
			if (item.msg.startsWith("payEvent:" + id + " message: ")) {
				found = new JSONObject(item.msg.substring(item.msg.indexOf('{')));
			}
		}
		return found;
	}

	private static AlertDialog dialog() {
		// Runs queued main-thread work first, so a dialog posted through runOnUiThread has been
		// shown before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after the click lets whatever the click posted, such as the detail dialog, run
		// before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The button's text, or null where the dialog has no such button. */
	private static String text(AlertDialog dialog, int button) {
		Button view = dialog.getButton(button);
		// A slot with no text is present but not visible, and is reported as null.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private void initAndLogin() throws Exception {
		activity.CallTWInit("10001", "princesskey", "wx123");
		// Init alone leads to a login, so waiting for response_login here leaves the activity
		// logged in.
		unity("response_login");
	}

	@Test
	public void orientationSendsEachBucketChangeOnceAndTurnsTheScreen() {
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		assertTrue(sensors.hasListener(activity));
		// Read once before the readings, because every expected message ends with this rotation.
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		float[][] readings = { { 0, 0, -60 }, { 0, 10, -80 }, { 0, 0, 0 }, { 0, 0, 60 }, { 0, -90, 60 } };
		int[] requested = { ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE };
		// Five readings give three messages, because a reading that stays in the previous bucket
		// sends nothing. The requested screen orientation is checked after each reading.
		for (int i = 0; i < readings.length; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setValues(readings[i]).build());
			assertEquals(requested[i], activity.getRequestedOrientation());
		}
		String r = "," + rotation + ")";
		assertEquals(Arrays.asList("KakaoManager.SensorChanged(3" + r, "KakaoManager.SensorChanged(1" + r,
				"KakaoManager.SensorChanged(0" + r), UnityPlayer.messages);
	}

	@Test
	public void dialogsShowTheirTextAndButtonsAndAct() {
		activity.CallQuitAlter("bye");
		AlertDialog quit = dialog();
		assertEquals("bye", shadowOf(quit).getMessage());
		assertEquals(Arrays.asList("确定", null, null), Arrays.asList(text(quit, AlertDialog.BUTTON_POSITIVE),
				text(quit, AlertDialog.BUTTON_NEGATIVE), text(quit, AlertDialog.BUTTON_NEUTRAL)));
		// Only OK is visible; pressing it closes the box.
		click(quit, AlertDialog.BUTTON_POSITIVE);
		assertFalse(quit.isShowing());

		activity.CallResponseAlter("buy?", "OnBuy");
		AlertDialog ask = dialog();
		assertEquals("buy?", shadowOf(ask).getMessage());
		assertEquals("取消", text(ask, AlertDialog.BUTTON_NEGATIVE));
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		// Still empty, so neither the quit OK nor the cancel sent anything to Unity.
		assertTrue(UnityPlayer.messages.isEmpty());
		activity.CallResponseAlter("buy?", "OnBuy");
		// A second ask box, this time accepted, sends OnBuy.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		activity.CallResponseAlterOK("done", "OnDone");
		AlertDialog ok = dialog();
		assertEquals(Arrays.asList("确定", null), Arrays.asList(text(ok, AlertDialog.BUTTON_POSITIVE),
				text(ok, AlertDialog.BUTTON_NEGATIVE)));
		// Not cancelable, so OK is the only way out.
		assertFalse(shadowOf(ok).isCancelable());
		click(ok, AlertDialog.BUTTON_POSITIVE);
		// Each accepted box sent its response name as the method, in click order, with an empty
		// argument.
		assertEquals(Arrays.asList("KakaoManager.OnBuy()", "KakaoManager.OnDone()"), UnityPlayer.messages);

		// With true, the notice gets the fixed title and shows only the first line, and a 详细信息
		// button opens the full text.
		activity.CallNoticeMsgAlter("closed today\nback at 10:00", true);
		AlertDialog notice = dialog();
		assertEquals("停服公告", shadowOf(notice).getTitle());
		assertEquals("closed today", shadowOf(notice).getMessage());
		assertEquals("关闭", text(notice, AlertDialog.BUTTON_POSITIVE));
		assertEquals("详细信息", text(notice, AlertDialog.BUTTON_NEUTRAL));
		click(notice, AlertDialog.BUTTON_NEUTRAL);
		AlertDialog detail = dialog();
		assertEquals("closed today\nback at 10:00", shadowOf(detail).getMessage());
		// The full-text box has no detail button of its own.
		assertEquals(null, text(detail, AlertDialog.BUTTON_NEUTRAL));

		// With false there is no detail button, only 关闭, while the title stays the same.
		activity.CallNoticeMsgAlter("closed today", false);
		AlertDialog plain = dialog();
		assertEquals("停服公告", shadowOf(plain).getTitle());
		assertEquals("closed today", shadowOf(plain).getMessage());
		assertEquals(Arrays.asList("关闭", null), Arrays.asList(text(plain, AlertDialog.BUTTON_POSITIVE),
				text(plain, AlertDialog.BUTTON_NEUTRAL)));
	}

	@Test
	public void loginFailureBoxLogsInAgainOrCloses() throws Exception {
		initAndLogin();
		for (String code : new String[] { "02", "03", "04" }) {
			// Cleared each round so that unity() waits for this round's response_login, not an
			// earlier one.
			UnityPlayer.messages.clear();
			// Forces the next login answer to this code, so CallTWLogin fails with it.
			TwPay.answerLogin(code);
			activity.CallTWLogin();
			AlertDialog box = dialog();
			assertTrue(box.isShowing());
			// "02" shows the password text; "03" and "04" show the network text.
			assertEquals(code.equals("02") ? "用户名或密码错误，请重新输入。" : "当前网络不稳定，请重新登录。", shadowOf(box).getMessage());
			assertFalse(shadowOf(box).isCancelable());
			// Reset before clicking, so the login started by 重新登录 succeeds.
			TwPay.answerLogin(null);
			if (!code.equals("04")) {
				click(box, AlertDialog.BUTTON_POSITIVE);
				assertEquals("01", new JSONObject(unity("response_login")).getString("code"));
			} else {
				// 退出 finishes the activity instead of logging in.
				click(box, AlertDialog.BUTTON_NEGATIVE);
				assertTrue(activity.isFinishing());
			}
		}
	}

	@Test
	public void gpsCheckAndSetting() {
		// Three settings values, the last one unset; each CallCheckGps sends one GpsCheckService
		// message, and these are checked in order below.
		String[] providers = { "network,gps", "network", null };
		for (String allowed : providers) {
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, allowed);
			activity.CallCheckGps();
			if (allowed != null) {
				// CallCheckGps2 returns 1 only when "gps" is among the allowed providers; it is
				// not called for the unset case.
				assertEquals(allowed.contains("gps") ? 1 : 0, activity.CallCheckGps2());
			}
		}
		assertEquals(Arrays.asList("KakaoManager.GpsCheckService(true)", "KakaoManager.GpsCheckService(check)",
				"KakaoManager.GpsCheckService(exception)"), UnityPlayer.messages);
		activity.CallGpsSetting();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void deviceIdGalleryStoreRestartAndQuit() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		assertEquals("356938035643809", activity.CallDeviceID());
		// With no IMEI, the id falls back to ANDROID_ID.
		shadowOf(phone).setDeviceId(null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		assertEquals("a1b2c3d4", activity.CallDeviceID());

		activity.CallGalleryAddPic("file:///sdcard/DCIM/princess.png");
		// The last broadcast sent is the media scan request for the given file uri.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file:///sdcard/DCIM/princess.png", scan.getDataString());

		activity.launchGooglePlayApp();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.renlalia.princess", store.getDataString());
		// The store intent carries exactly these two flags.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, store.getFlags());

		activity.CallReStart();
		// Restart moves the task back and kills this process, as quit does below.
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Cleared so that the check after CallAppQuit proves that this call killed the process
		// again.
		ShadowProcess.clearKilledProcesses();
		UnityActivity other = Robolectric.buildActivity(UnityActivity.class).setup().get();
		other.CallAppQuit();
		assertTrue(shadowOf(other).isTaskMovedToBack());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void newerApkIsDownloadedAndHandedToTheInstaller() throws Exception {
		// apk.json offers a newer build as an APK download; setting otherVersion makes restore put
		// version.json back.
		serve(new File("src/test/resources/update/apk.json"));
		otherVersion = true;
		activity.CallTWInit("10001", "princesskey", "wx123");
		// The version check answers "01", and no login happens while the update is pending.
		assertEquals("01", unity("CheckVersion"));
		assertFalse(UnityPlayer.messages.toString().contains("response_login"));

		activity.CallUpdateAPP(1);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// The newest queued download id, read before the completion broadcast removes it from the
		// list.
		long id = DownAPKTool.downApkIds.get(DownAPKTool.downApkIds.size() - 1);
		DownloadManager.Request request = downloads.getRequest(id);
		assertEquals("http://127.0.0.1:18086/download/princess.apk", shadowOf(request).getUri().toString());
		// Event 12 reports "02" once the download is queued.
		assertEquals("02", event(12).getString("code"));

		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// setPackage aims the broadcast at this app, and idling the main looper lets the receiver
		// handle it.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets the content uri that DownloadManager gives for this id.
		assertEquals("content://downloads/all_downloads/" + id, install.getDataString());
		// The receiver's success code replaces the earlier "02", and the activity's callback also
		// shows a toast.
		assertEquals("01", event(12).getString("code"));
		assertEquals("UPDATEAPP_EVENT code: 01", ShadowToast.getTextOfLatestToast());

		// Calls the activity's private callback directly with null data; the test passes only if
		// that does not throw.
		Field callback = UnityActivity.class.getDeclaredField("twCallback");
		callback.setAccessible(true);
		((TWCallback) callback.get(activity)).responseData(PayTool.UPDATEAPP_EVENT, null);
	}

	@Test
	public void forcedWebUpdateOpensThePageThenLogsInOrCloses() throws Exception {
		// web.json makes the update a page to open, and CheckVersion answers "04".
		serve(new File("src/test/resources/update/web.json"));
		otherVersion = true;
		activity.CallTWInit("10001", "princesskey", "wx123");
		assertEquals("04", unity("CheckVersion"));

		activity.CallUpdateAPP(1);
		// Choice 1 opens the download page in an ACTION_VIEW intent and reports "02" as event 12.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://127.0.0.1:18086/download/princess.html", page.getDataString());
		assertEquals("02", event(12).getString("code"));

		// Choice 2 goes on to login; choice 3 finishes the activity.
		activity.CallUpdateAPP(2);
		assertEquals("01", new JSONObject(unity("response_login")).getString("code"));
		activity.CallUpdateAPP(3);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Writes a blank ARGB PNG of the given size into the temporary folder and returns its path.
	 */
	private String png(String name, int width, int height) throws Exception {
		File file = files.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void weChatShareSendsImageWithThumbnailOrNothing() throws Exception {
		initAndLogin();
		String image = png("shot.png", 800, 480);
		String thumb = png("thumb.png", 600, 400);
		// The true and false calls send to the two scenes checked below. A missing thumbnail or a
		// missing image sends nothing, so only two requests are recorded.
		activity.CallWeChatShare(image, thumb, true);
		activity.CallWeChatShare(image, thumb, false);
		activity.CallWeChatShare(image, new File(files.getRoot(), "none.png").getPath(), true);
		activity.CallWeChatShare(new File(files.getRoot(), "none.png").getPath(), thumb, true);
		assertEquals(2, WXAPIFactory.sent.size());
		// The 600x400 thumbnail scales to 225x150 and is centre-cropped to 150x150, the size both
		// checks below expect.
		Bitmap expected = CommonUtilities.extractThumbNail(thumb, 150, 150, true);
		int[] scenes = { SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneSession };
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req req = WXAPIFactory.sent.get(i);
			assertEquals(scenes[i], req.scene);
			// The transaction is "img" followed by digits.
			assertTrue(req.transaction, req.transaction.matches("img\\d+"));
			assertEquals(image, ((WXImageObject) req.message.mediaObject).imagePath);
			assertEquals(Arrays.asList(expected.getWidth(), expected.getHeight()),
					Arrays.asList(req.message.thumbWidth, req.message.thumbHeight));
			assertEquals(Arrays.asList(150, 150), Arrays.asList(req.message.thumbWidth, req.message.thumbHeight));
		}
	}

	@Test
	public void userCenterOpensBbsAnswersAndUserInfoSendsNothing() throws Exception {
		initAndLogin();
		activity.CallUserCenter();
		Intent center = shadowOf(activity).getNextStartedActivity();
		// The user center opens TwSdkPayActivity on its "userCenter" page and reports event 6 with
		// "01", while BBS reports event 7 with "03".
		assertEquals(TwSdkPayActivity.class.getName(), center.getComponent().getClassName());
		assertEquals("userCenter", center.getStringExtra("page"));
		assertEquals("01", event(6).getString("code"));

		activity.CallBBS();
		assertEquals("03", event(7).getString("code"));

		UnityPlayer.messages.clear();
		// Sending role info produces no Unity message and no event 5.
		activity.CallTalkWebSendUserInfo("u1", "Rose", "100");
		assertTrue(UnityPlayer.messages.isEmpty());
		assertEquals(null, event(5));
	}
}
