/*
 * Runs PayTool4399 through ChannelTest against OperateCenter, which keeps the last recharge and
 * the server id as strings the tests read after each call. The tests cover init, login, unpaid and
 * paid pay, an unknown good, a failed SDK login, role info and activation codes.
 * OperateCenter.reset runs before each test's init.
 */
package com.tw.FenreVex.Sdk4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.m4399.operate.OperateCenter;

import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport.Recorder;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class PayTool4399Test extends ChannelTest {

	public PayTool4399Test() {
		super(PayTool4399.class);
	}

	@Override
	protected void resetSdk() {
		OperateCenter.reset();
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		JSONObject init = game.await(1);
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));

		JSONObject login = login(game);
		assertEquals("01", login.getString("code"));
		// Logged-in user names start with "m4399_".
		assertTrue(login.getString("userName").startsWith("m4399_"));
		assertTrue(login.getString("sessionId").length() > 0);

		JSONObject unpaid = pay("1001", "F1001");
		// An unpaid pay answers "02" here, with the logged-in user id.
		assertEquals("02", unpaid.getString("code"));
		assertEquals(login.getString("userId"), unpaid.getString("userId"));
		// The recharge is kept as amount, good name and order, e.g. "6 yuan 60钻石 order F1001" for
		// good 1001.
		assertEquals("6 yuan 60钻石 order F1001", OperateCenter.getInstance().lastRecharge);

		assertEquals("01", logout().getString("code"));
		assertEquals("02", logoutAccount().getString("code"));
	}

	@Test
	public void paidAndUnknownGood() throws Exception {
		login(game);
		OperateCenter.answerPaid(true);
		JSONObject paid = pay("1002", "F1002");
		assertEquals("01", paid.getString("code"));
		assertEquals("F1002", paid.getString("orderId"));
		assertEquals("30 yuan 300钻石 order F1002", OperateCenter.getInstance().lastRecharge);
		assertEquals("04", pay("9999", "F9999").getString("code"));
	}

	@Test
	public void failedSdkLoginIsALoginEvent() throws Exception {
		// Logging out before login makes the SDK's login fail.
		PayTool.logoutSdk(activity, new Recorder());
		Recorder caller = new Recorder();
		assertEquals("04", login(caller).getString("code"));
		// The caller got exactly one answer, under event 2: the login answer that await just read,
		// with no other event added for the failure.
		assertEquals(Arrays.asList(2), caller.events);
	}

	@Test
	public void roleInfoAndActivationCode() throws Exception {
		Intent role = new Intent();
		role.putExtra("serverId", "7");
		assertEquals("01", call(PayTool.SEND_USERMSG_EVENT, role, new Recorder()).getString("code"));
		// The serverId extra of the role intent reaches the SDK as its server.
		assertEquals("7", OperateCenter.getInstance().server);

		assertEquals("01", activate("WELCOME2026").getString("code"));
		assertEquals("02", activate("NOSUCHCODE").getString("code"));
	}
}
