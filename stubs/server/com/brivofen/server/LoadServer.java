package com.brivofen.server;

import com.brivofen.card.EcashCard;
import com.brivofen.nfcload.config.ModeConfig;
import com.selrivia.smartya.server.BackendServer;
import com.valnovio.wepayplatform.ValnovioCrypto;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

import static com.brivofen.card.EcashCard.bcd;
import static com.brivofen.card.EcashCard.hex;
import static com.brivofen.card.EcashCard.tlv;
import static com.brivofen.card.EcashCard.unhex;

/**
 * Stands in for the NFC e-cash load (圈存) server: verify/verify.do, load/specAcc.do (checks the
 * card, PIN and ARQC, keeps the order, answers ARPC and the PUT DATA 9F79 script),
 * load/reverse.do and load/notice.do (recorded; a notice marks the backend's order paid).
 */
public class LoadServer extends NfcServer {
	private final BackendServer backend;
	/** outOrderId → order; status loading, loaded or reversed */
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> reversals = new ArrayList<JSONObject>();
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	private int seq;

	/** backend may be null; else a confirmed load marks its kkl.do order paid. */
	public LoadServer(BackendServer backend) {
		this.backend = backend;
	}

	/** Starts on the port of the load server that ModeConfig names. */
	public void start() throws IOException {
		start(URI.create(ModeConfig.getServerUrl()).getPort());
	}

	public synchronized JSONObject order(String outOrderId) {
		return orders.get(outOrderId);
	}

	public synchronized List<JSONObject> reversals() {
		return new ArrayList<JSONObject>(reversals);
	}

	public synchronized List<JSONObject> notices() {
		return new ArrayList<JSONObject>(notices);
	}

	@Override
	Object answer(String path, JSONObject packet) throws Exception {
		if (!path.startsWith("verify/") && !path.startsWith("load/") || packet == null) {
			return null;
		}
		JSONObject p = param(packet);
		if (path.equals("verify/verify.do")) {
			return verify(p, false);
		}
		String[] s = session(p);
		if (s == null) {
			return reply("A0", "会话已失效，请重新交易", null);
		}
		JSONObject in = new JSONObject(ValnovioCrypto.TripleDes_Decrypt(unhex(p.getString("packChiper")), s[1].getBytes()));
		byte[] wk = unhex(s[2]);
		for (String k : new String[] { "outOrderId", "orderId", "inputMode", "track2", "icNumber", "expire", "dcData" }) {
			if (in.has(k) && !(k.toLowerCase().endsWith("orderid") && path.endsWith("specAcc.do"))) {
				in.put(k, ValnovioCrypto.TripleDes_Decrypt(unhex(in.getString(k)), wk));
			}
		}
		in.put("time", now("yyyyMMddHHmmss"));
		switch (path) {
		case "load/specAcc.do": return load(in, wk);
		case "load/reverse.do": return reverse(in);
		case "load/notice.do": return notice(in);
		default: return null;
		}
	}

	private JSONObject load(JSONObject in, byte[] wk) throws Exception {
		// PIN block: 0, length, digits, F padding; 3DES under the working key
		String block = hex(EcashCard.ecb(Cipher.DECRYPT_MODE, wk, unhex(in.getString("pin")))).substring(0, 16);
		String pin = block.substring(2, 2 + Integer.parseInt(block.substring(1, 2)));
		Map<String, String> t = EcashCard.tlvs(in.getString("dcData"));
		String refused = check(in, pin, t, "60");
		JSONObject old = orders.get(in.getString("outOrderId"));
		if (refused == null && old != null && !old.getString("status").equals("reversed")) {
			refused = "94";
		}
		if (refused != null) {
			return reply(refused, message(refused), null);
		}
		EcashCard card = EcashCard.issued(in.getString("cardNo"));
		byte[] key = EcashCard.key(card.pan, card.psn);
		String arqc = t.get("9F26");
		String balance = bcd(EcashCard.iadBalance(t.get("9F10")) + in.getLong("totalAmount"));
		String header = "04DA9F790A";
		String cmd = header + balance + EcashCard.scriptMac(key, header, Integer.parseInt(t.get("9F36"), 16), arqc, balance);
		String script = tlv("91", hex(EcashCard.arpc(key, arqc, "3030")) + "3030") + tlv("72", tlv("9F18", String.format("%08X", seq + 1)) + tlv("86", cmd));
		JSONObject o = new JSONObject();
		for (String k : new String[] { "merchantCode", "nonceStr", "outUserId", "outOrderId", "totalAmount", "cardNo" }) {
			o.put(k, in.get(k));
		}
		o.put("orderId", "L" + in.getString("time") + String.format("%04d", ++seq)).put("transTime", in.getString("time")).put("script", script);
		orders.put(in.getString("outOrderId"), o.put("status", "loading"));
		JSONObject data = new JSONObject(o.toString());
		data.remove("status");
		return reply("00", "成功", data);
	}

	/** A reversal undoes a load the card has not confirmed; one for an unknown order has nothing to undo. */
	private JSONObject reverse(JSONObject in) throws Exception {
		reversals.add(in);
		JSONObject o = orders.get(in.getString("outOrderId"));
		if (o != null && o.getString("cardNo").equals(in.getString("cardNo"))) {
			if (o.getString("status").equals("loaded")) {
				return reply("12", "交易已完成，不能冲正", null);
			}
			o.put("status", "reversed");
		}
		return reply("00", "冲正成功", null);
	}

	/** The card ran the script: the load is complete. */
	private JSONObject notice(JSONObject in) throws Exception {
		notices.add(in);
		for (JSONObject o : orders.values()) {
			if (o.getString("orderId").equals(in.getString("orderId")) && o.getString("status").equals("loading")) {
				o.put("status", "loaded");
				if (backend != null) {
					backend.markPaid(o.getString("outOrderId"));
				}
				return reply("00", "成功", null);
			}
		}
		return reply("25", "原交易不存在", null);
	}
}
