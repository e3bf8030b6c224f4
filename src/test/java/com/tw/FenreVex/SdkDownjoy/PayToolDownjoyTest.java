/*
 * Runs PayToolDownjoy through ChannelTest with the Downjoy SDK. It covers login, pay and logout,
 * paid and unknown goods, a server that refuses login, and the user center and activation codes.
 * Only the paid answer is reset before each test's init, so any other SDK state carries over
 * between tests.
 */
package com.tw.FenreVex.SdkDownjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.downjoy.Downjoy;
import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayTool;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolDownjoyTest extends ChannelTest {

	public PayToolDownjoyTest() {
		super(PayToolDownjoy.class);
	}

	@Override
	protected void resetSdk() {
		Downjoy.answerPaid(false);
	}

	@Test
	public void chainLogsInPaysUnpaidAndLogsOut() throws Exception {
		JSONObject login = login();
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);
		JSONObject pay = pay("1001", "o1001");
		// An unpaid pay answers "04" with the order id. It also opens a pay screen with the
		// product name and the money as a float, 6 for good 1001.
		assertEquals("04", pay.getString("code"));
		assertEquals("o1001", pay.getString("orderId"));
		Intent screen = screen();
		assertEquals("60钻石", screen.getStringExtra("productName"));
		// Delta 0 asks for an exact float match.
		assertEquals(6f, screen.getFloatExtra("money", 0), 0);
		assertEquals("01", logout().getString("code"));
		assertEquals("02", logoutAccount().getString("code"));
	}

	@Test
	public void paidAnswerAndUnknownGood() throws Exception {
		login();
		Downjoy.answerPaid(true);
		assertEquals("01", pay("1002", "o1002").getString("code"));
		assertEquals("04", pay("9999", "o9999").getString("code"));
	}

	/** A server that refuses every login ("0001") takes the pay server's port (onlinePayUrl.xml). */
	@Test
	public void loginTheServerRefuses() throws Exception {
		// The server answers every request with resultCode "0001", and login answers "04".
		assertEquals("04", withRefusingServer(() -> login()).getString("code"));
	}

	@Test
	public void userCenterAndActivationCodeAnswerTheirCaller() throws Exception {
		login();
		assertEquals("01", call(PayTool.SHOW_USERCENTER_EVENT).getString("code"));
		JSONObject code = activate("WELCOME2026");
		assertEquals("01", code.getString("code"));
		// A known code's resultContent names the diamond item; an unknown code answers "02".
		assertTrue(code.getString("resultContent").contains("diamond"));
		assertEquals("02", activate("NOSUCHCODE").getString("code"));
	}
}
