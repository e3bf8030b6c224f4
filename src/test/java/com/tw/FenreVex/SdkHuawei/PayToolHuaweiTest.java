/*
 * Runs the Huawei adapter through the ChannelTest helpers: log in, pay, log out, redeem codes, and
 * show the float window. resetSdk sets HuaweiPay to give an unpaid answer and nulls the three
 * GlobalParam handles, hwBuoy, hwId and hwPay. Each test therefore starts without the SDK objects
 * an earlier test left there. The login test writes its own HwID into GlobalParam.hwId, and the
 * next login answers from it. Pay stays refused (04) even with a paid answer, because the
 * signature check against appkey stays in force.
 */
package com.tw.FenreVex.SdkHuawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.huawei.pay.plugin.HuaweiPay;
import com.huawei.hwid.openapi.out.HwID;
import com.huawei.hwid.openapi.out.IHwIDCallBack;
import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayTool;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolHuaweiTest extends ChannelTest {

	public PayToolHuaweiTest() {
		super(PayToolHuawei.class);
	}

	@Override
	protected void resetSdk() {
		HuaweiPay.answerPaid(false);
		// Nulling the handles makes the next login build fresh ones, so the float window state and
		// any HwID set by a test don't leak into the next test.
		GlobalParam.hwBuoy = null;
		GlobalParam.hwId = null;
		GlobalParam.hwPay = null;
	}

	@Test
	public void chainLogsInPaysUnpaidAndLogsOut() throws Exception {
		JSONObject login = login();
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);
		JSONObject pay = pay("1001", "o1001");
		// With the default unpaid answer, this channel reports code 03 and still echoes the order
		// id.
		assertEquals("03", pay.getString("code"));
		assertEquals("o1001", pay.getString("orderId"));
		Intent screen = screen();
		// For good 1001 the pay screen gets the name and a price of "6", both as string extras.
		assertEquals("60钻石", screen.getStringExtra("productName"));
		assertEquals("6", screen.getStringExtra("amount"));
		assertEquals("01", logout().getString("code"));
		assertEquals("02", logoutAccount().getString("code"));
	}

	@Test
	public void unsignedPaidAnswerIsRefusedAndUnknownGood() throws Exception {
		login();
		HuaweiPay.answerPaid(true);
		// the signature check against appkey stays in force: a paid answer it can't verify is "04"
		assertEquals("04", pay("1002", "o1002").getString("code"));
		assertEquals("04", pay("9999", "o9999").getString("code"));
	}

	/** A server that refuses every login ("0001") takes the pay server's port (onlinePayUrl.xml); then the SDK answers no user. */
	@Test
	public void loginTheServerRefusesOrWithoutUserInfo() throws Exception {
		// The first login is refused by the server. The second uses the normal server, but its
		// HwID gives the login callback null user info, and that must also answer 04.
		assertEquals("04", withRefusingServer(() -> login()).getString("code"));
		GlobalParam.hwId = new HwID() {
			// setLoginProxy stores the callback and login replays it, so login relies on
			// setLoginProxy having run first. Otherwise callBack is null.
			private IHwIDCallBack callBack;

			public void setLoginProxy(Activity activity, String appId, IHwIDCallBack callBack, Bundle bundle) {
				this.callBack = callBack;
			}

			public void login(Bundle bundle) {
				callBack.onUserInfo(null);
			}
		};
		assertEquals("04", login().getString("code"));
	}

	@Test
	public void floatWindowAndActivationCode() throws Exception {
		login();
		// Login leaves the float window shown, and SHOW_SUSPEND_EVENT then takes it from shown to
		// hidden.
		assertTrue(GlobalParam.hwBuoy.isShown());
		assertEquals("01", call(PayTool.SHOW_SUSPEND_EVENT).getString("code"));
		assertFalse(GlobalParam.hwBuoy.isShown());
		JSONObject code = activate("WELCOME2026");
		assertEquals("01", code.getString("code"));
		assertTrue(code.getString("resultContent").contains("diamond"));
		assertEquals("02", activate("NOSUCHCODE").getString("code"));
	}
}
