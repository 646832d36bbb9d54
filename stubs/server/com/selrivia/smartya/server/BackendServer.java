package com.selrivia.smartya.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stands in for the app's backend server: the JSON calls under sy/client/*.do, the web pages and
 * images under resource/, uploaded avatars and the weather call. State lives in memory and is
 * seeded from seed.json beside this file on every start; the DES key and host come from the
 * app's res/xml/system_config.xml (smartya_server).
 */
public class BackendServer {
	private final File root;
	final File dir;
	private HttpServer http;
	private ExecutorService pool;
	private String desKey;
	private String host;
	private int port;
	JSONObject seed;
	Accounts accounts;
	Info info;
	Bills bills;
	Services services;

	public BackendServer() {
		this(new File(System.getProperty("user.dir")));
	}

	/** root is the project folder that holds src/main/res and stubs/server. */
	public BackendServer(File root) {
		this.root = root;
		this.dir = new File(root, "stubs/server/com/selrivia/smartya/server");
	}

	/** Starts on the port that the smartya_server url names. */
	public void start() throws Exception {
		readConfig();
		start(URI.create(configUrl).getPort());
	}

	public synchronized void start(int port) throws Exception {
		readConfig();
		seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
		accounts = new Accounts(this);
		services = new Services(this);
		info = new Info(this);
		bills = new Bills(this);
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/", this::handle);
		pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.start();
		this.port = http.getAddress().getPort();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	public int getPort() {
		return port;
	}

	/** The verification code last sent to phone by userCode.do (stands in for the SMS), or null. */
	public synchronized String lastCode(String phone) {
		return accounts.lastCode(phone);
	}

	/**
	 * Marks an order (createOrder's orderId or kkl.do's outOrderId) paid: the account's arrears
	 * fall, coupons are spent, vouchers are issued and the bill appears. False when the order is
	 * unknown or not waiting for payment.
	 */
	public synchronized boolean markPaid(String orderId) throws Exception {
		return bills.markPaid(orderId);
	}

	/** Ends the live session of phone's user, so the next call answers 206. */
	public synchronized void expireSession(String phone) {
		accounts.expire(phone);
	}

	/** E(x) as the app makes it: DES with the config key, then hex; plain when the key is empty. */
	public String encode(String plain) throws Exception {
		if (desKey.isEmpty()) {
			return plain;
		}
		byte[] out = des(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : out) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/** Reverses E(x); a value that is not DES-hex under the key is taken as plain text. */
	String decode(String v) {
		if (v == null || desKey.isEmpty() || !v.matches("([0-9a-fA-F]{16})+")) {
			return v == null ? "" : v;
		}
		try {
			byte[] in = new byte[v.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(v.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(des(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return v;
		}
	}

	private Cipher des(int mode) throws Exception {
		byte[] key = Arrays.copyOf(desKey.getBytes(StandardCharsets.UTF_8), Math.max(8, desKey.length()));
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return c;
	}

	private String configUrl;

	private void readConfig() throws Exception {
		File f = new File(root, "src/main/res/xml/system_config.xml");
		Element server = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
				.getElementsByTagName("smartya_server").item(0);
		configUrl = value(server, "url");
		desKey = value(server, "key");
		host = URI.create(configUrl).getHost();
	}

	private static String value(Element parent, String tag) {
		NodeList l = parent.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : ((Element) l.item(0)).getAttribute("value");
	}

	/** Absolute URL of a path on this server, e.g. "resource/qa/qa.html". */
	String url(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : "http://" + host + ":" + port + "/" + path;
	}

	// ---------------------------------------------------------------- HTTP

	static class Req {
		String name;
		JSONObject body;
		byte[] raw;
		String contentType;
		String uid;   // set only when u_id/u_s name a live session
		Map<String, String> query = new HashMap<>();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// the raw target, as "//resource/..." would read as a host in URI.getPath()
			String[] target = ex.getRequestURI().toString().split("\\?", 2);
			String path = URLDecoder.decode(target[0], "UTF-8").replaceAll("/+", "/");
			Req r = new Req();
			r.raw = ex.getRequestBody().readAllBytes();
			r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			for (String kv : target.length < 2 ? new String[0] : target[1].split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					r.query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
			synchronized (this) {
				if (path.startsWith("/sy/client/")) {
					r.name = path.substring("/sy/client/".length());
					String text = new String(r.raw, StandardCharsets.UTF_8).trim();
					r.body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
					r.uid = accounts.live(decode(ex.getRequestHeaders().getFirst("u_id")), ex.getRequestHeaders().getFirst("u_s"));
					JSONObject answer = call(r);
					if (answer != null) {
						send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
						return;
					}
				} else if (path.startsWith("/resource/")) {
					r.name = path.substring("/resource/".length());
					Object page = resource(r);
					if (page != null) {
						String type = r.name.endsWith(".png") ? "image/png" : r.name.endsWith(".jpg") ? "image/jpeg" : "text/html;charset=UTF-8";
						send(ex, 200, type, page instanceof byte[] ? (byte[]) page : page.toString().getBytes(StandardCharsets.UTF_8));
						return;
					}
				}
			}
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Calls that need no session: everything before login, the weather and the pay notice. */
	private static final List<String> OPEN = Arrays.asList("userCode.do", "userRegister.do", "userLogin.do",
			"forgetPassword.do", "weather.do", "payNotify.do");

	private JSONObject call(Req r) throws Exception {
		if (!OPEN.contains(r.name) && r.uid == null) {
			return code("206");
		}
		switch (r.name) {
		case "userCode.do": return accounts.userCode(r);
		case "userRegister.do": return accounts.register(r);
		case "userLogin.do": return accounts.login(r);
		case "forgetPassword.do": return accounts.forgetPassword(r);
		case "resetPassword.do": return accounts.resetPassword(r);
		case "updateUserInfo.do": return accounts.updateInfo(r);
		case "updateUserAvatar.do": return accounts.updateAvatar(r);
		case "getUser.do": return accounts.getUser(r);
		case "getRecommends.do": return info.recommends(r);
		case "getNews.do": return info.news(r);
		case "getNewsInfo.do": return info.newsInfo(r);
		case "getPush.do": return info.push(r);
		case "getNotice.do": return info.notices(r);
		case "getNoticeInfo.do": return info.noticeInfo(r);
		case "getClientProperty.do": return info.clientProperty(r);
		case "getLottery.do": return info.lottery(r);
		case "weather.do": return info.weather(r);
		case "getMayorMailboxList.do": return info.mailbox(r);
		case "addQuiz.do": return info.addQuiz(r);
		case "getSelfhelp.do": return info.selfhelp(r);
		case "water.do": return bills.utility("water", r);
		case "moblie/electricity.do": return bills.utility("electricity", r);
		case "sarft.do": return bills.utility("sarft", r);
		case "client/gas.do": return bills.utility("gas", r);
		case "movie.do": return bills.movie(r);
		case "kkl.do": return bills.kkl(r);
		case "payNotify.do": return bills.payNotify(r);
		case "getMyBills.do": return bills.myBills(r);
		case "coupon.do": return services.coupon(r);
		case "accumulationfund.do":
		case "medicalinsurance.do":
		case "endowmentinsurance.do": return services.insurance(r.name.replace(".do", ""), r);
		default: return null;
		}
	}

	/** Pages and files under resource/: static pages beside this file, generated images, avatars, the lottery and ad pages. */
	private Object resource(Req r) throws Exception {
		if (r.name.startsWith("avatar/")) {
			return accounts.avatar(r.name.substring(7));
		}
		if (r.name.equals("lottery/lottery.html")) {
			return info.lotteryPage(r.query);
		}
		if (r.name.startsWith("ad/")) {
			return info.adPage(r.name.substring(3).replace(".html", ""));
		}
		if (r.name.startsWith("images/")) {
			String spec = seed.getJSONObject("images").optString(r.name.substring(7), null);
			return spec == null ? null : image(spec);
		}
		File f = new File(dir, "resource/" + r.name);
		return r.name.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
	}

	/** A solid PNG from "RRGGBB WxH". */
	private static byte[] image(String spec) throws IOException {
		String[] p = spec.split("[ x]");
		BufferedImage img = new BufferedImage(Integer.parseInt(p[1]), Integer.parseInt(p[2]), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, Integer.parseInt(p[0], 16));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- shared helpers

	static JSONObject code(String code) throws Exception {
		return new JSONObject().put("code", code);
	}

	static JSONObject ok(Object data) throws Exception {
		return code("200").put("data", data);
	}

	/** Today moved by days, in the given date format. */
	static String day(int days, String fmt) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(fmt).format(c.getTime());
	}

	static String now(String fmt) {
		return day(0, fmt);
	}

	/** Items of page index (1-based) of the given size. */
	static JSONArray page(List<JSONObject> all, int size, int index) {
		JSONArray out = new JSONArray();
		size = size > 0 ? size : 20;
		for (int i = Math.max(index - 1, 0) * size; i < all.size() && out.length() < size; i++) {
			out.put(all.get(i));
		}
		return out;
	}

	static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}
}
