/*
 * Runs the Mumayi adapter: login, pay, logout, user center and role-info screens, and activation
 * codes. The screens it opens are read back through screen(). resetSdk sets
 * PaymentUsercenterContro to give an unpaid answer. Some calls use a fresh Recorder as the caller,
 * and the answer codes differ between that recorder and the default helpers. The login tests
 * either make the server answer without a session or drop the network.
 */
package com.tw.FenreVex.SdkMumayi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mumayi.paymentcenter.ui.PaymentUsercenterContro;
import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport.Recorder;
import com.tw.FenreVex.tools.EncryptionTools;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolMumayiTest extends ChannelTest {

	public PayToolMumayiTest() {
		super(PayToolMumayi.class);
	}

	@Override
	protected void resetSdk() {
		PaymentUsercenterContro.answerPaid(false);
	}

	@Test
	public void initLoginPayLogout() throws Exception {
		JSONObject login = login();
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userName").startsWith("mmy") && login.getString("sessionId").length() > 0);
		assertEquals("1", login.getString("channelId"));

		JSONObject pay = pay("1001", "S1001");
		// The unpaid pay answers 02 on this channel. The pay screen then gets name "60钻石" and
		// money "6" as string extras.
		assertEquals("02", pay.getString("code"));
		Intent screen = screen();
		assertEquals("60钻石", screen.getStringExtra("name"));
		assertEquals("6", screen.getStringExtra("money"));

		Recorder caller = new Recorder();
		// The logout and account logout sent with a new Recorder answer 01 and then 02. A further
		// logout through the default helper, after the account logout, answers 03.
		assertEquals("01", logout(caller).getString("code"));
		assertEquals("02", logoutAccount(caller).getString("code"));
		assertEquals("03", logout().getString("code"));
	}

	@Test
	public void loginWithoutTheServersCheckAnswers04() throws Exception {
		String noSession = EncryptionTools.encrypt("{\"resultCode\":\"0000\"}");
		assertEquals("04", withServerAnswering(noSession, () -> login()).getString("code"));
		// The network is dropped after the server-reply case, so the second login fails without
		// reaching any server.
		dropNetwork();
		assertEquals("04", login().getString("code"));
	}

	@Test
	public void payAnswersPaidAndUnknownGood() throws Exception {
		String userId = login().getString("userId");
		PaymentUsercenterContro.answerPaid(true);
		JSONObject paid = pay("1002", "S1002");
		assertEquals("01", paid.getString("code"));
		assertEquals("S1002", paid.getString("orderId"));
		assertEquals(userId, paid.getString("userId"));
		// Here an unknown good answers 02, the same code as the unpaid answer, even though the
		// paid switch is on.
		assertEquals("02", pay("9999", "S9999").getString("code"));
	}

	@Test
	public void userCenterRoleInfoAndActivationCode() throws Exception {
		login();
		Recorder caller = new Recorder();
		// Both the user-center event and the role-info event open a screen, told apart by its
		// "page" extra ("ucenter" and "completeInfo").
		assertEquals("01", call(PayTool.SHOW_USERCENTER_EVENT, new Intent(), caller).getString("code"));
		assertEquals("ucenter", screen().getStringExtra("page"));
		assertEquals("01", call(PayTool.SEND_USERMSG_EVENT, new Intent(), caller).getString("code"));
		assertEquals("completeInfo", screen().getStringExtra("page"));

		JSONObject code = activate("WELCOME2026", caller);
		assertEquals("01", code.getString("code"));
		assertTrue(code.getString("resultContent").contains("diamond"));
		assertEquals("02", activate("NOSUCHCODE").getString("code"));
	}
}
