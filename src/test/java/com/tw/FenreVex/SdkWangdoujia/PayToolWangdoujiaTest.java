/*
 * Runs the Wandoujia adapter. Login goes through the recorder helper, and pay is checked both by
 * its answer and by WandouGamesApi.lastPay, the text of the last pay request. resetSdk sets the
 * SDK to give an unpaid answer and nulls lastPay, so a test can check that no pay request was
 * made. One test reaches the adapter's private login listener by reflection to feed it a player
 * without a session. It also runs activation codes, role info and the lifecycle calls. initAnswer
 * reads the recorded INIT_EVENT answer without waiting.
 */
package com.tw.FenreVex.SdkWangdoujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport;
import com.tw.FenreVex.TestSupport.Recorder;
import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.model.LoginFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.UnverifiedPlayer;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolWangdoujiaTest extends ChannelTest {

	public PayToolWangdoujiaTest() {
		super(PayToolWangdoujia.class);
	}

	@Override
	protected void resetSdk() {
		WandouGamesApi.answerPaid(false);
		WandouGamesApi.lastPay = null;
	}

	/** Init answers at once. */
	@Override
	protected JSONObject initAnswer() {
		return game.last(PayTool.INIT_EVENT);
	}

	@Test
	public void initLoginPayLogoutThroughPayTool() throws Exception {
		Recorder recorder = new Recorder();
		JSONObject login = login(recorder);
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userName").startsWith("wdj"));
		assertTrue(login.getString("userId").matches("\\d+") && login.getString("sessionId").length() > 0);

		assertEquals("02", pay("1001", "6001").getString("code"));
		// The pay request names the good, gives its price 6 as 600 fen, and gives the order id.
		assertEquals("60钻石 600 fen, order 6001", WandouGamesApi.lastPay);

		PayTool.logoutSdk(activity, recorder);
		assertEquals("01", recorder.last(PayTool.LOGOUT_EVENT).getString("code"));
		PayTool.logoutAccount(activity, recorder);
		// On this channel logoutAccount answers 01.
		assertEquals("01", recorder.last(PayTool.LOGOUT_ACCOUNT_EVENT).getString("code"));
	}

	@Test
	public void refusedLoginPaidUnknownGoodCodesRoleInfoAndLifecycle() throws Exception {
		final Recorder recorder = new Recorder();
		String userId = login(recorder).getString("userId");
		// The SDK answers an account without a session: the server refuses it.
		Field field = PayToolWangdoujia.class.getDeclaredField("loginFinishedListener");
		field.setAccessible(true);
		Field adapter = PayTool.class.getDeclaredField("payInterFace");
		adapter.setAccessible(true);
		((OnLoginFinishedListener) field.get(adapter.get(null))).onLoginFinished(LoginFinishType.LOGIN,
				new UnverifiedPlayer("guest", ""));
		// The recorder already holds one LOGIN_EVENT from the first login, so the wait is for a
		// second one before reading the last answer.
		TestSupport.waitFor(() -> Collections.frequency(recorder.events, PayTool.LOGIN_EVENT) == 2);
		assertEquals("04", recorder.last(PayTool.LOGIN_EVENT).getString("code"));

		WandouGamesApi.answerPaid(true);
		JSONObject paid = pay("1002", "6002");
		assertEquals("01", paid.getString("code"));
		assertEquals("6002", paid.getString("orderId"));
		assertEquals(userId, paid.getString("userId"));
		assertEquals("04", pay("9999", "6003").getString("code"));
		// an order request that gets no answer pays nothing, not the last good again
		WandouGamesApi.lastPay = null;
		// With no pay server, the order request fails and answers 04.
		assertEquals("04", withoutPayServer(() -> pay("1001", "6004")).getString("code"));
		assertNull(WandouGamesApi.lastPay);

		for (String[] code : new String[][] {{"WELCOME2026", "01"}, {"NOSUCHCODE", "02"}}) {
			assertEquals(code[1], activate(code[0]).getString("code"));
		}

		// isSendUserMsgExit reports true, yet sendUserMsg answers 03.
		assertTrue(PayTool.isSendUserMsgExit());
		PayTool.sendUserMsg(activity, new Intent().putExtra("roleId", "r1"), recorder);
		assertEquals("03", recorder.last(PayTool.SEND_USERMSG_EVENT).getString("code"));

		PayTool.onSdkResume();
		// resume sets WandouGamesApi.resumed and pause clears it.
		assertTrue(WandouGamesApi.resumed);
		PayTool.onSdkPause();
		assertTrue(!WandouGamesApi.resumed);
	}
}
