package com.tw.FenreVex.SdkSogou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sogou.gamecenter.sdk.FloatMenu;
import com.sogou.gamecenter.sdk.SogouGamePlatform;
import com.renlalia.princess.UnityActivity;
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
public class PayToolSogouTest {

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
		TestSupport.useChannel(PayToolSogou.class.getName());
		SogouGamePlatform.answerPaid(false);
		activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		TWPaySettings settings = new TWPaySettings();
		settings.setAppId("10001");
		settings.setAppKey("princesskey");
		Recorder game = new Recorder();
		PayTool.initSdk(activity, settings, true, game);
		JSONObject init = game.await(PayTool.INIT_EVENT);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));
	}

	private JSONObject login() throws Exception {
		Recorder game = new Recorder();
		PayTool.loginSdk(activity, game);
		return game.await(PayTool.LOGIN_EVENT);
	}

	private JSONObject pay(String good) throws Exception {
		Recorder game = new Recorder();
		PayTool.sdkPay(activity, new Intent().putExtra(PayKey.GoodId, good).putExtra(PayKey.OrderSerial, "S" + good), game);
		return game.await(PayTool.PAY_EVENT);
	}

	private Intent screen() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		JSONObject login = login();
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userName").startsWith("sogou") && login.getString("sessionId").length() > 0);
		assertEquals("1", login.getString("channelId"));

		JSONObject pay = pay("1001");
		assertEquals("05", pay.getString("code"));
		assertEquals("S1001", pay.getString("orderId"));
		Intent screen = screen();
		assertEquals("60钻石", screen.getStringExtra("product_name"));
		assertEquals("6", screen.getStringExtra("amount"));

		Recorder game = new Recorder();
		PayTool.logoutSdk(activity, game);
		assertEquals("01", game.await(PayTool.LOGOUT_EVENT).getString("code"));
		PayTool.logoutAccount(activity, game);
		assertEquals("02", game.await(PayTool.LOGOUT_ACCOUNT_EVENT).getString("code"));
	}

	@Test
	public void loginWithoutTheServersCheckAnswers04() throws Exception {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("04", login().getString("code"));
	}

	@Test
	public void payAnswersPaidAndUnknownGood() throws Exception {
		String userId = login().getString("userId");
		SogouGamePlatform.answerPaid(true);
		JSONObject paid = pay("1002");
		assertEquals("01", paid.getString("code"));
		assertEquals("S1002", paid.getString("orderId"));
		assertEquals(userId, paid.getString("userId"));
		assertEquals("04", pay("9999").getString("code"));
	}

	@Test
	public void floatWindowAndActivationCode() throws Exception {
		login();
		Recorder game = new Recorder();
		PayTool.showSuspend(activity, game);
		assertEquals("01", game.await(PayTool.SHOW_SUSPEND_EVENT).getString("code"));
		assertTrue(FloatMenu.shown);

		PayTool.activateCode(activity, new Intent().putExtra(PayKey.ActivityCode, "WELCOME2026"), game);
		JSONObject code = game.await(PayTool.ACTIVATE_EVENT);
		assertEquals("01", code.getString("code"));
		assertTrue(code.getString("resultContent").contains("diamond"));
	}
}
