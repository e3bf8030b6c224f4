/*
 * Runs PayToolAnzhi through ChannelTest against AnzhiUserCenter, whose singleton keeps the last
 * pay, the game info it was sent, and counters for the views it showed. The tests cover init,
 * login and pay, login with no server, role info, the user center and float, and activation codes.
 * AnzhiUserCenter.reset runs before each test's init.
 */
package com.tw.FenreVex.SdkAnzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.anzhi.usercenter.sdk.AnzhiUserCenter;
import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport.Recorder;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolAnzhiTest extends ChannelTest {

	public PayToolAnzhiTest() {
		super(PayToolAnzhi.class);
	}

	@Override
	protected void resetSdk() {
		AnzhiUserCenter.reset();
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		JSONObject init = game.await(1);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));

		JSONObject login = login(game);
		assertEquals("01", login.getString("code"));
		// Logged-in user names start with "anzhi".
		assertTrue(login.getString("userName").startsWith("anzhi"));
		assertTrue(login.getString("sessionId").length() > 0);

		JSONObject unpaid = pay("1001", "A1001");
		// An unpaid pay answers "04" and still carries the logged-in user id.
		assertEquals("04", unpaid.getString("code"));
		assertEquals(login.getString("userId"), unpaid.getString("userId"));
		// The amount is kept as a decimal, so 6 yuan shows as "6.0".
		assertEquals("6.0 yuan 60钻石 order A1001", AnzhiUserCenter.getInstance().lastPay);

		assertEquals("01", logout().getString("code"));
		assertEquals("02", logoutAccount().getString("code"));
	}

	@Test
	public void paidAndUnknownGood() throws Exception {
		login(game);
		AnzhiUserCenter.answerPaid(true);
		JSONObject paid = pay("1002", "A1002");
		assertEquals("01", paid.getString("code"));
		assertEquals("A1002", paid.getString("orderId"));
		assertEquals("04", pay("9999", "A9999").getString("code"));
	}

	@Test
	public void loginWithoutServerAnswerFails() throws Exception {
		// With no server behind the port, login answers "04".
		assertEquals("04", withoutPayServer(() -> login(game)).getString("code"));
	}

	@Test
	public void roleInfoUserCenterFloatAndActivationCode() throws Exception {
		login(game);
		AnzhiUserCenter sdk = AnzhiUserCenter.getInstance();
		Intent role = new Intent();
		role.putExtra("roleName", "hero");
		assertEquals("01", call(PayTool.SEND_USERMSG_EVENT, role, new Recorder()).getString("code"));
		// The role name sent goes to the SDK as its nickname, and the uid comes from the logged-in
		// user, not from the intent.
		assertEquals("hero", sdk.gameInfo.nickName);
		assertEquals(sdk.getUserInfo().getUid(), sdk.gameInfo.uid);

		assertEquals("01", call(PayTool.SHOW_USERCENTER_EVENT).getString("code"));
		// One user center call opens the user center view once.
		assertEquals(1, sdk.userCenterViews);
		// The suspend call answers "03" and leaves the float hidden.
		assertEquals("03", call(PayTool.SHOW_SUSPEND_EVENT).getString("code"));
		assertTrue(!sdk.floatShown);

		assertEquals("01", activate("WELCOME2026").getString("code"));
		assertEquals("02", activate("NOSUCHCODE").getString("code"));
	}
}
