/*
 * Checks PayTool360 through ChannelTest with Matrix. It covers init, login, pay and logout, paid
 * and unknown goods, login failures, and BBS and activation codes. The SDK opens its screens on
 * the host activity, and screen(int) checks each one as a ContainerActivity carrying a
 * function_code extra. Matrix.reset runs before ChannelTest inits the channel in each test.
 */
package com.tw.FenreVex.Sdk360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayTool;

import org.json.JSONObject;
import org.junit.Test;

public class PayTool360Test extends ChannelTest {

	public PayTool360Test() {
		super(PayTool360.class);
	}

	@Override
	protected void resetSdk() {
		Matrix.reset();
	}

	/** The last screen the SDK opened, with its function code. */
	private Intent screen(int function) {
		// The next started screen; if none was started it is null and the next line throws
		// NullPointerException.
		Intent intent = screen();
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		// A missing function_code reads as 0, so it fails against any code asked for.
		assertEquals(function, intent.getIntExtra("function_code", 0));
		return intent;
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		// setUpChannel has already inited the channel; this reads that init answer again under
		// event 1.
		JSONObject init = game.await(1);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));

		JSONObject login = login(game);
		assertEquals("01", login.getString("code"));
		// The user name is built as "player" followed by the user id.
		assertEquals("player" + login.getString("userId"), login.getString("userName"));
		assertTrue(login.getString("sessionId").length() > 0);

		// An unpaid pay answers "05" and opens screen 1025 for good 1001 (60钻石) with amount "600".
		// The Downjoy and 4399 tests see 6 for the same good.
		assertEquals("05", pay("1001", "Q1001").getString("code"));
		Intent pay = screen(1025);
		assertEquals("60钻石", pay.getStringExtra("product_name"));
		assertEquals("600", pay.getStringExtra("amount"));
		assertEquals("Q1001", pay.getStringExtra("app_order_id"));
		assertEquals(login.getString("userId"), pay.getStringExtra("qihoo_user_id"));
		assertEquals(login.getString("userId"), pay.getStringExtra("app_user_id"));
		assertEquals(login.getString("userName"), pay.getStringExtra("app_user_name"));

		assertEquals("01", logout().getString("code"));
		// Logout opens screen 2050.
		screen(2050);
		assertEquals("02", logoutAccount().getString("code"));
	}

	@Test
	public void paidAndUnknownGood() throws Exception {
		String userId = login(game).getString("userId");
		Matrix.answerPaid(true);
		JSONObject paid = pay("1002", "Q1002");
		assertEquals("01", paid.getString("code"));
		assertEquals("Q1002", paid.getString("orderId"));
		assertEquals(userId, paid.getString("userId"));
		// Good 1002 goes to the pay screen with amount "3000", against 30 yuan in the 4399 test.
		assertEquals("3000", screen(1025).getStringExtra("amount"));
		assertEquals("04", pay("9999", "Q9999").getString("code"));
	}

	@Test
	public void loginFailuresAnswerTheCaller() throws Exception {
		assertEquals("04", withoutPayServer(() -> login()).getString("code"));
		// Resetting Matrix after init makes the next login answer "03", unlike "04" when the
		// server is down.
		Matrix.reset();
		assertEquals("03", login().getString("code"));
	}

	@Test
	public void bbsAndActivationCode() throws Exception {
		assertEquals("01", call(PayTool.SHOW_BBS_EVENT).getString("code"));
		// BBS answers "01" and opens screen 2049.
		screen(2049);

		JSONObject known = activate("WELCOME2026", game);
		assertEquals("01", known.getString("code"));
		// A known code's resultContent holds the item, here the "diamond" item id.
		assertTrue(known.getString("resultContent").contains("\"itemId\":\"diamond\""));
		assertEquals("02", activate("NOSUCHCODE").getString("code"));
	}
}
