/*
 * Runs the Lenovo adapter, passing the test's own game recorder into every helper call.
 * game.clear() runs before each later call, so an answer already recorded, such as login's, is not
 * read as the answer to the next call. resetSdk sets LenovoGameApi to give an unpaid answer. The
 * login tests change the pay server's side: withoutPayServer removes it for one call, and
 * withServerAnswering makes it return a given reply.
 */
package com.tw.FenreVex.SdkLenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.lsf.gamesdk.LenovoGameApi;
import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.tools.EncryptionTools;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolLenovoTest extends ChannelTest {

	public PayToolLenovoTest() {
		super(PayToolLenovo.class);
	}

	@Override
	protected void resetSdk() {
		LenovoGameApi.answerPaid(false);
	}

	@Test
	public void chainLogsInPaysUnpaidAndLogsOut() throws Exception {
		JSONObject login = login(game);
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);

		// The unpaid default answers 05 here.
		assertEquals("05", pay("1001", "order1001", game.clear()).getString("code"));

		assertEquals("01", logout(game).getString("code"));
		assertEquals("02", logoutAccount(game).getString("code"));
	}

	@Test
	public void paidAnswerAndUnknownGood() throws Exception {
		login(game);
		LenovoGameApi.answerPaid(true);
		JSONObject paid = pay("1002", "order1002", game.clear());
		assertEquals("01", paid.getString("code"));
		// The paid answer carries back the order id that was sent.
		assertEquals("order1002", paid.getString("orderId"));
		assertEquals("04", pay("9999", "order9999", game.clear()).getString("code"));
	}

	@Test
	public void loginWithoutTheServersCheckFails() throws Exception {
		// With no pay server to check the session, the login answers 04 even though the SDK login
		// itself goes ahead.
		assertEquals("04", withoutPayServer(() -> login(game)).getString("code"));
		// A reply with resultCode 0000 but no session field is encrypted with EncryptionTools
		// before the server sends it, and it must still fail the login with 04.
		String noSession = EncryptionTools.encrypt("{\"resultCode\":\"0000\"}");
		assertEquals("04", withServerAnswering(noSession, () -> login(game.clear())).getString("code"));
	}

	@Test
	public void activationCodeKnownAndUnknown() throws Exception {
		login(game);
		// Activation codes are sent together with the game recorder, after it is cleared, so the
		// code's answer is the one read.
		assertEquals("01", activateForRole("WELCOME2026", game.clear()).getString("code"));
		assertEquals("02", activateForRole("NOSUCHCODE", game.clear()).getString("code"));
	}
}
