package com.brivofen.server;

import com.brivofen.card.EcashCard;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnovio.wepayplatform.ValnovioCrypto;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

import static com.brivofen.card.EcashCard.bcd;
import static com.brivofen.card.EcashCard.hex;
import static com.brivofen.card.EcashCard.unhex;

/**
 * The HTTP side shared by the NFC load and pay servers: a POST whose form field PACKET holds
 * {..., param}; answers {code, msg, data}. State lives in memory; merchants and card bins come
 * from seed.json beside this file.
 */
abstract class NfcServer {
	final JSONObject seed;
	final SecureRandom rnd = new SecureRandom();
	/** token → {merchantCode, session key, working key} */
	final Map<String, String[]> sessions = new HashMap<String, String[]>();
	private HttpServer http;
	private int port;

	NfcServer() {
		try {
			File f = new File(System.getProperty("user.dir"), "stubs/server/com/brivofen/server/seed.json");
			seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		this.port = http.getAddress().getPort();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public int getPort() {
		return port;
	}

	/** The answer to path: a JSONObject, PNG bytes, or null for 404. */
	abstract Object answer(String path, JSONObject packet) throws Exception;

	private void handle(HttpExchange ex) throws IOException {
		Object out;
		try {
			Map<String, String> form = new HashMap<String, String>();
			for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
			synchronized (this) {
				try {
					out = answer(ex.getRequestURI().getPath().substring(1), form.containsKey("PACKET") ? new JSONObject(form.get("PACKET")) : null);
				} catch (Exception e) {
					e.printStackTrace();
					out = reply("30", "报文格式错误", null);
				}
			}
		} catch (Exception e) {
			out = null;
		}
		byte[] body = out instanceof byte[] ? (byte[]) out : out == null ? "not found".getBytes() : out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png" : "application/json;charset=UTF-8");
		ex.sendResponseHeaders(out == null ? 404 : 200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** param is a JSON object (verify, cardBin) or a JSON text (the others). */
	static JSONObject param(JSONObject packet) throws Exception {
		Object p = packet.get("param");
		return p instanceof JSONObject ? (JSONObject) p : new JSONObject(p.toString());
	}

	static JSONObject reply(String code, String msg, JSONObject data) throws Exception {
		JSONObject r = new JSONObject().put("code", code).put("msg", msg);
		return data == null ? r : r.put("data", data);
	}

	/**
	 * verify.do: takes the RSA-encrypted session key and answers a token and a working key
	 * encrypted under it. Load: the key is text used as bytes, wk is 16 bytes sent as hex text
	 * (3DES, PKCS5). Pay (hexKeys): the key is hex, wk is 24 bytes encrypted raw (3DES, no padding).
	 */
	JSONObject verify(JSONObject p, boolean hexKeys) throws Exception {
		String merchant = seed.getJSONObject("merchants").optString(p.optString("merchantCode"), null);
		if (merchant == null) {
			return reply("03", "商户不存在", null);
		}
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getDecoder().decode(ValnovioCrypto.PRIVATE_KEY))));
		String twk = new String(rsa.doFinal(unhex(p.getString("twk"))), StandardCharsets.UTF_8);
		String token = hex(random(16));
		String wk = hex(random(hexKeys ? 24 : 16));
		sessions.put(token, new String[] { p.getString("merchantCode"), twk, wk });
		return reply("00", "成功", new JSONObject().put("token", token).put("merchantName", merchant).put("wk", hexKeys
				? hex(EcashCard.ecb(Cipher.ENCRYPT_MODE, unhex(twk), unhex(wk))) : ValnovioCrypto.TripleDes_Encrypt(wk.getBytes(), twk.getBytes())));
	}

	/** The session of a {merchantCode, token, packChiper} param, or null. */
	String[] session(JSONObject p) {
		String[] s = sessions.get(p.optString("token"));
		return s != null && s[0].equals(p.optString("merchantCode")) ? s : null;
	}

	/** null when the card, PIN, amount and ARQC of a request pass; else the refusal code. */
	String check(JSONObject in, String pin, Map<String, String> t, String type) throws Exception {
		EcashCard card = EcashCard.issued(in.getString("cardNo"));
		if (card == null || !in.getString("track2").startsWith(card.pan + "D") || !in.getString("icNumber").equals(card.psn)) {
			return "14";
		}
		if (in.getString("expire").compareTo(now("yyMMdd")) < 0) {
			return "54";
		}
		if (!pin.equals(card.pin)) {
			return "55";
		}
		if (in.getLong("totalAmount") <= 0 || !bcd(in.getLong("totalAmount")).equals(t.get("9F02")) || !type.equals(t.get("9C"))) {
			return "13";
		}
		if (!hex(EcashCard.mac(EcashCard.key(card.pan, card.psn), EcashCard.acInput(t))).equals(t.get("9F26")) || !"80".equals(t.get("9F27"))) {
			return "A7";
		}
		return null;
	}

	static String message(String code) {
		switch (code) {
		case "14": return "无效卡号";
		case "54": return "卡片已过期";
		case "55": return "密码错误";
		case "13": return "无效金额";
		case "A7": return "IC卡数据校验失败";
		case "94": return "重复交易";
		default: return "交易失败";
		}
	}

	byte[] random(int n) {
		byte[] b = new byte[n];
		rnd.nextBytes(b);
		return b;
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
