/*
 * Runs the MZW adapter from init through login, pay, logout and activation codes. It reads answers
 * from the game recorder or from the default helpers. MzwApiFactory.lastOrder keeps the order the
 * adapter last handed to the SDK, and its toString is compared field by field. resetSdk sets the
 * SDK to give an unpaid answer. The login test also captures standard output to check that the
 * login check's request is printed only in encrypted form.
 */
package com.tw.FenreVex.SdkMZW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.muzhiwan.sdk.login.MzwApiFactory;
import com.tw.FenreVex.ChannelTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolMZWTest extends ChannelTest {

	public PayToolMZWTest() {
		super(PayToolMZW.class);
	}

	@Override
	protected void resetSdk() {
		MzwApiFactory.answerPaid(false);
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		// This waits on the game recorder for event 1, which must carry code 01 and channel id
		// "1".
		JSONObject init = game.await(1);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// All printing during login goes into a buffer. The finally block puts the real System.out
		// back even if login throws, so later tests still print normally.
		System.setOut(new PrintStream(printed, true));
		JSONObject login;
		try {
			login = login(game);
		} finally {
			System.setOut(out);
		}
		assertEquals("01", login.getString("code"));
		// the login check's request (app key, session) is printed only encrypted; the pay server's own lines aside
		assertFalse(printed.toString("UTF-8").replaceAll("Pay server .*", "").contains("princesskey"));
		// The user name is built as "player" followed by the user id.
		assertEquals("player" + login.getString("userId"), login.getString("userName"));
		assertTrue(login.getString("sessionId").length() > 0);

		JSONObject unpaid = pay("1001", "M1001");
		assertEquals("05", unpaid.getString("code"));
		assertEquals("M1001", unpaid.getString("orderId"));
		assertEquals(login.getString("userId"), unpaid.getString("userId"));
		// The order string holds the order id, the good's name, its description in parentheses,
		// the price 6, and "extern" plus the order id again.
		assertEquals("M1001 60钻石 (60颗钻石) 6 extern M1001", MzwApiFactory.lastOrder.toString());

		assertEquals("01", logout().getString("code"));
		assertEquals("02", logoutAccount().getString("code"));
	}

	@Test
	public void paidAndUnknownGood() throws Exception {
		MzwApiFactory.answerPaid(true);
		assertEquals("01", pay("1002", "M1002").getString("code"));
		// Good 1002 maps to 300 diamonds priced 30.
		assertEquals("M1002 300钻石 (300颗钻石) 30 extern M1002", MzwApiFactory.lastOrder.toString());
		MzwApiFactory.answerPaid(false);
		// An unknown good leaves lastOrder null. This shows that no order reached the SDK, and
		// that the earlier order was not kept there across the calls.
		assertEquals("04", pay("9999", "M9999").getString("code"));
		assertEquals(null, MzwApiFactory.lastOrder);
	}

	@Test
	public void loginWithoutServerAnswerFails() throws Exception {
		JSONObject login = withoutPayServer(() -> login(game));
		assertEquals("04", login.getString("code"));
		// A failed login still reports userId, as an empty string rather than leaving the key out.
		assertEquals("", login.getString("userId"));
	}

	@Test
	public void activationCode() throws Exception {
		JSONObject known = activate("WELCOME2026", game);
		assertEquals("01", known.getString("code"));
		assertTrue(known.getString("resultContent").contains("\"itemId\":\"diamond\""));

		assertEquals("02", activate("NOSUCHCODE").getString("code"));
	}
}
