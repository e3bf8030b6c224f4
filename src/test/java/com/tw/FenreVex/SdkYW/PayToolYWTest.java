package com.tw.FenreVex.SdkYW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.ewan.supersdk.open.InitInfo;
import cn.ewan.supersdk.open.PlatformActivity;
import cn.ewan.supersdk.open.SuperPlatform;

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
public class PayToolYWTest {

	private static PayServer server;
	private Activity activity;
	private Recorder cb;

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
		TestSupport.useChannel(PayToolYW.class.getName());
		SuperPlatform.answerPaid(false);
		SuperPlatform.lastPay = SuperPlatform.collected = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TWPaySettings settings = new TWPaySettings();
		settings.setAppId("10001");
		settings.setAppKey("princesskey");
		cb = new Recorder();
		PayTool.initSdk(activity, settings, true, cb);
	}

	private JSONObject next(int event) throws Exception {
		JSONObject result = cb.await(event);
		cb.events.clear();
		cb.results.clear();
		return result;
	}

	private JSONObject login() throws Exception {
		PayTool.loginSdk(activity, cb);
		return next(2);
	}

	private JSONObject pay(String good) throws Exception {
		PayTool.sdkPay(activity, new Intent().putExtra(PayKey.GoodId, good).putExtra(PayKey.OrderSerial, "o" + good), cb);
		return next(3);
	}

	@Test
	public void initLoginPayLogoutThroughPayTool() throws Exception {
		JSONObject init = next(1);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));
		JSONObject login = login();
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);
		JSONObject unpaid = pay("1001");
		assertEquals("03", unpaid.getString("code"));
		assertEquals("o1001", unpaid.getString("orderId"));
		assertEquals("1 x 60钻石 (60颗钻石) 6.0 yuan, server 1, order o1001", SuperPlatform.lastPay);
		PayTool.logoutSdk(activity, cb);
		assertEquals("01", next(4).getString("code"));
		PayTool.logoutAccount(activity, cb);
		assertEquals("01", next(13).getString("code"));
	}

	@Test
	public void loginWithoutSessionIsRefusedByTheServer() throws Exception {
		SuperPlatform.getInstance().init(activity, new InitInfo(), (code, data) -> { });
		assertEquals("04", login().getString("code"));
	}

	@Test
	public void payAnswersPaidAndUnknownGood() throws Exception {
		String userId = login().getString("userId");
		SuperPlatform.answerPaid(true);
		JSONObject paid = pay("1002");
		assertEquals("01", paid.getString("code"));
		assertEquals(userId, paid.getString("userId"));
		assertEquals("04", pay("9999").getString("code"));
	}

	@Test
	public void roleInfoUserCenterAndActivationCode() throws Exception {
		login();
		PayTool.sendUserMsg(activity, new Intent().putExtra("roleId", "r1").putExtra("roleName", "Ann")
				.putExtra("serverId", "s1").putExtra("serverName", "1服").putExtra("roleLevel", "3"), cb);
		assertEquals("01", next(5).getString("code"));
		assertEquals("type 1 server s1 1服 role r1 Ann level 3 ", SuperPlatform.collected);

		assertTrue(PayTool.isUserCenterExit());
		PayTool.showUserCenter(activity, cb);
		assertEquals("01", next(6).getString("code"));
		assertEquals(PlatformActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		PayTool.activateCode(activity, new Intent().putExtra(PayKey.ActivityCode, "WELCOME2026"), cb);
		JSONObject known = next(10);
		assertEquals("01", known.getString("code"));
		assertTrue(known.getString("resultContent").contains("diamond"));
		PayTool.activateCode(activity, new Intent().putExtra(PayKey.ActivityCode, "NOPE"), cb);
		assertEquals("02", next(10).getString("code"));
	}
}
