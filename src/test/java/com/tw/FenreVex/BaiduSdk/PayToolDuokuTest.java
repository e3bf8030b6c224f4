/*
 * Runs the shared ChannelTest checks against PayToolDuoku with DkPlatform. It covers a login, pay
 * and logout chain, a paid answer with an unknown good, login failing with no server or a keyless
 * reply, and activation codes. resetSdk runs before ChannelTest inits the channel, so each test
 * starts inited but logged out and answered unpaid.
 */
package com.tw.FenreVex.BaiduSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.tools.EncryptionTools;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolDuokuTest extends ChannelTest {

	public PayToolDuokuTest() {
		super(PayToolDuoku.class);
	}

	@Override
	protected void resetSdk() {
		// Logs out and destroys the platform so no session from an earlier test carries into this
		// one.
		DkPlatform.doDKUserLogout();
		DkPlatform.destroy(null);
		DkPlatform.answerPaid(false);
	}

	@Test
	public void chainLogsInPaysUnpaidAndLogsOut() throws Exception {
		JSONObject login = login(game);
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);

		// Login opens DKContainerActivity on the host, read here as the next started screen.
		assertEquals(DKContainerActivity.class.getName(), screen().getComponent().getClassName());

		// game.clear() hands the same recorder back emptied, so await sees this pay answer and not
		// the login one. An unpaid pay answers "04" and opens DKPaycenterActivity with amount "6"
		// for good 1001 and the order id passed through.
		assertEquals("04", pay("1001", "order1001", game.clear()).getString("code"));
		Intent payScreen = screen();
		assertEquals(DKPaycenterActivity.class.getName(), payScreen.getComponent().getClassName());
		assertEquals("6", payScreen.getStringExtra("cp_amount"));
		assertEquals("order1001", payScreen.getStringExtra("cp_order_id"));

		assertEquals("01", logout().getString("code"));
		// Logging out the account answers "02" on this channel, after an ordinary logout answered
		// "01".
		assertEquals("02", logoutAccount(game).getString("code"));
	}

	@Test
	public void paidAnswerAndUnknownGood() throws Exception {
		login(game);
		DkPlatform.answerPaid(true);
		JSONObject paid = pay("1002", "order1002", game.clear());
		assertEquals("01", paid.getString("code"));
		assertEquals("order1002", paid.getString("orderId"));
		assertEquals("04", pay("9999", "order9999", game.clear()).getString("code"));
	}

	@Test
	public void loginWithoutTheServersCheckFails() throws Exception {
		assertEquals("04", withoutPayServer(() -> login(game)).getString("code"));
		// The reply is encrypted like a real one and has resultCode "0000" but no keys. Login
		// still fails with "04", just as it does when nothing answers on the port.
		String withoutKeys = EncryptionTools.encrypt("{\"resultCode\":\"0000\"}");
		assertEquals("04", withServerAnswering(withoutKeys, () -> login(game.clear())).getString("code"));
	}

	@Test
	public void activationCodeKnownAndUnknown() throws Exception {
		login(game);
		// Codes are sent with role "role1" and activity "1"; a known code answers "01" and an
		// unknown one "02".
		assertEquals("01", activateForRole("WELCOME2026", game.clear()).getString("code"));
		assertEquals("02", activateForRole("NOSUCHCODE", game.clear()).getString("code"));
	}
}
