package com.tw.FenreVex.SdkMZW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.muzhiwan.sdk.login.MzwApiFactory;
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
public class PayToolMZWTest {

	private static PayServer server;
	private Activity activity;
	private Recorder game;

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
		TestSupport.useChannel(PayToolMZW.class.getName());
		MzwApiFactory.answerPaid(false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		game = new Recorder();
		TWPaySettings settings = new TWPaySettings();
		settings.setAppId("10001");
		settings.setAppKey("princesskey");
		PayTool.initSdk(activity, settings, true, game);
	}

	private JSONObject pay(String good) throws Exception {
		Intent intent = new Intent();
		intent.putExtra(PayKey.GoodId, good);
		intent.putExtra(PayKey.OrderSerial, "M" + good);
		Recorder payer = new Recorder();
		PayTool.sdkPay(activity, intent, payer);
		return payer.await(3);
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		JSONObject init = game.await(1);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));

		PayTool.loginSdk(activity, game);
		JSONObject login = game.await(2);
		assertEquals("01", login.getString("code"));
		assertEquals("player" + login.getString("userId"), login.getString("userName"));
		assertTrue(login.getString("sessionId").length() > 0);

		JSONObject unpaid = pay("1001");
		assertEquals("05", unpaid.getString("code"));
		assertEquals("M1001", unpaid.getString("orderId"));
		assertEquals(login.getString("userId"), unpaid.getString("userId"));
		assertEquals("M1001 60钻石 (60颗钻石) 6 extern M1001", MzwApiFactory.lastOrder.toString());

		Recorder logout = new Recorder();
		PayTool.logoutSdk(activity, logout);
		assertEquals("01", logout.await(4).getString("code"));
		Recorder account = new Recorder();
		PayTool.logoutAccount(activity, account);
		assertEquals("02", account.await(13).getString("code"));
	}

	@Test
	public void paidAndUnknownGood() throws Exception {
		MzwApiFactory.answerPaid(true);
		assertEquals("01", pay("1002").getString("code"));
		assertEquals("M1002 300钻石 (300颗钻石) 30 extern M1002", MzwApiFactory.lastOrder.toString());
		MzwApiFactory.answerPaid(false);
		assertEquals("04", pay("9999").getString("code"));
		assertEquals(null, MzwApiFactory.lastOrder);
	}

	@Test
	public void loginWithoutServerAnswerFails() throws Exception {
		server.stop();
		try {
			PayTool.loginSdk(activity, game);
			JSONObject login = game.await(2);
			assertEquals("04", login.getString("code"));
			assertEquals("", login.getString("userId"));
		} finally {
			server = PayServer.start();
		}
	}

	@Test
	public void activationCode() throws Exception {
		Intent intent = new Intent();
		intent.putExtra(PayKey.ActivityCode, "WELCOME2026");
		PayTool.activateCode(activity, intent, game);
		JSONObject known = game.await(10);
		assertEquals("01", known.getString("code"));
		assertTrue(known.getString("resultContent").contains("\"itemId\":\"diamond\""));

		Recorder other = new Recorder();
		intent.putExtra(PayKey.ActivityCode, "NOSUCHCODE");
		PayTool.activateCode(activity, intent, other);
		assertEquals("02", other.await(10).getString("code"));
	}
}
