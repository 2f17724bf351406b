package platformstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game platform's server: a small HTTP server on 127.0.0.1 that keeps its state
 * in memory and computes every answer from the requests it was sent, one handler per action the
 * SDK sends. It serves the ad and helper pictures kept beside this file. Tests read its state
 * through the public fields.
 */
public class PlatformServer {

	public static class User {
		public final String id;
		public final String name;
		final String password;
		final String token = UUID.randomUUID().toString();
		public String fbId;
		/** The servers the user chose, in order, without repeats. */
		public final Set<Integer> servers = new LinkedHashSet<Integer>();

		User(String id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
		}
	}

	public static class Order {
		public final String uid;
		public final int productId;
		public final int paymentId;
		public final double amount;
		public double paid = 0;

		Order(String uid, int productId, int paymentId, double amount) {
			this.uid = uid;
			this.productId = productId;
			this.paymentId = paymentId;
			this.amount = amount;
		}

		public boolean isPaid() {
			return paid >= amount;
		}
	}

	/** The catalog: each method (id, name, currency, type) sells the products at its prices. */
	private static final Object[][] METHODS = { { 1, "Card", "KRW", "card" }, { 2, "ONE store", "KRW", "onestore" },
			{ 3, "Amazon", "USD", "amazon" }, { 4, "Google Play", "USD", "google" } };
	private static final String[] PRODUCTS = { "60 gems", "300 gems", "980 gems" };
	private static final double[] PRICES_KRW = { 1000, 5000, 10000 };

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final List<Map<String, String>> players = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> levelTenReports = new ArrayList<Map<String, String>>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** Card serial numbers that have not been used, with their values. */
	public final Map<String, Double> cards = new HashMap<String, Double>();
	private final Set<String> usedCards = new HashSet<String>();
	private int orderCount = 0;

	private final HttpServer server;
	private final String base;

	public PlatformServer(int port) throws IOException {
		base = "http://127.0.0.1:" + port + "/";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body;
				if (path.endsWith(".png")) {
					body = Files.readAllBytes(Paths.get("stubs/platformstub" + path));
				} else {
					Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
					Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
					q.putAll(parse(scanner.hasNext() ? scanner.next() : ""));
					body = answer(q).getBytes("UTF-8");
				}
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return q;
	}

	private synchronized String answer(Map<String, String> q) {
		try {
			String action = String.valueOf(q.get("action"));
			String[] needs = action.equals("startup") || action.equals("web_purchase") ? new String[] { "game_id" }
					: action.equals("register") || action.equals("login") ? new String[] { "username", "password" }
					: action.startsWith("complete_") ? new String[] { "order_sn" }
					: action.equals("fb_login") ? new String[] { "fb_id" } : new String[0];
			for (String need : needs) {
				if (q.get(need) == null || q.get(need).isEmpty()) {
					return error("missing " + need);
				}
			}
			switch (action) {
				case "startup":
					return startup(q);
				case "register":
					return register(q);
				case "login":
					return login(q);
				case "fb_login":
					return fbLogin(q);
				case "web_purchase":
					return "<html><body>" + q.get("uid") + " buys with tokens " + q.get("token") + "</body></html>";
			}
			if (action.startsWith("complete_")) {
				return complete(q.get("order_sn"));
			}
			User user = users.get(q.get("uid"));
			if (user == null) {
				return error("unknown user");
			}
			switch (action) {
				case "create_player":
					return record(q, players);
				case "level_ten":
					return record(q, levelTenReports);
				case "select_server":
					user.servers.add(Integer.parseInt(q.get("server_id")));
					return ok().toString();
				case "played_servers":
					return ok().put("servers", new JSONArray(user.servers)).toString();
				case "payment_list":
					return paymentList(user, q);
				case "create_order":
					return createOrder(user, q);
				case "bind_fb":
					return bindFb(user, q.get("fb_id"));
				case "is_bind_fb":
					return ok().put("is_bind", user.fbId != null).toString();
				case "unbind_friends":
					return unbindFriends(new JSONArray(q.get("friends")));
			}
			return error("unknown action " + action);
		} catch (JSONException | RuntimeException e) {
			return error("bad request: " + e);
		}
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("error_code", 0);
	}

	private static String error(String msg) {
		return "{\"error_code\":1,\"msg\":" + JSONObject.quote(msg) + "}";
	}

	private String startup(Map<String, String> q) throws JSONException {
		JSONObject functions = new JSONObject().put("FAQ", base + "faq").put("Service", base + "service");
		return ok().put("ad_pic", base + "ad.png").put("ad_link", base + "ad?game_id=" + q.get("game_id"))
				.put("functions", functions).put("helper_picture", base + "helper.png")
				.put("helper_picture_version", 1).toString();
	}

	private String loggedIn(User user) throws JSONException {
		return ok().put("user_id", user.id).put("user_name", user.name).put("token", user.token)
				.put("msg", "welcome " + user.name).toString();
	}

	private String register(Map<String, String> q) throws JSONException {
		for (User user : users.values()) {
			if (user.name.equals(q.get("username"))) {
				return error("account taken");
			}
		}
		User user = new User("u" + (users.size() + 1), q.get("username"), q.get("password"));
		users.put(user.id, user);
		return loggedIn(user);
	}

	private String login(Map<String, String> q) throws JSONException {
		for (User user : users.values()) {
			if (user.name.equals(q.get("username")) && q.get("password").equals(user.password)) {
				return loggedIn(user);
			}
		}
		return error("wrong account or password");
	}

	private String fbLogin(Map<String, String> q) throws JSONException {
		for (User user : users.values()) {
			if (q.get("fb_id").equals(user.fbId)) {
				return loggedIn(user);
			}
		}
		User user = new User("u" + (users.size() + 1), String.valueOf(q.get("fb_name")), null);
		user.fbId = q.get("fb_id");
		users.put(user.id, user);
		return loggedIn(user);
	}

	private String record(Map<String, String> q, List<Map<String, String>> reports) throws JSONException {
		if (q.get("server_id") == null || q.get("player_id") == null) {
			return error("missing server_id or player_id");
		}
		reports.add(q);
		return ok().toString();
	}

	/**
	 * Every method with the whole catalog; the first-purchase double is on for the products the
	 * user has not paid for yet.
	 */
	private String paymentList(User user, Map<String, String> q) throws JSONException {
		JSONArray methods = new JSONArray();
		for (Object[] method : METHODS) {
			JSONArray goods = new JSONArray();
			for (int i = 0; i < PRODUCTS.length; i++) {
				goods.put(new JSONObject().put("product_id", i + 1).put("payment_id", method[0]).put("name", PRODUCTS[i])
						.put("pay_amount", method[2].equals("KRW") ? PRICES_KRW[i] : PRICES_KRW[i] / 1000)
						.put("extra", "gems_" + (i + 1)));
			}
			methods.put(new JSONObject().put("payment_id", method[0]).put("method_name", method[1])
					.put("currency_name", method[2]).put("type", method[3]).put("tips", method[1] + " tips").put("goods", goods));
		}
		JSONArray firstDouble = new JSONArray();
		for (int i = 1; i <= PRODUCTS.length; i++) {
			boolean paid = false;
			for (Order order : orders.values()) {
				paid |= order.uid.equals(user.id) && order.productId == i && order.isPaid();
			}
			if (!paid) {
				firstDouble.put(i);
			}
		}
		return ok().put("methods", methods).put("first_double_on", true).put("first_double", firstDouble)
				.put("onestore_appid", "OA" + q.get("game_id")).toString();
	}

	/**
	 * Keeps the order. A card (payment 1) pays its value toward the user's open card order for
	 * the product: initial_res 0 paid in full, 1 with the amount paid so far, 2 a used card, 3 an
	 * unknown one.
	 */
	private String createOrder(User user, Map<String, String> q) throws JSONException {
		int productId = Integer.parseInt(q.get("product_id"));
		int paymentId = Integer.parseInt(q.get("payment_id"));
		String sn = null;
		for (Map.Entry<String, Order> entry : orders.entrySet()) {
			Order open = entry.getValue();
			if (paymentId == 1 && open.paymentId == 1 && open.uid.equals(user.id) && open.productId == productId && !open.isPaid()) {
				sn = entry.getKey();
			}
		}
		if (sn == null) {
			sn = "order_" + ++orderCount;
			orders.put(sn, new Order(user.id, productId, paymentId, Double.parseDouble(q.get("pay_amount"))));
		}
		JSONObject answer = ok().put("order_sn", sn);
		if (paymentId == 1) {
			Order order = orders.get(sn);
			String serial = new JSONObject(q.get("pay_method_data")).optString("serial_number");
			Double value = cards.remove(serial);
			JSONObject initial = new JSONObject().put("error_code", usedCards.contains(serial) ? 2 : 3);
			if (value != null) {
				usedCards.add(serial);
				order.paid += value;
				initial.put("error_code", order.isPaid() ? 0 : 1).put("pay_amount", order.paid);
			}
			answer.put("initial_res", initial);
		}
		return answer.toString();
	}

	/** A store's completion: error_code 0 once for a known unpaid order, which is then paid. */
	private String complete(String sn) throws JSONException {
		Order order = orders.get(sn);
		if (order == null || order.isPaid()) {
			return error(order == null ? "unknown order" : "order already completed");
		}
		order.paid = order.amount;
		return ok().toString();
	}

	private String bindFb(User user, String fbId) throws JSONException {
		for (User other : users.values()) {
			if (other != user && fbId.equals(other.fbId)) {
				return error("facebook user bound to another user");
			}
		}
		user.fbId = fbId;
		return ok().toString();
	}

	private String unbindFriends(JSONArray friends) throws JSONException {
		JSONArray unbound = new JSONArray();
		for (int i = 0; i < friends.length(); i++) {
			boolean bound = false;
			for (User user : users.values()) {
				bound |= friends.getJSONObject(i).getString("id").equals(user.fbId);
			}
			if (!bound) {
				unbound.put(friends.getJSONObject(i));
			}
		}
		return ok().put("friends", unbound).toString();
	}
}
