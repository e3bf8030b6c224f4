package com.tw.FenreVex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.tw.FenreVex.TestSupport.Recorder;
import com.tw.FenreVex.bean.TWPaySettings;
import com.tw.FenreVex.tools.EncryptionTools;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

/**
 * What every channel's test shares: the pay server for the test class, the channel's adapter put
 * in place and inited on a fresh host screen before each test, and the PayTool calls a game makes.
 * A call answers to the recorder given, or to a fresh one where none is given.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChannelTest {

	/** The game's pay server (stand-in), on the port onlinePayUrl.xml names. */
	protected static PayServer server;

	/**
	 * The adapter class whose name is passed to TestSupport.useChannel before each test.
	 */
	private final Class<? extends PayInterFace> adapter;
	/**
	 * False leaves init to the test itself, for tests that check what init answers or what happens
	 * before it.
	 */
	private final boolean initFirst;
	/** The host screen the channel is called from. */
	protected Activity activity;
	/** The callback the channel was inited with. */
	protected Recorder game;

	/** Tests the adapter class; with initFirst false its tests init for themselves (init()), else each starts inited. */
	protected ChannelTest(Class<? extends PayInterFace> adapter, boolean initFirst) {
		this.adapter = adapter;
		this.initFirst = initFirst;
	}

	protected ChannelTest(Class<? extends PayInterFace> adapter) {
		this(adapter, true);
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = PayServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Puts the channel's SDK stand-in back to its starting state. */
	protected abstract void resetSdk() throws Exception;

	@Before
	public void setUpChannel() throws Exception {
		// The channel is chosen before the SDK is reset and the host screen is built, so both see
		// this test's adapter.
		TestSupport.useChannel(adapter.getName());
		resetSdk();
		// A plain Activity is built anew for each test, so screen() returns only screens started
		// in this test.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		game = new Recorder();
		if (initFirst) {
			init();
		}
	}

	/** Inits the channel as the game does (app id 10001), answering to game: it answers "01" for channel 1. */
	protected void init() throws Exception {
		TWPaySettings settings = new TWPaySettings();
		settings.setAppId("10001");
		settings.setAppKey("princesskey");
		PayTool.initSdk(activity, settings, true, game);
		JSONObject init = initAnswer();
		assertEquals("01", init.getString("code"));
		assertEquals("1", init.getString("channelId"));
	}

	/** The answer to init: waited for (a channel whose init answers at once reads it at once). */
	protected JSONObject initAnswer() throws Exception {
		return game.await(PayTool.INIT_EVENT);
	}

	/** Makes the PayTool call that answers the event, answering to the recorder, and waits for that answer. */
	protected JSONObject call(int event, Intent intent, Recorder to) throws Exception {
		// Init and pause have no case here, because they are made through initSdk and pauseGame.
		// Passing their events throws.
		switch (event) {
		case PayTool.LOGIN_EVENT:
			PayTool.loginSdk(activity, to);
			break;
		case PayTool.PAY_EVENT:
			PayTool.sdkPay(activity, intent, to);
			break;
		case PayTool.LOGOUT_EVENT:
			PayTool.logoutSdk(activity, to);
			break;
		case PayTool.SEND_USERMSG_EVENT:
			PayTool.sendUserMsg(activity, intent, to);
			break;
		case PayTool.SHOW_USERCENTER_EVENT:
			PayTool.showUserCenter(activity, to);
			break;
		case PayTool.SHOW_BBS_EVENT:
			PayTool.showBbs(activity, to);
			break;
		case PayTool.SHOW_SUSPEND_EVENT:
			PayTool.showSuspend(activity, to);
			break;
		case PayTool.ACTIVATE_EVENT:
			PayTool.activateCode(activity, intent, to);
			break;
		case PayTool.LOGOUT_ACCOUNT_EVENT:
			PayTool.logoutAccount(activity, to);
			break;
		default:
			throw new IllegalArgumentException("no PayTool call answers event " + event);
		}
		// Waits on the same recorder the call answered to. Handing in a recorder that already
		// holds an answer to this event can end the wait early.
		return to.await(event);
	}

	/** The call for the event, with an empty intent, answering to a fresh recorder. */
	protected JSONObject call(int event) throws Exception {
		// Each answer goes to a new Recorder, so no earlier answer can satisfy the wait.
		return call(event, new Intent(), new Recorder());
	}

	protected JSONObject login() throws Exception {
		return call(PayTool.LOGIN_EVENT);
	}

	protected JSONObject login(Recorder to) throws Exception {
		return call(PayTool.LOGIN_EVENT, new Intent(), to);
	}

	/** Pays for the good under the game's order serial. */
	protected JSONObject pay(String good, String order) throws Exception {
		return pay(good, order, new Recorder());
	}

	protected JSONObject pay(String good, String order, Recorder to) throws Exception {
		return call(PayTool.PAY_EVENT, new Intent().putExtra(PayKey.GoodId, good).putExtra(PayKey.OrderSerial, order), to);
	}

	protected JSONObject logout() throws Exception {
		return call(PayTool.LOGOUT_EVENT);
	}

	protected JSONObject logout(Recorder to) throws Exception {
		return call(PayTool.LOGOUT_EVENT, new Intent(), to);
	}

	protected JSONObject logoutAccount() throws Exception {
		return call(PayTool.LOGOUT_ACCOUNT_EVENT);
	}

	protected JSONObject logoutAccount(Recorder to) throws Exception {
		return call(PayTool.LOGOUT_ACCOUNT_EVENT, new Intent(), to);
	}

	protected JSONObject activate(String code) throws Exception {
		return activate(code, new Recorder());
	}

	protected JSONObject activate(String code, Recorder to) throws Exception {
		return call(PayTool.ACTIVATE_EVENT, new Intent().putExtra(PayKey.ActivityCode, code), to);
	}

	/** Activates the code for role role1 in activity 1. */
	protected JSONObject activateForRole(String code, Recorder to) throws Exception {
		Intent intent = new Intent().putExtra(PayKey.GameRoleId, "role1").putExtra(PayKey.ActivityId, "1");
		return call(PayTool.ACTIVATE_EVENT, intent.putExtra(PayKey.ActivityCode, code), to);
	}

	/** The next screen the host was asked to start (null: none). */
	protected Intent screen() {
		// Robolectric removes the intent it returns, so repeated calls step through the started
		// screens in order.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Takes the device off the network. */
	protected void dropNetwork() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the call with the pay server stopped, so that nothing answers on its port; then starts it again. */
	protected static <T> T withoutPayServer(Callable<T> call) throws Exception {
		// The server is restarted in finally even when the call throws. The field is reassigned,
		// so stopServer stops the new instance.
		server.stop();
		try {
			return call.call();
		} finally {
			server = PayServer.start();
		}
	}

	/** Runs the call while a server that refuses every login ("0001") holds the pay server's port. */
	protected static <T> T withRefusingServer(Callable<T> call) throws Exception {
		// Encrypted with EncryptionTools, as the pay server's answers are.
		return withServerAnswering(EncryptionTools.encrypt("{\"resultCode\":\"0001\"}"), call);
	}

	/** Runs the call while a server that answers every request with the reply, as it stands, holds the pay server's port. */
	protected static <T> T withServerAnswering(String reply, Callable<T> call) throws Exception {
		return withoutPayServer(() -> {
			Matcher port = Pattern.compile("127\\.0\\.0\\.1:(\\d+)")
					.matcher(new String(Files.readAllBytes(PayServer.URLS.toPath()), StandardCharsets.UTF_8));
			port.find();
			byte[] refusal = reply.getBytes("UTF-8");
			// A backlog of 0 lets the JDK HttpServer use the system default.
			HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port.group(1))), 0);
			refusing.createContext("/", exchange -> {
				// The Content-Length is the reply's UTF-8 byte count, not its character count.
				exchange.sendResponseHeaders(200, refusal.length);
				exchange.getResponseBody().write(refusal);
				exchange.close();
			});
			refusing.start();
			try {
				return call.call();
			} finally {
				// Stopped with no delay inside the outer call, so the port is free before
				// withoutPayServer starts the pay server on it again.
				refusing.stop(0);
			}
		});
	}
}
