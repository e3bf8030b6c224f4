package com.tw.FenreVex.Sdk360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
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
public class PayTool360Test {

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
		TestSupport.useChannel(PayTool360.class.getName());
		Matrix.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		game = new Recorder();
		TWPaySettings settings = new TWPaySettings();
		settings.setAppId("10001");
		settings.setAppKey("princesskey");
		PayTool.initSdk(activity, settings, true, game);
	}

	private JSONObject login() throws Exception {
		PayTool.loginSdk(activity, game);
		return game.await(2);
	}

	private JSONObject pay(String good) throws Exception {
		Intent intent = new Intent();
		intent.putExtra(PayKey.GoodId, good);
		intent.putExtra(PayKey.OrderSerial, "Q" + good);
		Recorder payer = new Recorder();
		PayTool.sdkPay(activity, intent, payer);
		return payer.await(3);
	}

	/** The last screen the SDK opened, with its function code. */
	private Intent screen(int function) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(function, intent.getIntExtra("function_code", 0));
		return intent;
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		JSONObject init = game.await(1);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));

		JSONObject login = login();
		assertEquals("01", login.getString("code"));
		assertEquals("player" + login.getString("userId"), login.getString("userName"));
		assertTrue(login.getString("sessionId").length() > 0);

		assertEquals("05", pay("1001").getString("code"));
		Intent pay = screen(1025);
		assertEquals("60钻石", pay.getStringExtra("product_name"));
		assertEquals("600", pay.getStringExtra("amount"));
		assertEquals("Q1001", pay.getStringExtra("app_order_id"));
		assertEquals(login.getString("userId"), pay.getStringExtra("qihoo_user_id"));

		Recorder logout = new Recorder();
		PayTool.logoutSdk(activity, logout);
		assertEquals("01", logout.await(4).getString("code"));
		screen(2050);
		Recorder account = new Recorder();
		PayTool.logoutAccount(activity, account);
		assertEquals("02", account.await(13).getString("code"));
	}

	@Test
	public void paidAndUnknownGood() throws Exception {
		String userId = login().getString("userId");
		Matrix.answerPaid(true);
		JSONObject paid = pay("1002");
		assertEquals("01", paid.getString("code"));
		assertEquals("Q1002", paid.getString("orderId"));
		assertEquals(userId, paid.getString("userId"));
		assertEquals("3000", screen(1025).getStringExtra("amount"));
		assertEquals("04", pay("9999").getString("code"));
	}

	@Test
	public void bbsAndActivationCode() throws Exception {
		Recorder bbs = new Recorder();
		PayTool.showBbs(activity, bbs);
		assertEquals("01", bbs.await(7).getString("code"));
		screen(2049);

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
