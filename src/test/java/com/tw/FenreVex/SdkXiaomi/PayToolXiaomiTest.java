package com.tw.FenreVex.SdkXiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport;
import com.tw.FenreVex.TestSupport.Recorder;
import com.tw.FenreVex.bean.TWPaySettings;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayToolXiaomiTest {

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
		TestSupport.useChannel(PayToolXiaomi.class.getName());
		MiCommplatform.answerPaid(false);
		MiCommplatform.lastPay = null;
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

	private void sendRole() throws Exception {
		PayTool.sendUserMsg(activity, new Intent().putExtra("roleId", "r1").putExtra("roleName", "Ann"), cb);
		assertEquals("01", next(5).getString("code"));
	}

	@Test
	public void initLoginRolePayLogoutThroughPayTool() throws Exception {
		JSONObject init = next(1);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));
		JSONObject login = login();
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);
		sendRole();
		assertEquals("05", pay("1001").getString("code"));
		assertEquals("order o1001 (o1001) MiBi 6 role r1 Ann", MiCommplatform.lastPay);
		PayTool.logoutSdk(activity, cb);
		assertEquals("01", next(4).getString("code"));
		PayTool.logoutAccount(activity, cb);
		assertEquals("02", next(13).getString("code"));
	}

	@Test
	public void loginWithoutSessionIsRefusedByTheServer() throws Exception {
		MiCommplatform.Init(activity, new MiAppInfo());
		assertEquals("04", login().getString("code"));
	}

	@Test
	public void payWaitsForRoleInfoThenAnswersPaidAndUnknownGood() throws Exception {
		String userId = login().getString("userId");
		PayTool.sdkPay(activity, new Intent().putExtra(PayKey.GoodId, "1001"), cb);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先提交游戏角色信息", ShadowToast.getTextOfLatestToast());
		assertFalse(cb.has(3));
		assertNull(MiCommplatform.lastPay);

		sendRole();
		MiCommplatform.answerPaid(true);
		JSONObject paid = pay("1002");
		assertEquals("01", paid.getString("code"));
		assertEquals("o1002", paid.getString("orderId"));
		assertEquals(userId, paid.getString("userId"));
		assertTrue(MiCommplatform.lastPay.contains("MiBi 30"));

		MiCommplatform.lastPay = null;
		assertEquals("04", pay("9999").getString("code"));
		assertNull(MiCommplatform.lastPay);
	}

	@Test
	public void activationCodeAnswersItemsOrUnknown() throws Exception {
		login();
		PayTool.activateCode(activity, new Intent().putExtra(PayKey.ActivityCode, "WELCOME2026"), cb);
		JSONObject known = next(10);
		assertEquals("01", known.getString("code"));
		assertTrue(known.getString("resultContent").contains("diamond"));
		PayTool.activateCode(activity, new Intent().putExtra(PayKey.ActivityCode, "NOPE"), cb);
		assertEquals("02", next(10).getString("code"));
	}
}
