/*
 * Runs the Meizu adapter, which passes the calls on to SQwanCore. SQwanCore.calls records each
 * call as a string, in order, and the tests read it by index. ChannelTest is told not to init, so
 * each test calls init() itself. That lets loginBeforeInitFails log in with no init at all. A paid
 * result comes from the pay server marking the order paid (server.setPaid), not from an SDK
 * switch.
 */
package com.tw.FenreVex.SdkMeizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sqwan.msdk.SQwanCore;
import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayTool;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolMeizuTest extends ChannelTest {

	/** Each test inits for itself: one logs in before init. */
	public PayToolMeizuTest() {
		super(PayToolMeizu.class, false);
	}

	@Override
	protected void resetSdk() {
		// The tests index SQwanCore.calls from 0, which relies on this reset running before each
		// test.
		SQwanCore.reset();
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		init();
		JSONObject init = game.await(1);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));

		JSONObject login = login(game);
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userName").startsWith("sq_sq"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);

		// The unpaid pay answers 02. The recorded call shows the price as 6.0, server S1, and the
		// order id passed on as extend.
		assertEquals("02", pay("1001", "Q1").getString("code"));
		assertEquals("pay Q1 60钻石 6.0 server S1 extend Q1", SQwanCore.calls.get(0));

		assertEquals("01", logout().getString("code"));
		// On this channel logoutAccount answers 01.
		assertEquals("01", logoutAccount().getString("code"));
	}

	@Test
	public void paidOrderAndUnknownGood() throws Exception {
		init();
		String userId = login(game).getString("userId");
		// The order is marked paid on the server before pay, so the pay for Q2 answers 01 with the
		// logged-in user's id.
		server.setPaid("Q2");
		JSONObject paid = pay("1002", "Q2");
		assertEquals("01", paid.getString("code"));
		assertEquals("Q2", paid.getString("orderId"));
		assertEquals(userId, paid.getString("userId"));
		assertEquals("04", pay("9999", "Q3").getString("code"));
		// Exactly one call is recorded after both pays, so the unknown good 9999 never reached
		// SQwanCore.
		assertEquals(1, SQwanCore.calls.size());
	}

	@Test
	public void loginBeforeInitFails() throws Exception {
		JSONObject login = login(game);
		assertEquals("04", login.getString("code"));
		// A login refused before init still reports channel id "1".
		assertEquals("1", login.getString("channelId"));
	}

	@Test
	public void roleInfoActivationCodeAndLifecycle() throws Exception {
		init();
		Intent role = new Intent();
		role.putExtra("roleId", "r7");
		role.putExtra("roleName", "Alice");
		role.putExtra("serverId", "0");
		assertEquals("01", call(PayTool.SEND_USERMSG_EVENT, role, game).getString("code"));
		// The role call is the first recorded call, and its text contains the role id and name.
		assertTrue(SQwanCore.calls.get(0).contains("roleId=r7") && SQwanCore.calls.get(0).contains("roleName=Alice"));

		JSONObject known = activate("WELCOME2026", game);
		assertEquals("01", known.getString("code"));
		assertTrue(known.getString("resultContent").contains("\"itemId\":\"starter\""));

		PayTool.onSdkResume();
		PayTool.onSdkPause();
		PayTool.onSdkStop();
		PayTool.onSdkDestroy();
		// The sublist from 1 to 5 skips the role call at index 0 and shows that the four lifecycle
		// calls were passed on in the order they were made.
		assertEquals("[resume, pause, stop, destroy]", SQwanCore.calls.subList(1, 5).toString());
	}
}
