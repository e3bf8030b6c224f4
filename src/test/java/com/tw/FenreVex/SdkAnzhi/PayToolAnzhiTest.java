package com.tw.FenreVex.SdkAnzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.anzhi.usercenter.sdk.AnzhiUserCenter;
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
public class PayToolAnzhiTest {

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
		TestSupport.useChannel(PayToolAnzhi.class.getName());
		AnzhiUserCenter.reset();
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
		intent.putExtra(PayKey.OrderSerial, "A" + good);
		Recorder payer = new Recorder();
		PayTool.sdkPay(activity, intent, payer);
		return payer.await(3);
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		JSONObject init = game.await(1);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));

		JSONObject login = login();
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userName").startsWith("anzhi"));
		assertTrue(login.getString("sessionId").length() > 0);

		JSONObject unpaid = pay("1001");
		assertEquals("04", unpaid.getString("code"));
		assertEquals(login.getString("userId"), unpaid.getString("userId"));
		assertEquals("6.0 yuan 60钻石 order A1001", AnzhiUserCenter.getInstance().lastPay);

		Recorder logout = new Recorder();
		PayTool.logoutSdk(activity, logout);
		assertEquals("01", logout.await(4).getString("code"));
		Recorder account = new Recorder();
		PayTool.logoutAccount(activity, account);
		assertEquals("02", account.await(13).getString("code"));
	}

	@Test
	public void paidAndUnknownGood() throws Exception {
		login();
		AnzhiUserCenter.answerPaid(true);
		JSONObject paid = pay("1002");
		assertEquals("01", paid.getString("code"));
		assertEquals("A1002", paid.getString("orderId"));
		assertEquals("04", pay("9999").getString("code"));
	}

	@Test
	public void loginWithoutServerAnswerFails() throws Exception {
		server.stop();
		try {
			assertEquals("04", login().getString("code"));
		} finally {
			server = PayServer.start();
		}
	}

	@Test
	public void roleInfoUserCenterFloatAndActivationCode() throws Exception {
		login();
		AnzhiUserCenter sdk = AnzhiUserCenter.getInstance();
		Intent role = new Intent();
		role.putExtra("roleName", "hero");
		Recorder sent = new Recorder();
		PayTool.sendUserMsg(activity, role, sent);
		assertEquals("01", sent.await(5).getString("code"));
		assertEquals("hero", sdk.gameInfo.nickName);
		assertEquals(sdk.getUserInfo().getUid(), sdk.gameInfo.uid);

		Recorder center = new Recorder();
		PayTool.showUserCenter(activity, center);
		assertEquals("01", center.await(6).getString("code"));
		assertEquals(1, sdk.userCenterViews);
		Recorder suspend = new Recorder();
		PayTool.showSuspend(activity, suspend);
		assertEquals("03", suspend.await(8).getString("code"));
		assertTrue(!sdk.floatShown);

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
