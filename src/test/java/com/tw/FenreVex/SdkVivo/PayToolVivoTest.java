package com.tw.FenreVex.SdkVivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bbkmobile.iqoo.payment.payment.VivoPaymentManager;
import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport;
import com.tw.FenreVex.TestSupport.Recorder;
import com.tw.FenreVex.bean.TWPaySettings;
import com.vivo.account.base.accounts.VivoAccountManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayToolVivoTest {

	private static PayServer server;
	private Activity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = PayServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void init() throws Exception {
		TestSupport.useChannel(PayToolVivo.class.getName());
		VivoPaymentManager.answerPaid(false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TWPaySettings settings = new TWPaySettings();
		settings.setAppId("10001");
		settings.setAppKey("princesskey");
		Recorder recorder = new Recorder();
		PayTool.initSdk(activity, settings, true, recorder);
		JSONObject init = recorder.last(PayTool.INIT_EVENT);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));
	}

	/** Waits for the screen the adapter starts, lets it run, and returns the answer to the event. */
	private static JSONObject screenAnswer(Recorder recorder, int event) throws Exception {
		TestSupport.waitFor(() -> TestSupport.launchStarted() > 0 || recorder.has(event));
		return recorder.await(event);
	}

	private JSONObject pay(String good, String order) throws Exception {
		Recorder recorder = new Recorder();
		PayTool.sdkPay(activity, new Intent().putExtra(PayKey.GoodId, good).putExtra(PayKey.OrderSerial, order), recorder);
		return screenAnswer(recorder, PayTool.PAY_EVENT);
	}

	@Test
	public void initLoginPayLogoutThroughPayTool() throws Exception {
		Recorder recorder = new Recorder();
		PayTool.loginSdk(activity, recorder);
		JSONObject login = screenAnswer(recorder, PayTool.LOGIN_EVENT);
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userName").startsWith("vivo"));
		assertTrue(login.getString("userId").matches("\\d+") && login.getString("sessionId").length() > 0);

		PayTool.sdkPay(activity, new Intent().putExtra(PayKey.GoodId, "1001").putExtra(PayKey.OrderSerial, "5001"), recorder);
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Bundle params = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getBundleExtra("payment_params");
		assertEquals("60钻石", params.getString("productName"));
		assertEquals(6.0, params.getDouble("price"), 0);
		assertEquals("V5001", params.getString("transNo"));
		JSONObject pay = screenAnswer(recorder, PayTool.PAY_EVENT);
		assertEquals("02", pay.getString("code"));
		assertEquals("5001", pay.getString("orderId"));
		assertEquals(login.getString("userId"), pay.getString("userId"));

		PayTool.logoutSdk(activity, recorder);
		assertEquals("01", recorder.last(PayTool.LOGOUT_EVENT).getString("code"));
		PayTool.logoutAccount(activity, recorder);
		assertEquals("02", recorder.last(PayTool.LOGOUT_ACCOUNT_EVENT).getString("code"));
	}

	@Test
	public void refusedLoginPaidUnknownGoodAndActivationCodes() throws Exception {
		Recorder recorder = new Recorder();
		PayTool.loginSdk(activity, recorder);
		// The login screen answers instead with an account that has no session.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		VivoAccountManager.getInstance(activity).accountLogin("vivo", "guest", "");
		assertEquals("04", recorder.await(PayTool.LOGIN_EVENT).getString("code"));

		VivoPaymentManager.answerPaid(true);
		assertEquals("01", pay("1002", "5002").getString("code"));
		JSONObject unknown = pay("9999", "5003");
		assertEquals("04", unknown.getString("code"));
		assertEquals("5003", unknown.getString("orderId"));

		for (String[] code : new String[][] {{"WELCOME2026", "01"}, {"NOSUCHCODE", "02"}}) {
			Recorder activation = new Recorder();
			PayTool.activateCode(activity, new Intent().putExtra(PayKey.ActivityCode, code[0]), activation);
			assertEquals(code[1], activation.await(PayTool.ACTIVATE_EVENT).getString("code"));
		}
	}
}
