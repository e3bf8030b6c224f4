/*
 * Exercises PayTool's static API on the channel chosen by useChannel(null), with two recorders:
 * calls gets each answer and returns is the second callback that pauseGame takes. Each test gets a
 * fresh Activity and new recorders. assertAnswers holds the answers both tests share: activation
 * code "05", pauseGame giving both recorders the same code, and the BBS logo and channel logo exit
 * flags both false. The tests show the same answers to those calls whether or not initSdk ran
 * first. Before init, login and pay answer "04".
 */
package com.tw.FenreVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.tw.FenreVex.TestSupport.Recorder;
import com.tw.FenreVex.bean.TWPaySettings;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PayTool's API for a caller, on the TW channel that the assets name. */
@RunWith(RobolectricTestRunner.class)
public class PayToolTest {

	private Activity activity;
	/**
	 * Callback handed to every PayTool call; await reads the answer it got for an event.
	 */
	private Recorder calls;
	/**
	 * Second callback that pauseGame answers, checked against calls.
	 */
	private Recorder returns;

	@Before
	public void setUp() throws Exception {
		TestSupport.useChannel(null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		calls = new Recorder();
		returns = new Recorder();
	}

	/**
	 * Role "r1", activity "a1" and a code: the extras activateCode reads.
	 */
	private Intent code() {
		return new Intent().putExtra(PayKey.GameRoleId, "r1").putExtra(PayKey.ActivityId, "a1")
				.putExtra(PayKey.ActivityCode, "WELCOME2026");
	}

	private void assertAnswers(String expected) throws Exception {
		assertEquals("05", calls.await(PayTool.ACTIVATE_EVENT).getString("code"));
		// Put into lists so a failing run shows both recorders' pause codes side by side.
		assertEquals(Arrays.asList(expected, expected), Arrays.asList(
				calls.await(PayTool.PAUSE_EVENT).getString("code"), returns.await(PayTool.PAUSE_EVENT).getString("code")));
		assertFalse(PayTool.isBbsLogo());
		assertFalse(PayTool.isChannelLogoExit());
	}

	@Test
	public void afterInitActivateCodePauseGameAndLogoutAccountAnswer() throws Exception {
		TWPaySettings settings = new TWPaySettings();
		settings.setAppId("10001");
		settings.setAppKey("princesskey");
		PayTool.initSdk(activity, settings, true, calls);
		// Init with app id 10001 answers "01".
		assertEquals("01", calls.await(PayTool.INIT_EVENT).getString("code"));

		PayTool.activateCode(activity, code(), calls);
		// Activation answers here with an empty resultContent; assertAnswers then checks its code.
		assertEquals("", calls.await(PayTool.ACTIVATE_EVENT).getString("resultContent"));
		PayTool.pauseGame(activity, calls, returns);
		assertAnswers("03");
		PayTool.logoutAccount(activity, calls);
		assertEquals("01", calls.await(PayTool.LOGOUT_ACCOUNT_EVENT).getString("code"));
		// Nothing is asserted: the call only has to return without throwing.
		PayTool.onSdkNesIntent(new Intent(Intent.ACTION_VIEW));
	}

	@Test
	public void callsBeforeInitAnswerTheExceptionCode() throws Exception {
		// No initSdk has run in this test, so every call below goes to an uninited channel.
		PayTool.activateCode(activity, code(), calls);
		PayTool.pauseGame(activity, calls, returns);
		assertAnswers("03");
		PayTool.onSdkNesIntent(new Intent(Intent.ACTION_VIEW));
		PayTool.onSdkResume();

		PayTool.loginSdk(activity, calls);
		// Login and pay before init both answer "04".
		assertEquals("04", calls.await(PayTool.LOGIN_EVENT).getString("code"));
		PayTool.sdkPay(activity, new Intent().putExtra(PayKey.GoodId, "1001").putExtra(PayKey.OrderSerial, "1"), calls);
		assertEquals("04", calls.await(PayTool.PAY_EVENT).getString("code"));
	}
}
