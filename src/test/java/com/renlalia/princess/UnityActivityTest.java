/*
 * Drives UnityActivity under Robolectric with a local pay server. It checks that starting the
 * activity gives a full-screen landscape window, starts JPushInterface, and forwards lifecycle and
 * key events to the UnityPlayer. It also checks that init, purchase and logout calls answer the
 * game. Answers to the game collect in the static list UnityPlayer.messages, which launch clears
 * before building a fresh activity for each test. unity() polls that list for the newest
 * "KakaoManager.<method>(" line and cuts the wrapper off to get the payload.
 */
package com.renlalia.princess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.tw.FenreVex.TestSupport;
import com.tw.pay.sdk.TwPay;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {

	/**
	 * Shared by every test in the class: started once in startServer and stopped once in
	 * stopServer.
	 */
	private static PayServer server;

	private ActivityController<UnityActivity> controller;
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
		// Static state outlives a test, so it is reset before each launch: purchases answer unpaid
		// until a test calls answerPaid(true), and no earlier test's messages stay in the list.
		TestSupport.useChannel(null);
		TwPay.answerPaid(false);
		UnityPlayer.messages.clear();
		// setup() takes the activity through create, start and resume, so onCreate and onResume
		// have both run by the time a test starts.
		controller = Robolectric.buildActivity(UnityActivity.class).setup();
		activity = controller.get();
	}

	/** Waits for a message to the game with that method and returns its payload. */
	private String unity(final String method) throws InterruptedException {
		// For method "response_login" the prefix is "KakaoManager.response_login(".
		final String prefix = "KakaoManager." + method + "(";
		// The answer may come later than the call returns, so this waits until a matching line
		// shows up.
		TestSupport.waitFor(() -> find(prefix) != null);
		String line = find(prefix);
		// Drops the prefix and the closing bracket, so "KakaoManager.SetChannelID(1)" gives "1".
		return line.substring(prefix.length(), line.length() - 1);
	}

	private static String find(String prefix) {
		// The list is locked while scanning so that lines added meanwhile can't disturb the index
		// walk.
		synchronized (UnityPlayer.messages) {
			// Scans from the end so the newest matching line wins when a method has answered more
			// than once.
			for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
				if (UnityPlayer.messages.get(i).startsWith(prefix)) {
					return UnityPlayer.messages.get(i);
				}
			}
		}
		// No match yet; unity() keeps waiting while this returns null.
		return null;
	}

	private void initAndLogin() throws Exception {
		// Init goes on to log in by itself, so waiting for response_login here means later calls
		// run on a logged-in game.
		activity.CallTWInit("10001", "princesskey", "wx123");
		unity("response_login");
	}

	@Test
	public void startShowsUnityFullScreenLandscapeAndForwardsLifecycleAndKeys() {
		// The focused view under the content root must be the UnityPlayer; any other view makes
		// the cast throw.
		UnityPlayer player = (UnityPlayer) activity.findViewById(android.R.id.content)
				.getRootView().findFocus();
		assertTrue(player != null);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(JPushInterface.initialised && JPushInterface.resumed);

		// The back key and window focus are sent after launch, so they appear after "resume" in
		// the player's events.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onWindowFocusChanged(true);
		controller.pause().stop().destroy();
		// Pause, stop and destroy add only "pause" and "quit": stop leaves no event of its own.
		assertEquals("[init 1 false, resume, keyDown 4, focus true, pause, quit]", player.events.toString());
		// Pausing the activity clears the resumed flag that launch set.
		assertTrue(!JPushInterface.resumed);
	}

	@Test
	public void initChecksVersionThenLogsIn() throws Exception {
		initAndLogin();
		// Init also reports channel 1 and which extras the game may show: user center yes, BBS no.
		assertEquals("1", unity("SetChannelID"));
		assertEquals("true", unity("UserCenter"));
		assertEquals("false", unity("BBS"));
		JSONObject login = new JSONObject(unity("response_login"));
		// "01" is the success code for login.
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);
	}

	@Test
	public void purchaseAnswersUnpaidPaidAndUnknownGood() throws Exception {
		initAndLogin();
		// Each purchase answer carries the good id back. With answerPaid(false) good 1001 answers
		// "03", with answerPaid(true) good 1002 answers "01", and the unknown good 9999 answers
		// "04".
		activity.CallTWPurchseItem("1001");
		JSONObject unpaid = new JSONObject(unity("response_purchase"));
		assertEquals("03", unpaid.getString("code"));
		assertEquals("1001", unpaid.getString("goodId"));

		// find() returns the newest match, so the earlier purchase answer has to be cleared or
		// unity() would return it before the new one arrives.
		UnityPlayer.messages.clear();
		TwPay.answerPaid(true);
		activity.CallTWPurchseItem("1002");
		JSONObject paid = new JSONObject(unity("response_purchase"));
		assertEquals("01", paid.getString("code"));
		assertEquals("1002", paid.getString("goodId"));

		UnityPlayer.messages.clear();
		activity.CallTWPurchseItem("9999");
		JSONObject unknown = new JSONObject(unity("response_purchase"));
		assertEquals("04", unknown.getString("code"));
		assertEquals("9999", unknown.getString("goodId"));
	}

	@Test
	public void logoutReachesTheGame() throws Exception {
		initAndLogin();
		activity.CallTWLogout();
		// The logout answer comes back to the game under response_logout_aos.
		assertEquals("01", new JSONObject(unity("response_logout_aos")).getString("code"));
	}
}
