/*
 * Runs the Sogou adapter: login, a pay that checks the pay screen's extras, logout, float menu,
 * and activation code. resetSdk sets SogouGamePlatform to give an unpaid answer, and the paid test
 * switches the answer on after logging in. Login must fail with 04 when the network is dropped,
 * because the server can't check the session. The float-window test reads FloatMenu.shown.
 */
package com.tw.FenreVex.SdkSogou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sogou.gamecenter.sdk.FloatMenu;
import com.sogou.gamecenter.sdk.SogouGamePlatform;
import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport.Recorder;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolSogouTest extends ChannelTest {

	public PayToolSogouTest() {
		super(PayToolSogou.class);
	}

	@Override
	protected void resetSdk() {
		SogouGamePlatform.answerPaid(false);
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		JSONObject login = login();
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userName").startsWith("sogou") && login.getString("sessionId").length() > 0);
		assertEquals("1", login.getString("channelId"));

		JSONObject pay = pay("1001", "S1001");
		// The unpaid default answers 05 and echoes the order id S1001.
		assertEquals("05", pay.getString("code"));
		assertEquals("S1001", pay.getString("orderId"));
		Intent screen = screen();
		// Good 1001 reaches the pay screen as product_name "60钻石" and amount "6", both as strings.
		assertEquals("60钻石", screen.getStringExtra("product_name"));
		assertEquals("6", screen.getStringExtra("amount"));

		Recorder caller = new Recorder();
		// The two logouts use a fresh Recorder as the caller and answer 01, then 02.
		assertEquals("01", logout(caller).getString("code"));
		assertEquals("02", logoutAccount(caller).getString("code"));
	}

	@Test
	public void loginWithoutTheServersCheckAnswers04() throws Exception {
		dropNetwork();
		assertEquals("04", login().getString("code"));
	}

	@Test
	public void payAnswersPaidAndUnknownGood() throws Exception {
		String userId = login().getString("userId");
		SogouGamePlatform.answerPaid(true);
		JSONObject paid = pay("1002", "S1002");
		assertEquals("01", paid.getString("code"));
		assertEquals("S1002", paid.getString("orderId"));
		assertEquals(userId, paid.getString("userId"));
		// With the paid switch on, the unknown good 9999 still answers 04.
		assertEquals("04", pay("9999", "S9999").getString("code"));
	}

	@Test
	public void floatWindowAndActivationCode() throws Exception {
		login();
		Recorder caller = new Recorder();
		assertEquals("01", call(PayTool.SHOW_SUSPEND_EVENT, new Intent(), caller).getString("code"));
		// SHOW_SUSPEND_EVENT answers 01 and sets FloatMenu.shown.
		assertTrue(FloatMenu.shown);

		JSONObject code = activate("WELCOME2026", caller);
		assertEquals("01", code.getString("code"));
		assertTrue(code.getString("resultContent").contains("diamond"));
	}
}
