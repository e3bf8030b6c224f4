package com.tw.FenreVex.SdkBaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.baidu.gamesdk.BDGameSDK;
import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport;
import com.tw.FenreVex.TestSupport.Recorder;
import com.tw.FenreVex.bean.TWPaySettings;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayToolDuokuTest {

	private static PayServer server;

	private Activity activity;
	private Recorder recorder;

	@BeforeClass
	public static void startServer() throws Exception {
		server = PayServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.useChannel("com.tw.FenreVex.SdkBaidu.PayToolDuoku");
		BDGameSDK.destroy();
		BDGameSDK.answerPaid(false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		recorder = new Recorder();
		TWPaySettings settings = new TWPaySettings();
		settings.setAppId("10001");
		settings.setAppKey("princesskey");
		PayTool.initSdk(activity, settings, true, recorder);
		JSONObject init = recorder.await(PayTool.INIT_EVENT);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));
	}

	private JSONObject login() throws Exception {
		PayTool.loginSdk(activity, recorder);
		return recorder.await(PayTool.LOGIN_EVENT);
	}

	private JSONObject pay(String good) throws Exception {
		Intent intent = new Intent();
		intent.putExtra(PayKey.GoodId, good);
		intent.putExtra(PayKey.OrderSerial, "order" + good);
		recorder.events.clear();
		recorder.results.clear();
		PayTool.sdkPay(activity, intent, recorder);
		return recorder.await(PayTool.PAY_EVENT);
	}

	@Test
	public void chainLogsInPaysUnpaidAndLogsOut() throws Exception {
		JSONObject login = login();
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);

		JSONObject pay = pay("1001");
		assertEquals("05", pay.getString("code"));
		assertEquals("order1001", pay.getString("orderId"));
		assertEquals(login.getString("userId"), pay.getString("userId"));

		PayTool.logoutSdk(activity, recorder);
		assertEquals("01", recorder.await(PayTool.LOGOUT_EVENT).getString("code"));
		PayTool.logoutAccount(activity, recorder);
		assertEquals("01", recorder.await(PayTool.LOGOUT_ACCOUNT_EVENT).getString("code"));
	}

	@Test
	public void paidAnswerAndUnknownGood() throws Exception {
		login();
		BDGameSDK.answerPaid(true);
		assertEquals("01", pay("1002").getString("code"));
		assertEquals("04", pay("9999").getString("code"));
	}

	@Test
	public void loginWithoutTheServersCheckFails() throws Exception {
		server.stop();
		try {
			assertEquals("04", login().getString("code"));
		} finally {
			server = PayServer.start();
		}
	}

	@Test
	public void activationCodeKnownAndUnknown() throws Exception {
		login();
		assertEquals("01", activate("WELCOME2026").getString("code"));
		assertEquals("02", activate("NOSUCHCODE").getString("code"));
	}

	private JSONObject activate(String code) throws Exception {
		Intent intent = new Intent();
		intent.putExtra(PayKey.GameRoleId, "role1");
		intent.putExtra(PayKey.ActivityId, "1");
		intent.putExtra(PayKey.ActivityCode, code);
		recorder.events.clear();
		recorder.results.clear();
		PayTool.activateCode(activity, intent, recorder);
		return recorder.await(PayTool.ACTIVATE_EVENT);
	}
}
