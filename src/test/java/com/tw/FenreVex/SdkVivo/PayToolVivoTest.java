/*
 * Runs the Vivo adapter, which answers login and pay by starting an activity. The tests call the
 * PayTool entry points directly with their own Recorder. screenAnswer waits for the adapter to
 * either start a screen or answer without one, then awaits the answer for the event. The pay test
 * looks at the started activity's "payment_params" bundle before it takes the answer. initAnswer
 * is overridden to read the recorded INIT_EVENT answer without waiting. resetSdk sets
 * VivoPaymentManager to give an unpaid answer.
 */
package com.tw.FenreVex.SdkVivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.bbkmobile.iqoo.payment.payment.VivoPaymentManager;
import com.tw.FenreVex.ChannelTest;
import com.tw.FenreVex.PayKey;
import com.tw.FenreVex.PayTool;
import com.tw.FenreVex.TestSupport;
import com.tw.FenreVex.TestSupport.Recorder;
import com.vivo.account.base.accounts.VivoAccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PayToolVivoTest extends ChannelTest {

	public PayToolVivoTest() {
		super(PayToolVivo.class);
	}

	@Override
	protected void resetSdk() {
		VivoPaymentManager.answerPaid(false);
	}

	/** Init answers at once. */
	@Override
	protected JSONObject initAnswer() {
		return game.last(PayTool.INIT_EVENT);
	}

	/** Waits for the screen the adapter starts, lets it run, and returns the answer to the event. */
	private static JSONObject screenAnswer(Recorder recorder, int event) throws Exception {
		// The wait ends on a started launch or on an answer already recorded. A call that answers
		// without a screen, such as an unknown good, therefore doesn't hang here.
		TestSupport.waitFor(() -> TestSupport.launchStarted() > 0 || recorder.has(event));
		return recorder.await(event);
	}

	private JSONObject payThroughScreen(String good, String order) throws Exception {
		Recorder recorder = new Recorder();
		// The good id and order serial go in as PayKey extras on an otherwise empty Intent.
		PayTool.sdkPay(activity, new Intent().putExtra(PayKey.GoodId, good).putExtra(PayKey.OrderSerial, order), recorder);
		return screenAnswer(recorder, PayTool.PAY_EVENT);
	}

	@Test
	public void initLoginPayLogoutThroughPayTool() throws Exception {
		Recorder recorder = new Recorder();
		PayTool.loginSdk(activity, recorder);
		JSONObject login = screenAnswer(recorder, PayTool.LOGIN_EVENT);
		assertEquals("01", login.getString("code"));
		assertTrue(login.getString("userName").startsWith("vivo"));
		assertTrue(login.getString("userId").matches("\\d+") && login.getString("sessionId").length() > 0);

		PayTool.sdkPay(activity, new Intent().putExtra(PayKey.GoodId, "1001").putExtra(PayKey.OrderSerial, "5001"), recorder);
		// The pay activity is peeked, not consumed, so screenAnswer can still let it run
		// afterwards.
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Bundle params = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getBundleExtra("payment_params");
		assertEquals("60钻石", params.getString("productName"));
		assertEquals(6.0, params.getDouble("price"), 0);
		// transNo is "V" followed by the order serial (5001 gives "V5001"), but the pay answer
		// reports the plain "5001".
		assertEquals("V5001", params.getString("transNo"));
		JSONObject pay = screenAnswer(recorder, PayTool.PAY_EVENT);
		// The unpaid default answers 02 on this channel, and the answer carries the logged-in
		// user's id.
		assertEquals("02", pay.getString("code"));
		assertEquals("5001", pay.getString("orderId"));
		assertEquals(login.getString("userId"), pay.getString("userId"));

		PayTool.logoutSdk(activity, recorder);
		// The answer is read with last rather than await, so logoutSdk must have answered by the
		// time it returns.
		assertEquals("01", recorder.last(PayTool.LOGOUT_EVENT).getString("code"));
		PayTool.logoutAccount(activity, recorder);
		assertEquals("02", recorder.last(PayTool.LOGOUT_ACCOUNT_EVENT).getString("code"));
	}

	@Test
	public void refusedLoginPaidUnknownGoodAndActivationCodes() throws Exception {
		Recorder recorder = new Recorder();
		PayTool.loginSdk(activity, recorder);
		// The login screen answers instead with an account that has no session.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		VivoAccountManager.getInstance(activity).accountLogin("vivo", "guest", "");
		assertEquals("04", recorder.await(PayTool.LOGIN_EVENT).getString("code"));

		VivoPaymentManager.answerPaid(true);
		assertEquals("01", payThroughScreen("1002", "5002").getString("code"));
		JSONObject unknown = payThroughScreen("9999", "5003");
		assertEquals("04", unknown.getString("code"));
		// A refused unknown good still reports its order id.
		assertEquals("5003", unknown.getString("orderId"));

		for (String[] code : new String[][] {{"WELCOME2026", "01"}, {"NOSUCHCODE", "02"}}) {
			assertEquals(code[1], activate(code[0]).getString("code"));
		}
	}
}
