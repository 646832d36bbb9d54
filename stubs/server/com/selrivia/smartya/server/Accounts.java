package com.selrivia.smartya.server;

import static com.selrivia.smartya.server.BackendServer.code;
import static com.selrivia.smartya.server.BackendServer.ok;

import com.selrivia.smartya.server.BackendServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/** Users, verification codes, sessions and avatars (userCode/userRegister/userLogin/... .do). */
class Accounts {
	private static final long CODE_LIFE = 10 * 60 * 1000L;
	private final BackendServer s;
	private final Map<String, JSONObject> byPhone = new HashMap<>();
	private final Map<String, JSONObject> byId = new HashMap<>();
	/** phone -> {code, status, time sent} */
	private final Map<String, Object[]> codes = new HashMap<>();
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final Random rnd = new Random();
	private int nextId = 10001;

	Accounts(BackendServer s) throws Exception {
		this.s = s;
		for (JSONObject u : BackendServer.list(s.seed.getJSONArray("users"))) {
			add(u);
		}
	}

	private void add(JSONObject u) {
		byPhone.put(u.optString("phone"), u);
		byId.put(u.optString("u_id"), u);
		nextId = Math.max(nextId, Integer.parseInt(u.optString("u_id")) + 1);
	}

	/** The uid when u_s is the live session of the user that u_id names, else null. */
	String live(String uid, String us) {
		JSONObject u = byId.get(uid);
		return u != null && us != null && us.equals(u.optString("u_s", null)) ? uid : null;
	}

	JSONObject user(String uid) {
		return byId.get(uid);
	}

	String lastCode(String phone) {
		Object[] c = codes.get(phone);
		return c == null ? null : (String) c[0];
	}

	void expire(String phone) {
		JSONObject u = byPhone.get(phone);
		if (u != null) {
			u.remove("u_s");
		}
	}

	JSONObject userCode(Req r) throws Exception {
		String phone = s.decode(r.body.optString("phone"));
		int status = r.body.optInt("status", -1);
		if (phone.isEmpty() || status < 0 || status > 1) {
			return code("201");
		}
		if (!phone.matches("1\\d{10}")) {
			return code("204");
		}
		if (status == 0 && byPhone.containsKey(phone)) {
			return code("210");
		}
		if (status == 1 && !byPhone.containsKey(phone)) {
			return code("212");
		}
		codes.put(phone, new Object[] {String.format("%06d", rnd.nextInt(1000000)), status, System.currentTimeMillis()});
		return code("200");
	}

	/** null when code is the live one sent to phone for status; else 211 (wrong) or 213 (none or expired). */
	private String checkCode(String phone, int status, String code) {
		Object[] c = codes.get(phone);
		if (c == null || (Integer) c[1] != status || System.currentTimeMillis() - (Long) c[2] > CODE_LIFE) {
			return "213";
		}
		if (!c[0].equals(code)) {
			return "211";
		}
		codes.remove(phone);
		return null;
	}

	JSONObject register(Req r) throws Exception {
		String phone = s.decode(r.body.optString("phone"));
		String pwd = s.decode(r.body.optString("password"));
		String code = r.body.optString("identify_code");
		if (phone.isEmpty() || pwd.isEmpty() || code.isEmpty()) {
			return code("201");
		}
		if (!phone.matches("1\\d{10}")) {
			return code("204");
		}
		if (!pwd.matches("[0-9A-Za-z]{6,16}")) {
			return code("203");
		}
		if (byPhone.containsKey(phone)) {
			return code("210");
		}
		String bad = checkCode(phone, 0, code);
		if (bad != null) {
			return code(bad);
		}
		String uid = String.valueOf(nextId);
		JSONObject u = new JSONObject().put("u_id", uid).put("phone", phone).put("password", pwd)
				.put("nick_name", r.body.optString("nick_name")).put("email", "").put("avatar", "")
				.put("e_id", "E" + uid).put("m_id", "M" + uid);
		add(u);
		JSONObject gift = s.seed.getJSONObject("registerGift");
		s.services.grant(uid, gift.getInt("type"), gift.getInt("num"), gift.getInt("days"), gift.getInt("giftType"), gift.getString("giftName"), "", null);
		s.info.addChances(uid, s.seed.getJSONObject("lottery").getInt("newUserChances"));
		return session(u);
	}

	JSONObject login(Req r) throws Exception {
		String phone = s.decode(r.body.optString("phone"));
		String pwd = s.decode(r.body.optString("password"));
		if (phone.isEmpty() || pwd.isEmpty()) {
			return code("201");
		}
		if (!phone.matches("1\\d{10}")) {
			return code("204");
		}
		JSONObject u = byPhone.get(phone);
		if (u == null) {
			return code("202");
		}
		if (!u.getString("password").equals(pwd)) {
			return code("213");
		}
		return session(u);
	}

	/** Opens a new session for u (a previous one ends) and answers the login data. */
	private JSONObject session(JSONObject u) throws Exception {
		u.put("u_s", UUID.randomUUID().toString().replace("-", ""));
		JSONObject data = profile(u).put("u_id", u.getString("u_id")).put("u_s", u.getString("u_s"));
		return ok(data);
	}

	private JSONObject profile(JSONObject u) throws Exception {
		return new JSONObject().put("e_id", u.getString("e_id")).put("nick_name", u.getString("nick_name"))
				.put("email", u.getString("email")).put("avatar", s.url(u.getString("avatar")))
				.put("phone", u.getString("phone")).put("m_id", u.getString("m_id"));
	}

	JSONObject getUser(Req r) throws Exception {
		return ok(profile(byId.get(r.uid)));
	}

	JSONObject forgetPassword(Req r) throws Exception {
		String phone = s.decode(r.body.optString("phone"));
		String pwd = s.decode(r.body.optString("password"));
		String code = r.body.optString("identify_code");
		if (phone.isEmpty() || pwd.isEmpty() || code.isEmpty()) {
			return code("201");
		}
		JSONObject u = byPhone.get(phone);
		if (u == null) {
			return code("202");
		}
		if (!pwd.matches("[0-9A-Za-z]{6,16}")) {
			return code("203");
		}
		String bad = checkCode(phone, 1, code);
		if (bad != null) {
			return code(bad);
		}
		u.put("password", pwd);
		u.remove("u_s");
		return code("200");
	}

	JSONObject resetPassword(Req r) throws Exception {
		JSONObject u = byId.get(r.uid);
		String oldp = s.decode(r.body.optString("old_password"));
		String newp = s.decode(r.body.optString("new_password"));
		if (oldp.isEmpty() || newp.isEmpty()) {
			return code("201");
		}
		if (!u.getString("password").equals(oldp)) {
			return code("212");
		}
		if (newp.equals(oldp)) {
			return code("211");
		}
		if (!newp.matches("[0-9A-Za-z]{6,16}")) {
			return code("203");
		}
		u.put("password", newp);
		return code("200");
	}

	JSONObject updateInfo(Req r) throws Exception {
		byId.get(r.uid).put("nick_name", r.body.optString("nick_name")).put("email", r.body.optString("email"));
		return code("200");
	}

	/** The image is the file part of a multipart body, or the whole body otherwise. */
	JSONObject updateAvatar(Req r) throws Exception {
		byte[] img = r.contentType.contains("multipart/") ? filePart(r.raw, r.contentType) : r.raw;
		if (img == null || img.length == 0) {
			return code("210");
		}
		String ext = img.length > 3 && (img[0] & 0xff) == 0x89 && img[1] == 'P' ? "png"
				: img.length > 3 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8 ? "jpg" : null;
		if (ext == null) {
			return code("211");
		}
		String name = r.uid + "_" + (avatars.size() + 1) + "." + ext;
		avatars.put(name, img);
		JSONObject u = byId.get(r.uid).put("avatar", "resource/avatar/" + name);
		return ok(new JSONObject().put("avatar_path", s.url(u.getString("avatar"))));
	}

	byte[] avatar(String name) {
		return avatars.get(name);
	}

	private static byte[] filePart(byte[] raw, String type) {
		String sep = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		for (int at = text.indexOf(sep); at >= 0; ) {
			int next = text.indexOf(sep, at + sep.length());
			int head = text.indexOf("\r\n\r\n", at);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			if (text.substring(at, head).contains("filename=")) {
				return Arrays.copyOfRange(raw, head + 4, next - 2);
			}
			at = next;
		}
		return null;
	}
}
