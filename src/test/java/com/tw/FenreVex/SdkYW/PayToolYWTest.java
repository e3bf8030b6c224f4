/*
 * Runs the YW adapter, whose answers arrive on the game recorder given to init. The once helper
 * reads an answer and then clears the recorder. SuperPlatform keeps the text of the last pay
 * request in lastPay and the last role info it collected in collected, and resetSdk nulls both and
 * sets the SDK to give an unpaid answer. The tests cover login, pay, logout, a login without a
 * session, role info, the user center and activation codes.
 */
package com.tw.FenreVex.SdkYW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.ewan.supersdk.open.InitInfo;
import cn.ewan.supersdk.open.PlatformActivity;
import cn.ewan.supersdk.open.SuperPlatform;

import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayTool;

import org.json.JSONObject;
import org.junit.Test;

/** Every call answers to the callback of init, which forgets each answer once it is read. */
public class PayToolYWTest extends ChannelTest {

	public PayToolYWTest() {
		super(PayToolYW.class);
	}

	@Override
	protected void resetSdk() {
		SuperPlatform.answerPaid(false);
		// The chained assignment sets both lastPay and collected to null.
		SuperPlatform.lastPay = SuperPlatform.collected = null;
	}

	private JSONObject once(JSONObject answer) {
		// The argument has already been evaluated when clear runs, so the answer is kept and the
		// recorder is empty for the next call.
		game.clear();
		return answer;
	}

	@Test
	public void initLoginPayLogoutThroughPayTool() throws Exception {
		JSONObject init = once(game.await(1));
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));
		JSONObject login = once(login(game));
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);
		JSONObject unpaid = once(pay("1001", "o1001", game));
		// The unpaid default answers 03 on this channel and echoes the order id.
		assertEquals("03", unpaid.getString("code"));
		assertEquals("o1001", unpaid.getString("orderId"));
		// The pay request lists quantity 1, name and description, the price as 6.0 yuan, server 1,
		// and the order id.
		assertEquals("1 x 60钻石 (60颗钻石) 6.0 yuan, server 1, order o1001", SuperPlatform.lastPay);
		assertEquals("01", once(logout(game)).getString("code"));
		// On this channel logoutAccount answers 01.
		assertEquals("01", once(logoutAccount(game)).getString("code"));
	}

	@Test
	public void loginWithoutSessionIsRefusedByTheServer() throws Exception {
		// Calling init again with an empty InitInfo and a callback that does nothing before the
		// login makes that login answer 04.
		SuperPlatform.getInstance().init(activity, new InitInfo(), (code, data) -> { });
		assertEquals("04", once(login(game)).getString("code"));
	}

	@Test
	public void payAnswersPaidAndUnknownGood() throws Exception {
		String userId = once(login(game)).getString("userId");
		SuperPlatform.answerPaid(true);
		JSONObject paid = once(pay("1002", "o1002", game));
		assertEquals("01", paid.getString("code"));
		assertEquals(userId, paid.getString("userId"));
		// With the paid switch on, the unknown good 9999 still answers 04.
		assertEquals("04", once(pay("9999", "o9999", game)).getString("code"));
	}

	@Test
	public void roleInfoUserCenterAndActivationCode() throws Exception {
		once(login(game));
		Intent role = new Intent().putExtra("roleId", "r1").putExtra("roleName", "Ann")
				.putExtra("serverId", "s1").putExtra("serverName", "1服").putExtra("roleLevel", "3");
		assertEquals("01", once(call(PayTool.SEND_USERMSG_EVENT, role, game)).getString("code"));
		// The collected text puts type 1 first and then the extras in a fixed order, ending with a
		// trailing space.
		assertEquals("type 1 server s1 1服 role r1 Ann level 3 ", SuperPlatform.collected);

		assertTrue(PayTool.isUserCenterExit());
		assertEquals("01", once(call(PayTool.SHOW_USERCENTER_EVENT, new Intent(), game)).getString("code"));
		// The user-center event opens PlatformActivity.
		assertEquals(PlatformActivity.class.getName(), screen().getComponent().getClassName());

		JSONObject known = once(activate("WELCOME2026", game));
		assertEquals("01", known.getString("code"));
		assertTrue(known.getString("resultContent").contains("diamond"));
		assertEquals("02", once(activate("NOPE", game)).getString("code"));
	}
}
