package com.renlalia.princess;

import com.tw.FenreVex.TestSupport;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import payserver.PayServer;

/**
 * The start (not a test; the default test run leaves it out): starts the pay server stand-in,
 * launches UnityActivity and plays the game's calls as its scripts would (and Android's part for
 * the screens a channel starts: TestSupport.launchStarted). Inputs:
 * -DappId, -DappKey, -DweChatAppId (defaults: stubs/payserver/app.json) and -Dgood (default:
 * the first good in stubs/payserver/goods.json).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	/**
	 * Runs as a test only so Robolectric can host it. Inputs come from system properties, falling
	 * back to the files under PayServer.DATA.
	 */
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		JSONObject app = new JSONObject(read("app.json"));
		// keys().next() throws when goods.json has no goods.
		String good = System.getProperty("good", new JSONObject(read("goods.json")).keys().next());
		PayServer server = PayServer.start();
		// The finally stops the server even when a step throws.
		try {
			UnityActivity activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
			activity.CallTWInit(System.getProperty("appId", app.getString("appId")),
					System.getProperty("appKey", app.getString("appKey")),
					System.getProperty("weChatAppId", app.getString("weChatAppId")));
			// await never fails the run. A missing response is printed, and the next step still
			// runs.
			await("response_login");
			JSONObject user = login();
			// With no login response, login() is empty and optString passes "" for both ids.
			activity.CallTalkWebSendUserInfo(user.optString("userId"), user.optString("userName"), "0");
			activity.CallTWPurchseItem(good);
			await("response_purchase");
			activity.CallTWLogout();
			await("response_logout_aos");
		} finally {
			server.stop();
		}
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(PayServer.DATA, name).toPath()), "UTF-8");
	}

	/** What the game got in response_login (empty if nothing). */
	private static JSONObject login() throws Exception {
		String prefix = "KakaoManager.response_login(";
		for (String line : UnityPlayer.messages) {
			if (line.startsWith(prefix)) {
				// Drops the prefix and the last character, so the line must end with ")". Only the
				// first matching line is used.
				return new JSONObject(line.substring(prefix.length(), line.length() - 1));
			}
		}
		return new JSONObject();
	}

	private static void await(final String method) {
		try {
			TestSupport.waitFor(() -> TestSupport.launchStarted() >= 0
					&& UnityPlayer.messages.toString().contains("KakaoManager." + method + "("));
		} catch (Throwable e) {
			System.out.println("The game got no " + method + " in time");
		}
	}
}
