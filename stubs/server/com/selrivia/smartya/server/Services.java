package com.selrivia.smartya.server;

import static com.selrivia.smartya.server.BackendServer.code;
import static com.selrivia.smartya.server.BackendServer.day;
import static com.selrivia.smartya.server.BackendServer.now;
import static com.selrivia.smartya.server.BackendServer.ok;

import com.selrivia.smartya.server.BackendServer.Req;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Coupons (coupon.do in its five forms, with gift and use records) and the three social
 * insurance look-ups. A coupon batch is valid while it has unused coupons and today lies between
 * its start and end day.
 */
class Services {
	private static final int RECORD_PAGE = 10;
	private final BackendServer s;
	private final List<JSONObject> types;
	private final List<JSONObject> batches = new ArrayList<>();
	private int nextId = 1;

	Services(BackendServer s) throws Exception {
		this.s = s;
		types = BackendServer.list(s.seed.getJSONArray("couponTypes"));
		for (JSONObject c : BackendServer.list(s.seed.getJSONArray("coupons"))) {
			JSONObject b = batch(c.getInt("id"), c.getString("uid"), c.getInt("type"), -c.getInt("startDaysAgo"), c.getInt("endInDays"))
					.put("unusedNum", c.getInt("unusedNum")).put("usedNum", c.getInt("usedNum")).put("fresh", false);
			for (JSONObject g : BackendServer.list(c.getJSONArray("gifts"))) {
				b.getJSONArray("gifts").put(new JSONObject(g.toString()).put("createTime", day(-g.getInt("daysAgo"), "yyyy-MM-dd HH:mm:ss")));
			}
			for (JSONObject u : BackendServer.list(c.getJSONArray("uses"))) {
				b.getJSONArray("uses").put(new JSONObject(u.toString()).put("useTime", day(-u.getInt("daysAgo"), "yyyy-MM-dd HH:mm:ss")));
			}
			nextId = Math.max(nextId, b.getInt("id") + 1);
		}
	}

	private JSONObject batch(int id, String uid, int type, int startDay, int endDay) throws Exception {
		JSONObject b = new JSONObject().put("id", id).put("uid", uid).put("type", type)
				.put("startTime", day(startDay, "yyyyMMdd")).put("endTime", day(endDay, "yyyyMMdd"))
				.put("createTime", day(startDay, "yyyy-MM-dd HH:mm:ss")).put("gifts", new JSONArray()).put("uses", new JSONArray());
		batches.add(b);
		return b;
	}

	private JSONObject type(int type) {
		for (JSONObject t : types) {
			if (t.optInt("type") == type) {
				return t;
			}
		}
		return null;
	}

	private static boolean valid(JSONObject b) {
		String today = now("yyyyMMdd");
		return b.optInt("unusedNum") > 0 && b.optString("startTime").compareTo(today) <= 0 && b.optString("endTime").compareTo(today) >= 0;
	}

	/** Gives uid num coupons of type valid for days, with a gift record (giftType 1-7; 3 carries the bill of orderId). */
	void grant(String uid, int type, int num, int days, int giftType, String giftName, String bankName, String orderId) throws Exception {
		JSONObject b = batch(nextId++, uid, type, 0, days).put("unusedNum", num).put("usedNum", 0).put("fresh", true);
		JSONObject g = new JSONObject().put("createTime", now("yyyy-MM-dd HH:mm:ss")).put("giftName", giftName).put("num", num)
				.put("giftType", giftType).put("bankName", bankName).put("iconAddress", "");
		b.getJSONArray("gifts").put(orderId == null ? g : g.put("orderId", orderId));
	}

	private JSONObject find(String uid, int id) {
		for (JSONObject b : batches) {
			if (b.optInt("id") == id && b.optString("uid").equals(uid)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Checks an order's couponList {id, amount, useNum} for couponType: null when it may be used,
	 * else the error code.
	 */
	String check(String uid, JSONObject use, int couponType, long totalAmount, long amount) {
		if (use == null || use.optInt("useNum") <= 0) {
			return amount == totalAmount ? null : "203";
		}
		JSONObject b = find(uid, use.optInt("id"));
		if (b == null || b.optInt("type") != couponType || !valid(b) || b.optInt("unusedNum") < use.optInt("useNum")) {
			return "203";
		}
		long value = (long) type(couponType).optInt("amount") * use.optInt("useNum");
		return amount == Math.max(0, totalAmount - value) ? null : "203";
	}

	/** Spends the coupons of a paid order and records the use. */
	void spend(String uid, JSONObject use, String bizTypeName) throws Exception {
		JSONObject b = use == null ? null : find(uid, use.optInt("id"));
		int n = use == null ? 0 : use.optInt("useNum");
		if (b != null && n > 0) {
			b.put("unusedNum", b.getInt("unusedNum") - n).put("usedNum", b.getInt("usedNum") + n);
			b.getJSONArray("uses").put(new JSONObject().put("useTime", now("yyyy-MM-dd HH:mm:ss")).put("bizTypeName", bizTypeName).put("useNum", n));
		}
	}

	int amount(int couponType) {
		JSONObject t = type(couponType);
		return t == null ? 0 : t.optInt("amount");
	}

	JSONObject coupon(Req r) throws Exception {
		JSONObject q = r.body;
		if (q.has("getNewCoupon")) {
			return newCoupon(r.uid);
		}
		if (q.has("getGiftCouponRecord") || q.has("getUseCouponRecord")) {
			return records(r.uid, q);
		}
		// getCoupons (from the order screen) or the plain list (coupon screen)
		String validOnly = q.optString("isValid");
		JSONArray groups = new JSONArray();
		for (JSONObject t : types) {
			if (q.has("type") && q.optInt("type") != t.getInt("type")) {
				continue;
			}
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject b : batches) {
				if (b.getString("uid").equals(r.uid) && b.getInt("type") == t.getInt("type")
						&& (validOnly.isEmpty() || validOnly.equals(String.valueOf(valid(b))))) {
					mine.add(b);
				}
			}
			// valid batches first, the soonest to end first
			mine.sort((a, b) -> valid(a) != valid(b) ? (valid(a) ? -1 : 1) : a.optString("endTime").compareTo(b.optString("endTime")));
			JSONArray items = new JSONArray();
			for (JSONObject b : mine) {
				items.put(new JSONObject().put("id", b.getInt("id")).put("startTime", b.getString("startTime"))
						.put("endTime", b.getString("endTime")).put("createTime", b.getString("createTime"))
						.put("amount", t.getInt("amount")).put("isValid", valid(b))
						.put("unusedNum", b.getInt("unusedNum")).put("usedNum", b.getInt("usedNum")));
			}
			if (items.length() > 0) {
				groups.put(new JSONObject().put("type", t.getInt("type")).put("name", t.getString("name"))
						.put("description", t.getString("description")).put("coupons", items));
			}
		}
		return ok(new JSONObject().put("couponList", groups));
	}

	/** isNewCoupon: batches given since the last ask; isExpire: a valid batch ends within 7 days. */
	private JSONObject newCoupon(String uid) throws Exception {
		boolean fresh = false;
		boolean expire = false;
		for (JSONObject b : batches) {
			if (b.getString("uid").equals(uid)) {
				fresh |= b.optBoolean("fresh");
				expire |= valid(b) && b.getString("endTime").compareTo(day(7, "yyyyMMdd")) <= 0;
				b.put("fresh", false);
			}
		}
		return code("200").put("isExpire", expire).put("isNewCoupon", fresh);
	}

	private JSONObject records(String uid, JSONObject q) throws Exception {
		JSONObject b = find(uid, q.optInt("couponId", -1));
		if (b == null) {
			return code("203");
		}
		boolean gifts = q.has("getGiftCouponRecord");
		List<JSONObject> all = BackendServer.list(b.getJSONArray(gifts ? "gifts" : "uses"));
		JSONArray out = new JSONArray();
		for (int i = q.optInt("page_index") * RECORD_PAGE; i >= 0 && i < all.size() && out.length() < RECORD_PAGE; i++) {
			JSONObject g = all.get(i);
			JSONObject rec = new JSONObject().put("couponId", String.valueOf(b.getInt("id")));
			if (gifts) {
				int type = g.getInt("giftType");
				JSONObject d = new JSONObject().put("type", type);
				if (type == 3) {
					d.put("bill", s.bills.bill(g.getString("orderId")));
				}
				rec.put("createTime", g.getString("createTime")).put("giftName", g.getString("giftName"))
						.put("giftCouponNum", String.format("%.2f", g.getInt("num") * amount(b.getInt("type")) / 100.0))
						.put("bankName", g.getString("bankName")).put("iconAddress", s.url(g.getString("iconAddress"))).put("description", d);
			} else {
				rec.put("useTime", g.getString("useTime")).put("bizTypeName", g.getString("bizTypeName")).put("useNum", String.valueOf(g.getInt("useNum")));
			}
			out.put(rec);
		}
		return ok(new JSONObject().put("recordTotal", all.size()).put("recordList", out));
	}

	/** accumulationfund, medicalinsurance or endowmentinsurance by ID number: data "" when there is no record. */
	JSONObject insurance(String kind, Req r) throws Exception {
		String idno = r.body.optString("idno").trim().toUpperCase();
		if (!idno.matches("\\d{15}|\\d{17}[\\dX]")) {
			return code("203");
		}
		JSONObject rec = s.seed.getJSONObject("insurance").getJSONObject(kind).optJSONObject(idno);
		return ok(rec == null ? "" : rec);
	}
}
