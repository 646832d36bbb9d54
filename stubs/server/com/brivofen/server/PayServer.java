package com.brivofen.server;

import com.brivofen.card.EcashCard;
import com.brivofen.nfc.config.AppConfig;
import com.selrivia.smartya.server.BackendServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.brivofen.card.EcashCard.hex;
import static com.brivofen.card.EcashCard.unhex;

/**
 * Stands in for the NFC pay (快刷付) server: verify/verify.do, query/cardBin.do (card bin → bank
 * name, card name and logo, logos served under logo/), pos/pay.do (checks the card, the PIN block
 * against the card's PIN and the ARQC, then pays the order on the app's backend).
 */
public class PayServer extends NfcServer {
	private final BackendServer backend;
	private final List<JSONObject> payments = new ArrayList<JSONObject>();

	/** backend may be null; else a payment marks its order (kkl.do outOrderId) paid. */
	public PayServer(BackendServer backend) {
		this.backend = backend;
	}

	/** Starts on the port of the pay server that the nfc AppConfig names. */
	public void start() throws IOException {
		start(URI.create(AppConfig.getServerUrl()).getPort());
	}

	public synchronized List<JSONObject> payments() {
		return new ArrayList<JSONObject>(payments);
	}

	@Override
	Object answer(String path, JSONObject packet) throws Exception {
		if (path.startsWith("logo/")) {
			JSONObject bin = bin(path.substring(5).replace(".png", ""));
			if (bin == null) {
				return null;
			}
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(new Color(Integer.parseInt(bin.getString("color"), 16)));
			g.fillOval(0, 0, 48, 48);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		}
		if (packet == null) {
			return null;
		}
		JSONObject p = param(packet);
		switch (path) {
		case "verify/verify.do": return verify(p, true);
		case "query/cardBin.do": return cardBin(p.getString("cardNo"));
		case "pos/pay.do": return pay(p);
		default: return null;
		}
	}

	/** The seed's bin entry with the longest prefix of cardNo. */
	private JSONObject bin(String cardNo) throws Exception {
		JSONArray bins = seed.getJSONArray("bins");
		JSONObject best = null;
		for (int i = 0; i < bins.length(); i++) {
			String b = bins.getJSONObject(i).getString("bin");
			if (cardNo.startsWith(b) && (best == null || b.length() > best.getString("bin").length())) {
				best = bins.getJSONObject(i);
			}
		}
		return best;
	}

	private JSONObject cardBin(String cardNo) throws Exception {
		JSONObject b = bin(cardNo);
		if (b == null) {
			return reply("14", "无法识别的银行卡", null);
		}
		return reply("00", "成功", new JSONObject().put("bankName", b.getString("bankName")).put("cardName", b.getString("cardName"))
				.put("logoUrl", "http://127.0.0.1:" + getPort() + "/logo/" + b.getString("bin") + ".png"));
	}

	private JSONObject pay(JSONObject p) throws Exception {
		String[] s = session(p);
		if (s == null) {
			return reply("A0", "会话已失效，请重新交易", null);
		}
		JSONObject in = new JSONObject(plain(unhex(s[1]), p.getString("packChiper")));
		byte[] dataKey = unhex(s[2]);
		for (String k : new String[] { "track2", "icNumber", "expire", "dcData" }) {
			in.put(k, plain(dataKey, in.getString(k)));
		}
		// PIN block: 0, length, digits, F padding; 3DES under the data key
		String block = hex(EcashCard.ecb(Cipher.DECRYPT_MODE, dataKey, unhex(in.getString("pin"))));
		String pin = block.substring(2, 2 + Integer.parseInt(block.substring(1, 2)));
		Map<String, String> t = EcashCard.tlvs(in.getString("dcData"));
		in.put("totalAmount", t.containsKey("9F02") ? Long.parseLong(t.get("9F02")) : 0);
		String refused = check(in, pin, t, "00");
		if (refused != null) {
			return reply(refused, message(refused), null);
		}
		if (backend != null && !backend.markPaid(in.getString("orderId"))) {
			return reply("12", "订单不存在或已支付", null);
		}
		String time = now("yyyyMMddHHmmss");
		payments.add(new JSONObject().put("orderId", in.getString("orderId")).put("cardNo", in.getString("cardNo"))
				.put("amount", in.getLong("totalAmount")).put("memberId", in.optString("memberId")).put("transTime", time));
		return reply("00", "success", new JSONObject().put("orderId", in.getString("orderId")).put("transTime", time));
	}

	/** Reverses TripleDesCipher.encryptPaddedHex: 3DES ECB, then the 0x00 padding is cut. */
	private static String plain(byte[] key, String hexText) {
		byte[] b = EcashCard.ecb(Cipher.DECRYPT_MODE, key, unhex(hexText));
		int n = b.length;
		while (n > 0 && b[n - 1] == 0) {
			n--;
		}
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}
}
