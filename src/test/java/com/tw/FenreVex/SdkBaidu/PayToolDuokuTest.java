/*
 * Runs PayToolDuoku from the SdkBaidu package through ChannelTest against BDGameSDK. It covers the
 * release domain, a login, pay and logout chain, paid and unknown goods, login with no server, and
 * role-bound activation codes. resetSdk destroys the SDK and sets it to answer unpaid before each
 * test's init.
 */
package com.tw.FenreVex.SdkBaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.tw.FenreVex.ChannelTest;

import org.json.JSONObject;
import org.junit.Test;

public class PayToolDuokuTest extends ChannelTest {

	public PayToolDuokuTest() {
		super(PayToolDuoku.class);
	}

	@Override
	protected void resetSdk() {
		BDGameSDK.destroy();
		BDGameSDK.answerPaid(false);
	}

	@Test
	public void chainLogsInPaysUnpaidAndLogsOut() throws Exception {
		// Init sets the SDK to the RELEASE domain.
		assertEquals(BDGameSDKSetting.Domain.RELEASE, BDGameSDK.domain());
		JSONObject login = login(game);
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userId").length() > 0 && login.getString("sessionId").length() > 0);

		JSONObject pay = pay("1001", "order1001", game.clear());
		// An unpaid pay answers "05" and carries the order id and logged-in user id back.
		assertEquals("05", pay.getString("code"));
		assertEquals("order1001", pay.getString("orderId"));
		assertEquals(login.getString("userId"), pay.getString("userId"));

		assertEquals("01", logout().getString("code"));
		// Logging out the account answers "01" on this channel, where the BaiduSdk, 360, 4399,
		// Anzhi and Downjoy tests get "02".
		assertEquals("01", logoutAccount(game).getString("code"));
	}

	@Test
	public void paidAnswerAndUnknownGood() throws Exception {
		login(game);
		BDGameSDK.answerPaid(true);
		assertEquals("01", pay("1002", "order1002", game.clear()).getString("code"));
		assertEquals("04", pay("9999", "order9999", game.clear()).getString("code"));
	}

	@Test
	public void loginWithoutTheServersCheckFails() throws Exception {
		assertEquals("04", withoutPayServer(() -> login(game)).getString("code"));
	}

	@Test
	public void activationCodeKnownAndUnknown() throws Exception {
		login(game);
		assertEquals("01", activateForRole("WELCOME2026", game.clear()).getString("code"));
		assertEquals("02", activateForRole("NOSUCHCODE", game.clear()).getString("code"));
	}
}
