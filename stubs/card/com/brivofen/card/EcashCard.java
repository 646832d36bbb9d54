package com.brivofen.card;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for a contactless PBOC debit card with e-cash (电子现金): it answers every APDU from
 * its own state. Sequence: SELECT PPSE / AID, GET PROCESSING OPTIONS, READ RECORD, GET DATA,
 * GENERATE AC (ARQC), EXTERNAL AUTHENTICATE (ARPC), GENERATE AC (TC), PUT DATA 9F79 with MAC.
 * The card's key is derived from the issuer master key IMK with PAN and PSN (EMV option A); the
 * issuer side (the NFC servers) derives the same key with {@link #key(String, String)}.
 */
public class EcashCard {
	public static final String AID = "A000000333010101";
	static final String PPSE = hex("2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII));
	static final String PDOL = "9F7A019F02065F2A02";
	/** amount, other amount, country, TVR, currency, date, type, unpredictable number */
	static final String CDOL1 = "9F02069F03069F1A0295055F2A029A039C019F3704";
	/** authorisation response code, unpredictable number, TVR */
	static final String CDOL2 = "8A029F37049505";
	static final String AIP = "1C00";
	static final String[] AC_TAGS = { "9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36" };
	private static final byte[] IMK = unhex("4E8A1F2C3D5B6A7980C1D2E3F4051627");
	private static final Map<String, EcashCard> ISSUED = new HashMap<String, EcashCard>();

	public final String pan, psn, expiry, name, pin;
	public final byte[] uid;
	final byte[] key;
	long balance, limit, singleLimit;
	int atc, lastOnlineAtc;
	/** 0 powered, 1 PPSE selected, 2 application selected, 3 after GPO, 4 ARQC given, 5 second AC given */
	int phase;
	String arqc, iad, cvr;
	boolean authTried, issuerAuth, approved;

	/** Issues a card (pan digits, psn 2 digits, expiry YYMMDD, amounts in cents); the issuer keeps its record by PAN. */
	public EcashCard(String pan, String psn, String expiry, String name, String pin, long balance, long limit, long singleLimit) {
		this.pan = pan;
		this.psn = psn;
		this.expiry = expiry;
		this.name = name;
		this.pin = pin;
		this.balance = balance;
		this.limit = limit;
		this.singleLimit = singleLimit;
		this.key = key(pan, psn);
		this.uid = Arrays.copyOf(unhex(pan.substring(pan.length() - 8)), 4);
		synchronized (ISSUED) {
			ISSUED.put(pan, this);
		}
	}

	/** The issuer's record of the card with this PAN, or null. */
	public static EcashCard issued(String pan) {
		synchronized (ISSUED) {
			return ISSUED.get(pan);
		}
	}

	public synchronized long balance() {
		return balance;
	}

	public synchronized int atc() {
		return atc;
	}

	/** The card enters the field: power-on reset of the session state. */
	public synchronized void reset() {
		phase = 0;
		arqc = iad = cvr = null;
		authTried = issuerAuth = approved = false;
	}

	public synchronized byte[] process(byte[] c) {
		if (c.length < 4) {
			return unhex("6700");
		}
		int cla = c[0] & 0xFF, ins = c[1] & 0xFF, p1 = c[2] & 0xFF, p2 = c[3] & 0xFF;
		int lc = c.length > 5 ? c[4] & 0xFF : 0;
		if (c.length > 5 && c.length != 5 + lc && c.length != 6 + lc) {
			return unhex("6700");
		}
		String data = hex(Arrays.copyOfRange(c, c.length > 5 ? 5 : c.length, c.length > 5 ? 5 + lc : c.length));
		int want = ins == 0xDA ? 0x04 : ins == 0xA8 || ins == 0xAE || ins == 0xCA ? 0x80 : 0x00;
		if (ins != 0xA4 && ins != 0xA8 && ins != 0xB2 && ins != 0xCA && ins != 0xAE && ins != 0x82 && ins != 0xDA) {
			return unhex("6D00");
		}
		if (cla != want) {
			return unhex("6E00");
		}
		String r;
		try {
			switch (ins) {
			case 0xA4: r = p1 == 4 ? select(data) : "6A86"; break;
			case 0xA8: r = gpo(data); break;
			case 0xB2: r = readRecord(p2 >> 3, p1, p2 & 7); break;
			case 0xCA: r = getData(String.format("%02X%02X", p1, p2)); break;
			case 0xAE: r = generateAc(p1 & 0xC0, data); break;
			case 0x82: r = externalAuthenticate(data); break;
			default: r = putData(hex(Arrays.copyOf(c, 5)), String.format("%02X%02X", p1, p2), data);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return unhex(r);
	}

	private String select(String name) {
		if (name.equals(PPSE)) {
			reset();
			phase = 1;
			return tlv("6F", tlv("84", name) + tlv("A5", tlv("BF0C", tlv("61", tlv("4F", AID) + tlv("50", hex("PBOC DEBIT".getBytes())) + tlv("87", "01"))))) + "9000";
		}
		if (name.length() < 10 || !AID.startsWith(name)) {
			return "6A82";
		}
		reset();
		phase = 2;
		return tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", hex("PBOC DEBIT".getBytes())) + tlv("87", "01") + tlv("9F38", PDOL) + tlv("5F2D", "7A68"))) + "9000";
	}

	private String gpo(String data) {
		if (phase != 2) {
			return "6985";
		}
		String pd = data.length() > 4 ? data.substring(4) : "";
		if (!data.equals(tlv("83", pd)) || pd.length() != 2 * dolLength(PDOL)) {
			return "6700";
		}
		atc++;
		phase = 3;
		return tlv("77", tlv("82", AIP) + tlv("94", "0801020010010100")) + "9000";
	}

	private String readRecord(int sfi, int rec, int mode) {
		if (phase < 2) {
			return "6985";
		}
		if (mode != 4) {
			return "6A86";
		}
		String t2 = pan + "D" + expiry.substring(0, 4) + "2201" + psn + "0000000";
		String r = sfi == 1 && rec == 1 ? tlv("57", t2 + (t2.length() % 2 == 0 ? "" : "F")) + tlv("5F20", hex(name.getBytes(StandardCharsets.US_ASCII)))
				: sfi == 1 && rec == 2 ? tlv("5A", pan + (pan.length() % 2 == 0 ? "" : "F")) + tlv("5F24", expiry) + tlv("5F25", "150101") + tlv("5F34", psn)
						+ tlv("5F28", "0156") + tlv("9F07", "FF00") + tlv("8C", CDOL1) + tlv("8D", CDOL2) + tlv("8E", "00000000000000004203")
				: sfi == 2 && rec == 1 ? tlv("9F08", "0030") + tlv("9F42", "0156") + tlv("5F30", "0220") : null;
		if (r == null) {
			return sfi == 1 || sfi == 2 ? "6A83" : "6A82";
		}
		return tlv("70", r) + "9000";
	}

	private String getData(String tag) {
		if (phase < 2) {
			return "6985";
		}
		String v = tag.equals("9F79") ? bcd(balance) : tag.equals("9F77") ? bcd(limit) : tag.equals("9F78") ? bcd(singleLimit)
				: tag.equals("9F6D") ? bcd(limit) : tag.equals("9F51") ? "0156" : tag.equals("9F36") ? String.format("%04X", atc)
				: tag.equals("9F13") ? String.format("%04X", lastOnlineAtc) : tag.equals("9F17") ? "03" : null;
		return v == null ? "6A88" : tlv(tag, v) + "9000";
	}

	private String generateAc(int asked, String data) throws Exception {
		String cid, ac;
		if (phase == 3) {
			if (data.length() != 2 * dolLength(CDOL1)) {
				return "6700";
			}
			Map<String, String> t = dol(CDOL1, data);
			cid = asked == 0 ? "00" : "80";
			cvr = "03" + (asked == 0 ? "00" : "20") + "0000";
			iad = "070101" + cvr + "010701" + bcd(balance);
			t.put("82", AIP);
			t.put("9F36", String.format("%04X", atc));
			t.put("9F10", iad);
			ac = hex(mac(key, acInput(t)));
			if (asked != 0) {
				arqc = ac;
			}
			phase = asked == 0 ? 5 : 4;
		} else if (phase == 4) {
			if (data.length() != 2 * dolLength(CDOL2)) {
				return "6700";
			}
			approved = asked == 0x40 && issuerAuth && data.startsWith("3030");
			cid = approved ? "40" : "00";
			cvr = "03" + (approved ? "60" : "20") + (issuerAuth ? "00" : "10") + "00";
			iad = "070101" + cvr + "010701" + bcd(balance);
			ac = hex(mac(key, unhex(data + String.format("%04X", atc) + cvr)));
			phase = 5;
		} else {
			return "6985";
		}
		return tlv("77", tlv("9F27", cid) + tlv("9F36", String.format("%04X", atc)) + tlv("9F26", ac) + tlv("9F10", iad)) + "9000";
	}

	private String externalAuthenticate(String data) throws Exception {
		if (phase != 4 || authTried) {
			return "6985";
		}
		if (data.length() != 20) {
			return "6700";
		}
		authTried = true;
		issuerAuth = hex(arpc(key, arqc, data.substring(16))).equals(data.substring(0, 16));
		return issuerAuth ? "9000" : "6300";
	}

	private String putData(String header, String tag, String data) throws Exception {
		if (!tag.equals("9F79")) {
			return "6A88";
		}
		if (phase != 5 || !approved) {
			return "6985";
		}
		if (data.length() != 20) {
			return "6700";
		}
		if (!scriptMac(key, header, atc, arqc, data.substring(0, 12)).equals(data.substring(12))) {
			return "6988";
		}
		long v = Long.parseLong(data.substring(0, 12));
		if (v > limit) {
			return "6A80";
		}
		balance = v;
		lastOnlineAtc = atc;
		return "9000";
	}

	// ---- issuer-side cryptography, shared with the servers ----

	/** The card's key: 3DES(IMK, rightmost 16 digits of PAN||PSN) and of its complement. */
	public static byte[] key(String pan, String psn) {
		byte[] y = unhex((pan + psn).substring((pan + psn).length() - 16));
		byte[] n = new byte[8];
		for (int i = 0; i < 8; i++) {
			n[i] = (byte) ~y[i];
		}
		byte[] k = Arrays.copyOf(ecb(Cipher.ENCRYPT_MODE, IMK, y), 16);
		System.arraycopy(ecb(Cipher.ENCRYPT_MODE, IMK, n), 0, k, 8, 8);
		return k;
	}

	/** What the ARQC covers: the values of AC_TAGS and the CVR inside 9F10, hex. */
	public static byte[] acInput(Map<String, String> t) {
		StringBuilder sb = new StringBuilder();
		for (String tag : AC_TAGS) {
			if (t.get(tag) == null) {
				throw new IllegalArgumentException("missing " + tag);
			}
			sb.append(t.get(tag));
		}
		return unhex(sb + t.get("9F10").substring(6, 14));
	}

	/** ARPC = 3DES(key, ARQC xor ARC||000000000000). */
	public static byte[] arpc(byte[] key, String arqc, String arc) {
		byte[] x = unhex(arqc);
		byte[] a = unhex(arc);
		x[0] ^= a[0];
		x[1] ^= a[1];
		return ecb(Cipher.ENCRYPT_MODE, key, x);
	}

	/** MAC of a PUT DATA script command: header, ATC, ARQC and the new value. */
	public static String scriptMac(byte[] key, String header, int atc, String arqc, String value) {
		return hex(mac(key, unhex(header + String.format("%04X", atc) + arqc + value))).substring(0, 8);
	}

	/** ISO 9797-1 MAC algorithm 3 (retail MAC) with padding method 2. */
	public static byte[] mac(byte[] key, byte[] data) {
		try {
			byte[] p = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
			p[data.length] = (byte) 0x80;
			Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(new byte[8]));
			byte[] c = des.doFinal(p);
			return ecb(Cipher.ENCRYPT_MODE, key, Arrays.copyOfRange(c, c.length - 8, c.length));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The e-cash balance (cents) that the card puts in its issuer application data 9F10. */
	public static long iadBalance(String iad) {
		return Long.parseLong(iad.substring(20, 32));
	}

	/** 3DES ECB without padding; a 16-byte key is used as K1K2K1. */
	public static byte[] ecb(int mode, byte[] key, byte[] data) {
		try {
			byte[] k = Arrays.copyOf(key, 24);
			if (key.length == 16) {
				System.arraycopy(key, 0, k, 16, 8);
			}
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(k, "DESede"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- TLV and hex ----

	/** Every tag of a BER-TLV text (hex), templates opened; later tags win. */
	public static Map<String, String> tlvs(String hex) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		byte[] d = unhex(hex);
		parse(d, 0, d.length, out);
		return out;
	}

	private static void parse(byte[] d, int i, int end, Map<String, String> out) {
		while (i < end) {
			if (d[i] == 0 || d[i] == (byte) 0xFF) {
				i++;
				continue;
			}
			int s = i;
			boolean constructed = (d[i] & 0x20) != 0;
			if ((d[i++] & 0x1F) == 0x1F) {
				while ((d[i++] & 0x80) != 0) {
				}
			}
			String tag = hex(Arrays.copyOfRange(d, s, i));
			int len = d[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				for (len = 0; n-- > 0;) {
					len = len << 8 | d[i++] & 0xFF;
				}
			}
			out.put(tag, hex(Arrays.copyOfRange(d, i, i + len)));
			if (constructed) {
				parse(d, i, i + len, out);
			}
			i += len;
		}
	}

	public static String tlv(String tag, String value) {
		int n = value.length() / 2;
		return tag + (n < 0x80 ? "" : n < 0x100 ? "81" : "82") + (n < 0x100 ? String.format("%02X", n) : String.format("%04X", n)) + value;
	}

	/** Splits data along a DOL (tag-length list). */
	static Map<String, String> dol(String dol, String data) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		for (String[] e : dolEntries(dol)) {
			int n = 2 * Integer.parseInt(e[1], 16);
			out.put(e[0], data.substring(0, n));
			data = data.substring(n);
		}
		return out;
	}

	static int dolLength(String dol) {
		int n = 0;
		for (String[] e : dolEntries(dol)) {
			n += Integer.parseInt(e[1], 16);
		}
		return n;
	}

	private static java.util.List<String[]> dolEntries(String dol) {
		java.util.List<String[]> out = new java.util.ArrayList<String[]>();
		for (int i = 0; i < dol.length(); i += 2) {
			int t = (Integer.parseInt(dol.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
			out.add(new String[] { dol.substring(i, i + t), dol.substring(i + t, i + t + 2) });
			i += t;
		}
		return out;
	}

	public static String bcd(long cents) {
		return String.format("%012d", cents);
	}

	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] unhex(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < s.length(); i += 2) {
			out.write(Integer.parseInt(s.substring(i, i + 2), 16));
		}
		return out.toByteArray();
	}
}
