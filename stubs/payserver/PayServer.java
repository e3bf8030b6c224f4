// Stand-in for the game's own pay server (the backend at the addresses in
// assets/onlinePayUrl.xml): a small HTTP server on 127.0.0.1 that speaks the app's protocol
// (request and reply bodies encrypted with EncryptionTools) and answers from the data files
// beside it: goods.json (GetOrderMsg), codes.json (ActivateCode, for the app that app.json
// names) and version.json (GetDownUrl).
// SendLoginInfo answers a user id and session check id derived from the request and refuses a
// request without a session; SdkQueryPayInfo answers unpaid unless a test marked the order paid.
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tw.FenreVex.tools.EncryptionTools;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PayServer implements HttpHandler {

	public static final File DATA = new File("stubs/payserver");
	public static final File URLS = new File("src/main/assets/onlinePayUrl.xml");

	private final HttpServer server;
	private final File versionFile;
	private final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());

	/** Starts on the port that onlinePayUrl.xml names, answering version checks from versionFile. */
	public static PayServer start(File versionFile) throws Exception {
		Matcher port = Pattern.compile("127\\.0\\.0\\.1:(\\d+)").matcher(read(URLS));
		port.find();
		return new PayServer(Integer.parseInt(port.group(1)), versionFile);
	}

	public static PayServer start() throws Exception {
		return start(new File(DATA, "version.json"));
	}

	private PayServer(int port, File versionFile) throws Exception {
		this.versionFile = versionFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		System.out.println("Pay server on 127.0.0.1:" + port);
	}

	public void stop() {
		server.stop(0);
	}

	/** For tests: SdkQueryPayInfo answers this order paid. */
	public void setPaid(String orderId) {
		paidOrders.add(orderId);
	}

	public void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String endpoint = path.substring(path.lastIndexOf('/') + 1);
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject request = new JSONObject(EncryptionTools.decrypt(body.trim()));
			JSONObject reply = answer(endpoint, request);
			System.out.println("Pay server " + endpoint + " " + request + " -> " + reply);
			byte[] out = (reply == null ? "" : EncryptionTools.encrypt(reply.toString()))
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private JSONObject answer(String endpoint, JSONObject request) throws Exception {
		if (endpoint.equals("SendLoginInfo")) {
			return login(request);
		} else if (endpoint.equals("GetOrderMsg")) {
			return order(request);
		} else if (endpoint.equals("ActivateCode")) {
			return activate(request);
		} else if (endpoint.equals("GetDownUrl")) {
			return new JSONObject(read(versionFile));
		} else if (endpoint.equals("SdkQueryPayInfo")) {
			return new JSONObject().put("resultCode", "0000")
					.put("payResult", paidOrders.contains(request.optString("orderid")) ? "01" : "02");
		}
		return null;
	}

	private JSONObject login(JSONObject request) throws Exception {
		String session = request.optString("sessionId");
		if (session.length() == 0) {
			return new JSONObject().put("resultCode", "0001").put("resultContent", "no session");
		}
		String uid = request.optString("uid");
		String account = request.optString("channelId") + "/" + (uid.length() > 0 ? uid : session);
		String userId = String.valueOf(Math.abs(account.hashCode()));
		String name = "player" + userId;
		return new JSONObject().put("resultCode", "0000").put("userId", userId).put("userName", name)
				.put("sessionCheckId", Integer.toHexString((userId + "|" + session).hashCode()))
				.put("resultContent", new JSONObject().put("id", uid.length() > 0 ? uid : userId)
						.put("name", name).toString());
	}

	private JSONObject order(JSONObject request) throws Exception {
		JSONObject goods = new JSONObject(read(new File(DATA, "goods.json")));
		JSONObject good = goods.optJSONObject(request.optString("goodId"));
		if (good == null) {
			return new JSONObject().put("resultCode", "0002").put("result", "");
		}
		String orderCode = request.optString("orderCode");
		good.put("orderDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		good.put("vivoOrder", "V" + orderCode);
		good.put("vivoSignature", Integer.toHexString((orderCode + good.getString("goodMoney")).hashCode()));
		return new JSONObject().put("resultCode", "0000").put("result", good.toString());
	}

	private JSONObject activate(JSONObject request) throws Exception {
		JSONObject codes = new JSONObject(read(new File(DATA, "codes.json")));
		String code = request.optString("activity_code");
		String app = new JSONObject(read(new File(DATA, "app.json"))).getString("appId");
		if (!app.equals(request.optString("appId")) || !codes.has(code)) {
			return new JSONObject().put("resultCode", "0051").put("resultContent", "unknown code");
		}
		return new JSONObject().put("resultCode", "0000").put("resultContent", codes.getJSONArray(code).toString());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
