/*
 * A stand-in for the game's server, for Phone and the tests. It is our own small server, written
 * from what Networking sends and what the screens read back; it keeps everything in memory.
 *
 * start() runs an HttpServer on 127.0.0.1 (a free port) that answers POSTs to /action.php, the
 * form fields being application=marimo, version=1, deviceID, action and the action's own fields.
 * It sets the system property marimo.server to the URL (Networking reads it) and returns it.
 * One server per JVM: marimo.server.running holds its URL, because Robolectric loads this class
 * again in each sandbox.
 *
 * Settings, system properties read at each request:
 *   marimo.server.balance   credits of a device the server has not seen yet (default 5000)
 *   marimo.server.disabled  device IDs, comma-separated, or "all": such a device gets the plain
 *                           text "Your account has been disabled" for every action
 *   marimo.server.data      folder of catalog.json, items/ and the promo image, read at the
 *                           first start (default stubs/server under the working directory or
 *                           one of its parents)
 *
 * Per device: balance, owned skus, and check-in (last day, count of days in a row).
 */
package com.valnovia.marimo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {
	static final String PROPERTY = "marimo.server";
	/**
	 * Set to the URL once a server runs. Robolectric loads this class again in each sandbox, so
	 * statics alone would not make the server one per JVM; this property does.
	 */
	static final String RUNNING = "marimo.server.running";
	static final String DISABLED_TEXT = "Your account has been disabled";
	static final int DEFAULT_BALANCE = 5000;
	static final Pattern FILE_STEM = Pattern.compile("[A-Za-z0-9_]+");
	static final Pattern PACK = Pattern.compile("iap\\.m\\.(\\d+)c");

	private static final Object LOCK = "com.valnovia.marimo.GameServer.start".intern();
	private static String url;

	private final File dataDir;
	private final Map<String, Item> catalog = new LinkedHashMap<String, Item>();
	private final String promoDate;
	private final String promoImage;
	private final String cureSku;
	private final int cureCost;
	private final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();

	private GameServer() throws IOException, JSONException {
		dataDir = findDataDir();
		JSONObject root = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "catalog.json").toPath()), StandardCharsets.UTF_8));
		JSONObject promo = root.getJSONObject("promo");
		promoDate = promo.getString("date");
		promoImage = promo.getString("image");
		JSONObject cure = root.getJSONObject("cure");
		cureSku = cure.getString("sku");
		cureCost = cure.getInt("cost");
		JSONArray items = root.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			Item item = new Item(items.getJSONObject(i));
			catalog.put(item.sku, item);
		}
	}

	/** Starts the server once per JVM; later calls return the same URL. */
	public static String start() {
		synchronized (LOCK) {
			if (url == null) {
				String running = System.getProperty(RUNNING);
				if (running != null) {
					url = running;
				} else {
					try {
						final GameServer game = new GameServer();
						HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
						http.createContext("/action.php", exchange -> game.handle(exchange));
						http.setExecutor(Executors.newCachedThreadPool(runnable -> {
							Thread thread = new Thread(runnable, "GameServer");
							thread.setDaemon(true);
							return thread;
						}));
						startDaemon(http);
						url = "http://127.0.0.1:" + http.getAddress().getPort() + "/action.php";
						System.setProperty(RUNNING, url);
					} catch (IOException | JSONException e) {
						throw new IllegalStateException("GameServer could not start: " + e, e);
					}
				}
			}
			System.setProperty(PROPERTY, url);
			return url;
		}
	}

	/**
	 * HttpServer's dispatcher thread takes the daemon flag of the thread that starts the server,
	 * so the server is started from a daemon thread: then nothing of it keeps the JVM alive.
	 */
	private static void startDaemon(final HttpServer http) throws IOException {
		final RuntimeException[] failure = new RuntimeException[1];
		Thread starter = new Thread(() -> {
			try {
				http.start();
			} catch (RuntimeException e) {
				failure[0] = e;
			}
		}, "GameServer start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("interrupted while starting", e);
		}
		if (failure[0] != null) throw failure[0];
	}

	private static File findDataDir() throws IOException {
		String set = System.getProperty("marimo.server.data");
		if (set != null) return new File(set);
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File candidate = new File(dir, "stubs/server");
			if (new File(candidate, "catalog.json").isFile()) return candidate;
		}
		throw new IOException("no stubs/server/catalog.json under " + System.getProperty("user.dir") + " or its parents; set marimo.server.data");
	}

	// ---------------------------------------------------------------- requests

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Reply reply = answer(readForm(exchange));
			reply.finish();
			send(exchange, 200, reply.contentType, reply.body);
		} catch (Exception e) {
			byte[] text = ("server error: " + e).getBytes(StandardCharsets.UTF_8);
			try {
				send(exchange, 500, "text/plain; charset=utf-8", text);
			} catch (IOException ignored) {
				// the client is gone
			}
		} finally {
			exchange.close();
		}
	}

	private Reply answer(Map<String, String> form) throws JSONException, IOException {
		String action = value(form, "action");
		String deviceID = value(form, "deviceID");
		if (isDisabled(deviceID)) return Reply.text(DISABLED_TEXT);
		if (action.isEmpty()) return fail("", "no action");
		if (deviceID.isEmpty()) return fail(action, "no deviceID");
		if (!"marimo".equals(value(form, "application"))) return fail(action, "unknown application");
		Device device = device(deviceID);

		switch (action) {
		case "clientPullCreditBalance":
			return pass(action).put("balance", device.balance());
		case "clientCheckIn":
			return checkIn(action, device);
		case "clientPullShopPromo":
			return pass(action).put("shopPromoDate", promoDate).put("shopPromoImage", promoImage);
		case "clientPullPNGfName":
			return promoImage(action, value(form, "fName"));
		case "clientPullCatagoryList":
			return categoryList(action, value(form, "catagoryType"), device);
		case "clientPullXML":
			return xml(action, value(form, "sku"));
		case "clientPullPNG":
		case "clientPullPNGshopThumb":
		case "clientPullPNGLampOn":
			return png(action, value(form, "sku"));
		case "clientBuyItem":
		case "clientBuySpecial":
			return buy(action, value(form, "sku"), device);
		case "clientBuyCure":
			return buyCure(action, value(form, "sku"), device);
		case "clientPushIAP":
			return pushIAP(action, value(form, "signedData"), device);
		case "clientPushCrossPromoSJ":
			return pass(action);
		default:
			return fail(action, "unknown action");
		}
	}

	private Reply checkIn(String action, Device device) throws JSONException {
		LocalDate today = LocalDate.now();
		synchronized (device) {
			boolean show;
			if (today.equals(device.lastCheckIn)) {
				show = false;
			} else {
				device.checkInCount = today.minusDays(1).equals(device.lastCheckIn) ? device.checkInCount + 1 : 1;
				device.lastCheckIn = today;
				show = true;
			}
			return pass(action).put("checkin_show", show ? "1" : "0").put("checkin_count", device.checkInCount);
		}
	}

	private Reply categoryList(String action, String type, Device device) throws JSONException {
		int category;
		try {
			category = Integer.parseInt(type);
		} catch (NumberFormatException e) {
			return fail(action, "unknown category");
		}
		JSONArray list = new JSONArray();
		for (Item item : catalog.values()) {
			if (item.category != category) continue;
			JSONObject entry = new JSONObject();
			entry.put("sku", item.sku);
			entry.put("version_index", item.versionIndex);
			entry.put("igo_size", item.igoSize);
			entry.put("layerType", item.layerType);
			entry.put("uequip", item.uequip);
			entry.put("owned", device.owns(item) ? "1" : "0");
			entry.put("cost", item.cost);
			entry.put("atb_end", item.atbEnd == null ? JSONObject.NULL : item.atbEnd);
			entry.put("name_en", item.nameEn);
			entry.put("name_ja", item.nameJa);
			entry.put("name_ko", item.nameKo);
			list.put(entry);
		}
		if (list.length() == 0) return fail(action, "unknown category");
		return pass(action).put("skuList", list);
	}

	private Reply xml(String action, String sku) throws JSONException, IOException {
		File file = itemFile(sku, ".xml");
		if (file == null) return fail(action, "no such item");
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The client saves xmlContents with the platform charset; character references keep the
		// names intact whatever that charset is.
		return pass(action).put("sku", sku).put("xmlContents", asciiXml(text));
	}

	private Reply png(String action, String sku) throws JSONException, IOException {
		File file = itemFile(sku, ".png");
		if (file == null) return fail(action, "no such image");
		return Reply.png(Files.readAllBytes(file.toPath()));
	}

	/** fName is the promo image name, with "_<lang>" and ".png" when the client adds them. */
	private Reply promoImage(String action, String fName) throws JSONException, IOException {
		Matcher m = Pattern.compile(Pattern.quote(promoImage) + "(_[A-Za-z]{2,3})?(\\.png)?").matcher(fName);
		File file = new File(dataDir, promoImage + ".png");
		if (!m.matches() || !file.isFile()) return fail(action, "no such image");
		return Reply.png(Files.readAllBytes(file.toPath()));
	}

	private Reply buy(String action, String sku, Device device) throws JSONException {
		Item item = catalog.get(sku);
		if (item == null) return fail(action, "unknown sku");
		synchronized (device) {
			if (device.owns(item)) return fail(action, "already owned");
			if (item.atbEnd != null && item.atbEnd <= System.currentTimeMillis() / 1000) return fail(action, "no longer available");
			if (device.balance < item.cost) return fail(action, "insufficient credits");
			device.balance -= item.cost;
			if (!item.consumable) device.owned.add(item.sku);
			return pass(action).put("status_info", "bought " + sku);
		}
	}

	private Reply buyCure(String action, String sku, Device device) throws JSONException {
		if (!cureSku.equals(sku)) return fail(action, "unknown sku");
		synchronized (device) {
			if (device.balance < cureCost) return fail(action, "insufficient credits");
			device.balance -= cureCost;
			return pass(action).put("status_info", "bought " + sku);
		}
	}

	/** signedData is a purchase's JSON; its productId "iap.m.<credits>c" names the pack. */
	private Reply pushIAP(String action, String signedData, Device device) throws JSONException {
		int credits;
		try {
			Matcher m = PACK.matcher(new JSONObject(signedData).getString("productId"));
			if (!m.matches()) return fail(action, "unknown product");
			credits = Integer.parseInt(m.group(1));
		} catch (JSONException | NumberFormatException e) {
			return fail(action, "unreadable signedData");
		}
		synchronized (device) {
			device.balance += credits;
		}
		return pass(action).put("status_info", "credited " + credits);
	}

	// ---------------------------------------------------------------- helpers

	private File itemFile(String sku, String extension) {
		if (!FILE_STEM.matcher(sku).matches()) return null;
		File file = new File(new File(dataDir, "items"), sku + extension);
		return file.isFile() ? file : null;
	}

	private Device device(String deviceID) {
		Device device = devices.get(deviceID);
		if (device == null) {
			devices.putIfAbsent(deviceID, new Device(startingBalance()));
			device = devices.get(deviceID);
		}
		return device;
	}

	private static int startingBalance() {
		try {
			return Integer.parseInt(System.getProperty("marimo.server.balance", Integer.toString(DEFAULT_BALANCE)).trim());
		} catch (NumberFormatException e) {
			return DEFAULT_BALANCE;
		}
	}

	private static boolean isDisabled(String deviceID) {
		String list = System.getProperty("marimo.server.disabled", "").trim();
		if (list.equalsIgnoreCase("all")) return true;
		for (String id : list.split(",")) {
			if (!id.trim().isEmpty() && id.trim().equalsIgnoreCase(deviceID)) return true;
		}
		return false;
	}

	private static String value(Map<String, String> form, String name) {
		String v = form.get(name);
		return v == null ? "" : v;
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Charset charset = StandardCharsets.UTF_8;
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null) {
			Matcher m = Pattern.compile("(?i)charset=\"?([^\";\\s]+)").matcher(type);
			if (m.find()) {
				try {
					charset = Charset.forName(m.group(1));
				} catch (RuntimeException e) {
					// keep UTF-8
				}
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1).split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String val = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(decode(name, charset), decode(val, charset));
		}
		return form;
	}

	private static String decode(String s, Charset charset) throws UnsupportedEncodingException {
		try {
			return URLDecoder.decode(s, charset.name());
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** Non-ASCII characters as XML character references. */
	private static String asciiXml(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); ) {
			int c = text.codePointAt(i);
			if (c < 0x80) out.append((char) c);
			else out.append("&#").append(c).append(';');
			i += Character.charCount(c);
		}
		return out.toString();
	}

	private static Reply pass(String action) throws JSONException {
		return new Reply(new JSONObject().put("status", "pass").put("action", "R" + action));
	}

	private static Reply fail(String action, String info) throws JSONException {
		return new Reply(new JSONObject().put("status", "fail").put("action", "R" + action).put("status_info", info));
	}

	/** A JSON reply being built, or a finished body. */
	private static final class Reply {
		final JSONObject json;
		String contentType = "application/json; charset=utf-8";
		byte[] body;

		Reply(JSONObject json) {
			this.json = json;
		}

		Reply put(String name, Object value) throws JSONException {
			json.put(name, value);
			return this;
		}

		static Reply text(String text) {
			Reply reply = new Reply(null);
			reply.contentType = "text/plain; charset=utf-8";
			reply.body = text.getBytes(StandardCharsets.UTF_8);
			return reply;
		}

		static Reply png(byte[] bytes) {
			Reply reply = new Reply(null);
			reply.contentType = "image/png";
			reply.body = bytes;
			return reply;
		}

		/** JSON body with non-ASCII escaped as \\uXXXX: the client reads it in its platform charset. */
		void finish() {
			if (body != null) return;
			String text = json.toString();
			StringBuilder out = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c < 0x80) out.append(c);
				else out.append(String.format(java.util.Locale.ROOT, "\\u%04x", (int) c));
			}
			body = out.toString().getBytes(StandardCharsets.US_ASCII);
		}
	}

	private static final class Item {
		final String sku, uequip, nameEn, nameJa, nameKo;
		final int category, layerType, igoSize, cost, versionIndex;
		final Long atbEnd;
		final boolean isDefault, consumable;

		Item(JSONObject o) throws JSONException {
			sku = o.getString("sku");
			category = o.getInt("category");
			layerType = o.getInt("layerType");
			igoSize = o.getInt("igo_size");
			cost = o.getInt("cost");
			uequip = o.optString("uequip", "0");
			versionIndex = o.optInt("version_index", 1);
			atbEnd = o.isNull("atb_end") ? null : Long.valueOf(o.getLong("atb_end"));
			isDefault = o.optBoolean("default", false);
			consumable = o.optBoolean("consumable", false);
			nameEn = o.getString("name_en");
			nameJa = o.optString("name_ja", nameEn);
			nameKo = o.optString("name_ko", nameEn);
		}
	}

	private static final class Device {
		int balance;
		final Set<String> owned = new LinkedHashSet<String>();
		LocalDate lastCheckIn;
		int checkInCount;

		Device(int balance) {
			this.balance = balance;
		}

		synchronized int balance() {
			return balance;
		}

		synchronized boolean owns(Item item) {
			return item.isDefault || owned.contains(item.sku);
		}
	}
}
