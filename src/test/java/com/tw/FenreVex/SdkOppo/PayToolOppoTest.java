/*
 * Runs the Oppo adapter. It checks login and pay answers and the pay screen's extras, and that
 * role info is passed to GameCenterSDK. It also checks the user-center and forum screens and the
 * float window, which follows pause and resume. resetSdk sets GameCenterSDK to give an unpaid
 * answer. Some calls pass a fresh Recorder as the caller, and the results are read from the
 * answers, from screen(), and from GameCenterSDK's extendInfo and spriteShown fields.
 */
package com.tw.FenreVex.SdkOppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport.Recorder;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolOppoTest extends ChannelTest {

	public PayToolOppoTest() {
		super(PayToolOppo.class);
	}

	@Override
	protected void resetSdk() {
		GameCenterSDK.answerPaid(false);
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		JSONObject login = login();
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userName").startsWith("nearme") && login.getString("sessionId").length() > 0);
		assertEquals("1", login.getString("channelId"));

		// The unpaid default answers 05.
		assertEquals("05", pay("1001", "S1001").getString("code"));
		Intent screen = screen();
		// The screen's name gets "个" in front of the good's name. The amount is an int extra of
		// 600 for the price of 6, which is the price times 100.
		assertEquals("个60钻石", screen.getStringExtra("name"));
		assertEquals(600, screen.getIntExtra("amount", 0));

		Recorder caller = new Recorder();
		assertEquals("01", logout(caller).getString("code"));
		assertEquals("02", logoutAccount(caller).getString("code"));
	}

	@Test
	public void loginWithoutTheServersCheckAnswers04() throws Exception {
		// With the network down, the server can't check the session, so login answers 04.
		dropNetwork();
		assertEquals("04", login().getString("code"));
	}

	@Test
	public void payAnswersPaidAndUnknownGood() throws Exception {
		String userId = login().getString("userId");
		GameCenterSDK.answerPaid(true);
		JSONObject paid = pay("1002", "S1002");
		assertEquals("01", paid.getString("code"));
		assertEquals("S1002", paid.getString("orderId"));
		assertEquals(userId, paid.getString("userId"));
		// With the paid switch on, the unknown good 9999 still answers 04.
		assertEquals("04", pay("9999", "S9999").getString("code"));
	}

	@Test
	public void roleInfoUserCenterBbsFloatWindowLifecycleAndActivationCode() throws Exception {
		login();
		Recorder caller = new Recorder();
		Intent role = new Intent().putExtra("roleId", "10001").putExtra("roleName", "hero")
				.putExtra("roleLevel", "0").putExtra("serverName", "1服");
		assertEquals("01", call(PayTool.SEND_USERMSG_EVENT, role, caller).getString("code"));
		// The role extras are joined into one string in a fixed order: roleId as gameId,
		// serverName as service, roleName as role, and roleLevel as grade.
		assertEquals("gameId=10001&service=1服&role=hero&grade=0", GameCenterSDK.extendInfo);
		assertEquals("01", call(PayTool.SHOW_USERCENTER_EVENT, new Intent(), caller).getString("code"));
		assertEquals("gameCenter", screen().getStringExtra("page"));
		assertEquals("01", call(PayTool.SHOW_BBS_EVENT, new Intent(), caller).getString("code"));
		assertEquals("forum", screen().getStringExtra("page"));
		// Showing the float window sets spriteShown. Pause then clears it and resume sets it
		// again, so the window follows the lifecycle calls.
		assertEquals("01", call(PayTool.SHOW_SUSPEND_EVENT, new Intent(), caller).getString("code"));
		assertTrue(GameCenterSDK.spriteShown);
		PayTool.onSdkPause();
		assertTrue(!GameCenterSDK.spriteShown);
		PayTool.onSdkResume();
		assertTrue(GameCenterSDK.spriteShown);

		JSONObject code = activate("WELCOME2026", caller);
		assertEquals("01", code.getString("code"));
		assertTrue(code.getString("resultContent").contains("diamond"));
	}
}
