package com.tw.FenreVex.SdkMeizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sqwan.msdk.SQwanCore;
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
public class PayToolMeizuTest {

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
		TestSupport.useChannel(PayToolMeizu.class.getName());
		SQwanCore.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		game = new Recorder();
	}

	private void init() {
		TWPaySettings settings = new TWPaySettings();
		settings.setAppId("10001");
		settings.setAppKey("princesskey");
		PayTool.initSdk(activity, settings, true, game);
	}

	private JSONObject pay(String good, String order) throws Exception {
		Intent intent = new Intent();
		intent.putExtra(PayKey.GoodId, good);
		intent.putExtra(PayKey.OrderSerial, order);
		Recorder payer = new Recorder();
		PayTool.sdkPay(activity, intent, payer);
		return payer.await(3);
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		init();
		JSONObject init = game.await(1);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));

		PayTool.loginSdk(activity, game);
		JSONObject login = game.await(2);
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userName").startsWith("sq_sq"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);

		assertEquals("02", pay("1001", "Q1").getString("code"));
		assertEquals("pay Q1 60钻石 6.0 server S1 extend Q1", SQwanCore.calls.get(0));

		Recorder logout = new Recorder();
		PayTool.logoutSdk(activity, logout);
		assertEquals("01", logout.await(4).getString("code"));
		Recorder account = new Recorder();
		PayTool.logoutAccount(activity, account);
		assertEquals("01", account.await(13).getString("code"));
	}

	@Test
	public void paidOrderAndUnknownGood() throws Exception {
		init();
		PayTool.loginSdk(activity, game);
		String userId = game.await(2).getString("userId");
		server.setPaid("Q2");
		JSONObject paid = pay("1002", "Q2");
		assertEquals("01", paid.getString("code"));
		assertEquals("Q2", paid.getString("orderId"));
		assertEquals(userId, paid.getString("userId"));
		assertEquals("04", pay("9999", "Q3").getString("code"));
		assertEquals(1, SQwanCore.calls.size());
	}

	@Test
	public void loginBeforeInitFails() throws Exception {
		PayTool.loginSdk(activity, game);
		JSONObject login = game.await(2);
		assertEquals("04", login.getString("code"));
		assertEquals("1", login.getString("channelId"));
	}

	@Test
	public void roleInfoActivationCodeAndLifecycle() throws Exception {
		init();
		Intent role = new Intent();
		role.putExtra("roleId", "r7");
		role.putExtra("roleName", "Alice");
		role.putExtra("serverId", "0");
		PayTool.sendUserMsg(activity, role, game);
		assertEquals("01", game.await(5).getString("code"));
		assertTrue(SQwanCore.calls.get(0).contains("roleId=r7") && SQwanCore.calls.get(0).contains("roleName=Alice"));

		Intent code = new Intent();
		code.putExtra(PayKey.ActivityCode, "WELCOME2026");
		PayTool.activateCode(activity, code, game);
		JSONObject known = game.await(10);
		assertEquals("01", known.getString("code"));
		assertTrue(known.getString("resultContent").contains("\"itemId\":\"starter\""));

		PayTool.onSdkResume();
		PayTool.onSdkPause();
		PayTool.onSdkStop();
		PayTool.onSdkDestroy();
		assertEquals("[resume, pause, stop, destroy]", SQwanCore.calls.subList(1, 5).toString());
	}
}
