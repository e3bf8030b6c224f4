package com.tw.FenreVex.Sdk4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.OperateCenter;

import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport;
import com.tw.FenreVex.TestSupport.Recorder;
import com.tw.FenreVex.bean.TWPaySettings;

import java.util.Arrays;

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
public class PayTool4399Test {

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
		TestSupport.useChannel(PayTool4399.class.getName());
		OperateCenter.reset();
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
		intent.putExtra(PayKey.OrderSerial, "F" + good);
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
		assertTrue(login.getString("userName").startsWith("m4399_"));
		assertTrue(login.getString("sessionId").length() > 0);

		JSONObject unpaid = pay("1001");
		assertEquals("02", unpaid.getString("code"));
		assertEquals(login.getString("userId"), unpaid.getString("userId"));
		assertEquals("6 yuan 60钻石 order F1001", OperateCenter.getInstance().lastRecharge);

		Recorder logout = new Recorder();
		PayTool.logoutSdk(activity, logout);
		assertEquals("01", logout.await(4).getString("code"));
		Recorder account = new Recorder();
		PayTool.logoutAccount(activity, account);
		assertEquals("02", account.await(13).getString("code"));
	}

	@Test
	public void paidAndUnknownGood() throws Exception {
		PayTool.loginSdk(activity, game);
		game.await(2);
		OperateCenter.answerPaid(true);
		JSONObject paid = pay("1002");
		assertEquals("01", paid.getString("code"));
		assertEquals("F1002", paid.getString("orderId"));
		assertEquals("30 yuan 300钻石 order F1002", OperateCenter.getInstance().lastRecharge);
		assertEquals("04", pay("9999").getString("code"));
	}

	@Test
	public void failedSdkLoginIsALoginEvent() throws Exception {
		PayTool.logoutSdk(activity, new Recorder());
		Recorder login = new Recorder();
		PayTool.loginSdk(activity, login);
		assertEquals("04", login.await(2).getString("code"));
		assertEquals(Arrays.asList(2), login.events);
	}

	@Test
	public void roleInfoAndActivationCode() throws Exception {
		Intent role = new Intent();
		role.putExtra("serverId", "7");
		Recorder sent = new Recorder();
		PayTool.sendUserMsg(activity, role, sent);
		assertEquals("01", sent.await(5).getString("code"));
		assertEquals("7", OperateCenter.getInstance().server);

		Intent intent = new Intent();
		intent.putExtra(PayKey.ActivityCode, "WELCOME2026");
		Recorder known = new Recorder();
		PayTool.activateCode(activity, intent, known);
		assertEquals("01", known.await(10).getString("code"));
		Recorder other = new Recorder();
		intent.putExtra(PayKey.ActivityCode, "NOSUCHCODE");
		PayTool.activateCode(activity, intent, other);
		assertEquals("02", other.await(10).getString("code"));
	}
}
