package com.tw.FenreVex.SdkHuawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.huawei.pay.plugin.HuaweiPay;
import com.sun.net.httpserver.HttpServer;
import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport;
import com.tw.FenreVex.TestSupport.Recorder;
import com.tw.FenreVex.bean.TWPaySettings;
import com.tw.FenreVex.tools.EncryptionTools;

import java.net.InetSocketAddress;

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
public class PayToolHuaweiTest {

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
		HuaweiPay.answerPaid(false);
		GlobalParam.hwBuoy = null;
		GlobalParam.hwId = null;
		GlobalParam.hwPay = null;
		TestSupport.useChannel(PayToolHuawei.class.getName());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TWPaySettings settings = new TWPaySettings();
		settings.setAppId("10001");
		settings.setAppKey("princesskey");
		Recorder init = new Recorder();
		PayTool.initSdk(activity, settings, true, init);
		JSONObject result = init.await(PayTool.INIT_EVENT);
		assertEquals("01", result.getString("code"));
		assertEquals("1", result.getString("channelId"));
	}

	private JSONObject call(int event, String goodId) throws Exception {
		Recorder recorder = new Recorder();
		if (event == PayTool.LOGIN_EVENT) {
			PayTool.loginSdk(activity, recorder);
		} else if (event == PayTool.PAY_EVENT) {
			Intent intent = new Intent().putExtra(PayKey.GoodId, goodId).putExtra(PayKey.OrderSerial, "o" + goodId);
			PayTool.sdkPay(activity, intent, recorder);
		} else if (event == PayTool.ACTIVATE_EVENT) {
			PayTool.activateCode(activity, new Intent().putExtra(PayKey.ActivityCode, goodId), recorder);
		} else if (event == PayTool.SHOW_SUSPEND_EVENT) {
			PayTool.showSuspend(activity, recorder);
		} else if (event == PayTool.LOGOUT_EVENT) {
			PayTool.logoutSdk(activity, recorder);
		} else {
			PayTool.logoutAccount(activity, recorder);
		}
		return recorder.await(event);
	}

	@Test
	public void chainLogsInPaysUnpaidAndLogsOut() throws Exception {
		JSONObject login = call(PayTool.LOGIN_EVENT, null);
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);
		JSONObject pay = call(PayTool.PAY_EVENT, "1001");
		assertEquals("03", pay.getString("code"));
		assertEquals("o1001", pay.getString("orderId"));
		Intent screen = shadowOf(activity).getNextStartedActivity();
		assertEquals("60钻石", screen.getStringExtra("productName"));
		assertEquals("6", screen.getStringExtra("amount"));
		assertEquals("01", call(PayTool.LOGOUT_EVENT, null).getString("code"));
		assertEquals("02", call(PayTool.LOGOUT_ACCOUNT_EVENT, null).getString("code"));
	}

	@Test
	public void unsignedPaidAnswerIsRefusedAndUnknownGood() throws Exception {
		call(PayTool.LOGIN_EVENT, null);
		HuaweiPay.answerPaid(true);
		// the signature check against appkey stays in force: a paid answer it can't verify is "04"
		assertEquals("04", call(PayTool.PAY_EVENT, "1002").getString("code"));
		assertEquals("04", call(PayTool.PAY_EVENT, "9999").getString("code"));
	}

	/** A server that refuses every login ("0001") takes the pay server's port (onlinePayUrl.xml). */
	@Test
	public void loginTheServerRefuses() throws Exception {
		server.stop();
		final byte[] refusal = EncryptionTools.encrypt("{\"resultCode\":\"0001\"}").getBytes("UTF-8");
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 18086), 0);
		refusing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, refusal.length);
			exchange.getResponseBody().write(refusal);
			exchange.close();
		});
		refusing.start();
		try {
			assertEquals("04", call(PayTool.LOGIN_EVENT, null).getString("code"));
		} finally {
			refusing.stop(0);
			server = PayServer.start();
		}
	}

	@Test
	public void floatWindowAndActivationCode() throws Exception {
		call(PayTool.LOGIN_EVENT, null);
		assertTrue(GlobalParam.hwBuoy.isShown());
		assertEquals("01", call(PayTool.SHOW_SUSPEND_EVENT, null).getString("code"));
		assertFalse(GlobalParam.hwBuoy.isShown());
		JSONObject code = call(PayTool.ACTIVATE_EVENT, "WELCOME2026");
		assertEquals("01", code.getString("code"));
		assertTrue(code.getString("resultContent").contains("diamond"));
		assertEquals("02", call(PayTool.ACTIVATE_EVENT, "NOSUCHCODE").getString("code"));
	}
}
