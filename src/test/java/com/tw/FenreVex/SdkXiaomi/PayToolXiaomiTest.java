/*
 * Runs the Xiaomi adapter, whose answers to every call arrive on the game recorder that init set
 * up. The once helper reads an answer and then clears that recorder, so the next call's answer is
 * the only one recorded. Pay needs the role info sent first. Without it, pay shows a toast,
 * records no answer for event 3 and makes no SDK pay. After sendRole, the role goes into the pay
 * request. resetSdk sets MiCommplatform to give an unpaid answer and nulls lastPay.
 */
package com.tw.FenreVex.SdkXiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.PayTool;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Every call answers to the callback of init, which forgets each answer once it is read. */
public class PayToolXiaomiTest extends ChannelTest {

	public PayToolXiaomiTest() {
		super(PayToolXiaomi.class);
	}

	@Override
	protected void resetSdk() {
		MiCommplatform.answerPaid(false);
		MiCommplatform.lastPay = null;
	}

	private JSONObject once(JSONObject answer) {
		// Java evaluates the argument before this body runs, so the answer has already been taken
		// when the recorder is cleared.
		game.clear();
		return answer;
	}

	private void sendRole() throws Exception {
		Intent role = new Intent().putExtra("roleId", "r1").putExtra("roleName", "Ann");
		assertEquals("01", once(call(PayTool.SEND_USERMSG_EVENT, role, game)).getString("code"));
	}

	@Test
	public void initLoginRolePayLogoutThroughPayTool() throws Exception {
		JSONObject init = once(game.await(1));
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));
		JSONObject login = once(login(game));
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);
		sendRole();
		assertEquals("05", once(pay("1001", "o1001", game)).getString("code"));
		// The pay request shows the order id twice, MiBi 6 for good 1001, and the role r1 Ann that
		// sendRole sent before.
		assertEquals("order o1001 (o1001) MiBi 6 role r1 Ann", MiCommplatform.lastPay);
		assertEquals("01", once(logout(game)).getString("code"));
		assertEquals("02", once(logoutAccount(game)).getString("code"));
	}

	@Test
	public void loginWithoutSessionOrTheServersCheckAnswers04() throws Exception {
		assertEquals("04", once(withoutPayServer(() -> login(game))).getString("code"));
		// Running MiCommplatform.Init again with an empty MiAppInfo before the login makes that
		// login answer 04.
		MiCommplatform.Init(activity, new MiAppInfo());
		assertEquals("04", once(login(game)).getString("code"));
	}

	@Test
	public void payWaitsForRoleInfoThenAnswersPaidAndUnknownGood() throws Exception {
		String userId = once(login(game)).getString("userId");
		// This pay has no order serial and no role has been sent yet.
		PayTool.sdkPay(activity, new Intent().putExtra(PayKey.GoodId, "1001"), game);
		// Running the main looper shows the toast that the adapter posted, so ShadowToast can read
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先提交游戏角色信息", ShadowToast.getTextOfLatestToast());
		assertFalse(game.has(3));
		assertNull(MiCommplatform.lastPay);

		sendRole();
		MiCommplatform.answerPaid(true);
		JSONObject paid = once(pay("1002", "o1002", game));
		assertEquals("01", paid.getString("code"));
		assertEquals("o1002", paid.getString("orderId"));
		assertEquals(userId, paid.getString("userId"));
		// Good 1002 is charged as MiBi 30.
		assertTrue(MiCommplatform.lastPay.contains("MiBi 30"));

		// lastPay is nulled so that assertNull below shows that the unknown good made no pay
		// request.
		MiCommplatform.lastPay = null;
		assertEquals("04", once(pay("9999", "o9999", game)).getString("code"));
		assertNull(MiCommplatform.lastPay);
	}

	@Test
	public void activationCodeAnswersItemsOrUnknown() throws Exception {
		once(login(game));
		JSONObject known = once(activate("WELCOME2026", game));
		assertEquals("01", known.getString("code"));
		assertTrue(known.getString("resultContent").contains("diamond"));
		assertEquals("02", once(activate("NOPE", game)).getString("code"));
	}
}
