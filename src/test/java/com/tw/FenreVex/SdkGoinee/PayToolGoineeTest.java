/*
 * Runs the Goinee channel adapter through the login, pay, logout and activation-code helpers it
 * inherits from ChannelTest, and checks the "code" field of each JSON answer. resetSdk sets
 * GamePayer to give an unpaid answer, so a test that needs a paid result calls answerPaid(true)
 * itself, after logging in. The pay helpers are given a good id and an order id, and the answer
 * reports that same order id back. withRefusingServer runs one call against a server that refuses
 * logins.
 */
package com.tw.FenreVex.SdkGoinee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gionee.gamesdk.GamePayer;
import com.tw.FenreVex.ChannelTest;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolGoineeTest extends ChannelTest {

	public PayToolGoineeTest() {
		super(PayToolGoinee.class);
	}

	@Override
	protected void resetSdk() {
		// With the unpaid answer as the default, the chain test expects code 05 from its pay.
		GamePayer.answerPaid(false);
	}

	@Test
	public void chainLogsInPaysUnpaidAndLogsOut() throws Exception {
		JSONObject login = login();
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);
		JSONObject pay = pay("1001", "o1001");
		assertEquals("05", pay.getString("code"));
		assertEquals("o1001", pay.getString("orderId"));
		Intent screen = screen();
		assertEquals("o1001", screen.getStringExtra("outOrderNo"));
		// Only the length of the submit time is checked, not its value.
		assertTrue(screen.getStringExtra("submitTime").length() == 14);
		assertEquals("01", logout().getString("code"));
		assertEquals("02", logoutAccount().getString("code"));
	}

	@Test
	public void paidAnswerAndUnknownGood() throws Exception {
		login();
		// The paid answer is switched on after login, so login itself runs with the unpaid
		// default.
		GamePayer.answerPaid(true);
		assertEquals("01", pay("1002", "o1002").getString("code"));
		// The paid switch is still on here, yet the unknown good 9999 answers 04.
		assertEquals("04", pay("9999", "o9999").getString("code"));
	}

	/** A server that refuses every login ("0001") takes the pay server's port (onlinePayUrl.xml). */
	@Test
	public void loginTheServerRefuses() throws Exception {
		assertEquals("04", withRefusingServer(() -> login()).getString("code"));
	}

	@Test
	public void activationCodeAnswersItsCaller() throws Exception {
		login();
		JSONObject code = activate("WELCOME2026");
		assertEquals("01", code.getString("code"));
		assertTrue(code.getString("resultContent").contains("diamond"));
		// The second code is sent after a successful one and must still answer 02.
		assertEquals("02", activate("NOSUCHCODE").getString("code"));
	}
}
