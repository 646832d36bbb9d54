package com.selrivia.smartya.server;

import static com.selrivia.smartya.server.BackendServer.code;
import static com.selrivia.smartya.server.BackendServer.day;
import static com.selrivia.smartya.server.BackendServer.now;
import static com.selrivia.smartya.server.BackendServer.ok;
import static com.selrivia.smartya.server.BackendServer.page;

import com.selrivia.smartya.server.BackendServer.Req;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility accounts (water.do, moblie/electricity.do, sarft.do, client/gas.do), orders and their
 * payment (createXxxOrder, kkl.do, payNotify.do), bills (getMyBills.do) and movie vouchers
 * (movie.do). Amounts are in fen.
 */
class Bills {
	private static final String[] SIGNED = {"months", "amountPerMonth", "mvAmount", "num", "id", "userNum", "uid", "totalAmount", "amount", "bizType"};
	private final BackendServer s;
	private final JSONObject biz;
	/** biz -> userNum -> account, as the utility company holds it */
	private final Map<String, Map<String, JSONObject>> utilities = new LinkedHashMap<>();
	/** accounts each user added: {biz, userNum, description, isPayAttention, isNotice} */
	private final List<JSONObject> links;
	private final Map<String, JSONObject> orders = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> offers = new LinkedHashMap<>();
	private final List<JSONObject> vouchers;
	private final Random rnd = new Random();
	private int seq;

	Bills(BackendServer s) throws Exception {
		this.s = s;
		biz = s.seed.getJSONObject("biz");
		JSONObject u = s.seed.getJSONObject("utilities");
		for (String b : new String[] {"water", "electricity", "sarft", "gas"}) {
			Map<String, JSONObject> m = new LinkedHashMap<>();
			for (JSONObject a : BackendServer.list(u.getJSONArray(b))) {
				if (a.has("expireInDays")) {
					a.put("expireDate", day(a.getInt("expireInDays"), "yyyyMMdd")).remove("expireInDays");
				}
				m.put(a.getString("userNum"), a);
			}
			utilities.put(b, m);
		}
		links = BackendServer.list(s.seed.getJSONArray("links"));
		for (JSONObject o : BackendServer.list(s.seed.getJSONArray("orders"))) {
			String t = day(-o.getInt("daysAgo"), "yyyy-MM-dd HH:mm:ss");
			o.put("createTime", t).put("payTime", "paid".equals(o.getString("status")) ? t : "").remove("daysAgo");
			orders.put(o.getString("orderId"), o);
		}
		JSONObject movie = s.seed.getJSONObject("movie");
		for (JSONObject o : BackendServer.list(movie.getJSONArray("offers"))) {
			offers.put(o.getInt("id"), o.put("validityTime", day(o.getInt("validDays"), "yyyy-MM-dd")));
		}
		vouchers = BackendServer.list(movie.getJSONArray("vouchers"));
		for (JSONObject v : vouchers) {
			v.put("validityDate", day(v.getInt("validDays"), "yyyy-MM-dd")).put("purchaseDate", day(-v.getInt("boughtDaysAgo"), "yyyy-MM-dd"));
		}
	}

	// ---------------------------------------------------------------- utility accounts

	JSONObject utility(String b, Req r) throws Exception {
		String m = r.body.optString("method");
		String state = s.seed.optString(b + "State", "0");
		if (!state.equals("0") && !m.startsWith("delete") && !m.startsWith("update")) {
			return code(state);   // 404 closed today; gas 17 billing period, 18 maintenance
		}
		if (m.equals("getMeal") && b.equals("sarft")) {
			JSONObject meal = s.seed.getJSONObject("meal");
			return ok(new JSONObject().put("fee", meal.getJSONArray("fee")).put("dataList", meal.getJSONArray("sets")));
		}
		if (m.matches("get\\w+Users")) {
			JSONArray l = new JSONArray();
			for (JSONObject k : links) {
				if (k.getString("uid").equals(r.uid) && k.getString("biz").equals(b)) {
					l.put(account(b, k));
				}
			}
			return ok(users(b, l));
		}
		if (m.matches("create\\w+Order")) {
			return order(create(b, r));
		}
		JSONObject link = null;
		String num = r.body.optString("userNum").trim();
		for (JSONObject k : links) {
			if (k.getString("uid").equals(r.uid) && k.getString("biz").equals(b) && k.getString("userNum").equals(num)) {
				link = k;
			}
		}
		if (m.matches("delete\\w+")) {
			return code(link != null && links.remove(link) ? "200" : "3");
		}
		boolean update = m.startsWith("update") || "update".equals(r.body.optString("operation"));
		if (!update && !m.matches("(upload|create)\\w+")) {
			return code("203");
		}
		if (num.isEmpty()) {
			return code("201");
		}
		if (update ? link == null : !utilities.get(b).containsKey(num)) {
			return code("3");
		}
		if (!update && link != null) {
			return code("4");
		}
		if (!update && utilities.get(b).get(num).optBoolean("prePay")) {
			return code("8");
		}
		if (link == null) {
			link = new JSONObject().put("uid", r.uid).put("biz", b).put("userNum", num);
			links.add(link);
		}
		link.put("description", r.body.optString("description")).put("isPayAttention", r.body.optBoolean("isPayAttention"));
		if (r.body.has("isNotice")) {
			link.put("isNotice", r.body.optBoolean("isNotice"));
		}
		return update ? code("200") : ok(users(b, new JSONArray().put(account(b, link))));
	}

	private JSONObject users(String b, JSONArray list) throws Exception {
		JSONObject d = biz.getJSONObject(b);
		return new JSONObject().put("couponType", d.getInt("couponType")).put("transName", d.getString("transName")).put("dataList", list);
	}

	/** The account as the app reads it: the company's data, the user's own settings and what is due. */
	private JSONObject account(String b, JSONObject link) throws Exception {
		JSONObject a = new JSONObject(utilities.get(b).get(link.getString("userNum")).toString());
		a.remove("prePay");
		a.put("description", link.optString("description")).put("isPayAttention", link.optBoolean("isPayAttention"))
				.put("isNotice", link.optBoolean("isNotice"));
		int arrears = a.optInt("arrearsAmount");
		int due = arrears;
		switch (b) {
		case "water":
			due += a.optInt("penaltyAmount");
			break;
		case "electricity":
			arrears = 0;
			for (JSONObject p : BackendServer.list(a.getJSONArray("payList"))) {
				arrears += p.getInt("amount");
				due += p.getInt("amount") + p.getInt("penaltyAmount");
			}
			a.put("amount", arrears).put("payNum", a.getJSONArray("payList").length());
			break;
		case "gas":
			due += a.optInt("maintenanceAmount") + a.optInt("penaltyAmount");
			break;
		}
		return a.put("arrearsAmount", arrears).put("payAmount", due);
	}

	// ---------------------------------------------------------------- orders

	private String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	/** util/Signature's algorithm with the shared key. */
	private String signature(JSONObject q) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String k : SIGNED) {
			if (q.has(k)) {
				sb.append(k).append('=').append(q.getString(k)).append('&');
			}
		}
		JSONObject c = q.optJSONObject("couponList");
		if (c != null && c.optInt("useNum") > 0) {
			sb.append("couponUseNum=").append(c.optInt("useNum")).append('&');
		}
		return md5(sb + md5(s.seed.getString("signKey")));
	}

	/** Checks and stores an order; answers the order, or {code} when it is refused. */
	private JSONObject create(String b, Req r) throws Exception {
		JSONObject q = r.body;
		if (!signature(q).equals(q.optString("signature"))) {
			return code("99");
		}
		long total = q.optLong("totalAmount");
		long amount = b.equals("load") ? total : q.optLong("amount");
		if (total <= 0 || !biz.has(b)) {
			return code("203");
		}
		JSONObject o = new JSONObject().put("uid", r.uid).put("bizType", b).put("totalAmount", total).put("amount", amount);
		if (b.equals("movie")) {
			JSONObject offer = offers.get(q.optInt("id", -1));
			int num = q.optInt("num");
			if (offer == null || num <= 0 || q.optInt("mvAmount") != offer.getInt("amount") || total != (long) num * offer.getInt("amount")) {
				return code("203");
			}
			if (offer.getInt("num") < num) {
				return code("210");
			}
			o.put("voucherId", offer.getInt("id")).put("num", num);
		} else if (!b.equals("load")) {
			JSONObject a = utilities.get(b).get(q.optString("userNum"));
			if (a == null) {
				return code("3");
			}
			o.put("userNum", a.getString("userNum")).put("userName", a.getString("userName")).put("months", q.optInt("months"));
		}
		if (!b.equals("load")) {
			String bad = s.services.check(r.uid, q.optJSONObject("couponList"), biz.getJSONObject(b).getInt("couponType"), total, amount);
			if (bad != null) {
				return code(bad);
			}
			o.put("couponList", q.optJSONObject("couponList"));
		}
		String id = now("yyyyMMddHHmmss") + String.format("%04d", ++seq % 10000);
		o.put("orderId", id).put("status", "generated").put("createTime", now("yyyy-MM-dd HH:mm:ss")).put("payTime", "");
		orders.put(id, o);
		if (amount == 0) {
			markPaid(id);   // the coupons cover it all
		}
		return o;
	}

	private JSONObject order(JSONObject o) throws Exception {
		if (o.has("code")) {
			return o;
		}
		return ok(new JSONObject().put("orderId", o.getString("orderId")).put("createTime", o.getString("createTime"))
				.put("transName", biz.getJSONObject(o.getString("bizType")).getString("transName"))
				.put("totalAmount", o.getLong("totalAmount")).put("amount", o.getLong("amount")).put("addition", description(o)));
	}

	/** kkl.do: bizType "load" is an e-cash top-up order, any other bizType an order paid through the NFC pay server. */
	JSONObject kkl(Req r) throws Exception {
		String b = r.body.optString("bizType");
		JSONObject o = create(b, r);
		if (o.has("code")) {
			return o;
		}
		JSONObject d = new JSONObject().put("merchantCode", s.seed.getString("merchantCode")).put("outUserId", r.uid)
				.put("nonceStr", Long.toHexString(rnd.nextLong())).put("outOrderId", o.getString("orderId"))
				.put("orderCreateTime", now("yyyyMMddHHmmss")).put("totalAmount", o.getLong("amount"))
				.put("payNotifyUrl", s.url("sy/client/payNotify.do"));
		if (!b.equals("load")) {
			d.put("goodName", biz.getJSONObject(b).getString("transName")).put("goodsExplain", description(o)).put("lastPayTime", day(1, "yyyyMMddHHmmss"));
		}
		String sign = md5("merchantCode=" + d.getString("merchantCode") + "&outUserId=" + r.uid + "&outOrderId=" + d.getString("outOrderId")
				+ "&nonceStr=" + d.getString("nonceStr") + "&totalAmount=" + d.getLong("totalAmount") + "&" + md5(s.seed.getString("signKey")));
		o.put("sign", sign);
		return ok(d.put("sign", sign));
	}

	/** The pay side's notice {outOrderId, sign} that a kkl.do order was paid. */
	JSONObject payNotify(Req r) throws Exception {
		JSONObject o = orders.get(r.body.optString("outOrderId"));
		if (o == null || !o.optString("sign").equals(r.body.optString("sign"))) {
			return code("203");
		}
		markPaid(o.getString("orderId"));
		return code("paid".equals(o.getString("status")) ? "200" : "203");
	}

	boolean markPaid(String id) throws Exception {
		JSONObject o = orders.get(id);
		if (o == null || !"generated".equals(o.getString("status"))) {
			return false;
		}
		o.put("status", "paid").put("payTime", now("yyyy-MM-dd HH:mm:ss"));
		String b = o.getString("bizType");
		if (b.equals("movie")) {
			JSONObject offer = offers.get(o.getInt("voucherId"));
			offer.put("num", offer.getInt("num") - o.getInt("num"));
			for (int i = 0; i < o.getInt("num"); i++) {
				String c = String.format("%011d", Math.floorMod(rnd.nextLong(), 100000000000L));
				vouchers.add(new JSONObject().put("uid", o.getString("uid")).put("code", c.substring(0, 4) + " " + c.substring(4, 8) + " " + c.substring(8))
						.put("status", "3").put("validityDate", offer.getString("validityTime")).put("purchaseDate", now("yyyy-MM-dd")));
			}
		} else if (!b.equals("load")) {
			pay(b, utilities.get(b).get(o.getString("userNum")), o);
		}
		if (!b.equals("load")) {
			s.services.spend(o.getString("uid"), o.optJSONObject("couponList"), biz.getJSONObject(b).getString("transName"));
		}
		return true;
	}

	/** Takes up to left from a's key; answers what is left. */
	private static long take(JSONObject a, String key, long left) throws Exception {
		long t = Math.min(a.optLong(key), left);
		a.put(key, a.optLong(key) - t);
		return left - t;
	}

	/** The order's total (coupons included) pays penalties and arrears; TV money beyond the arrears buys months. */
	private void pay(String b, JSONObject a, JSONObject o) throws Exception {
		long left = o.getLong("totalAmount");
		switch (b) {
		case "water":
			left = take(a, "arrearsAmount", take(a, "penaltyAmount", left));
			if (a.getLong("arrearsAmount") == 0) {
				a.put("toPayList", new JSONArray());
			}
			a.getJSONArray("payList").put(new JSONObject().put("amount", o.getLong("totalAmount")).put("time", now("yyyyMMddHHmmss")));
			break;
		case "electricity":
			JSONArray rest = new JSONArray();
			for (JSONObject p : BackendServer.list(a.getJSONArray("payList"))) {
				left = take(p, "amount", take(p, "penaltyAmount", left));
				if (p.getLong("amount") + p.getLong("penaltyAmount") > 0) {
					rest.put(p);
				}
			}
			a.put("payList", rest);
			break;
		case "gas":
			left = take(a, "arrearsAmount", take(a, "maintenanceAmount", take(a, "penaltyAmount", left)));
			break;
		case "sarft":
			left = take(a, "arrearsAmount", left);
			int months = a.optInt("amountPerMonth") > 0 ? (int) (left / a.getInt("amountPerMonth")) : o.optInt("months");
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			Calendar c = Calendar.getInstance();
			String expire = a.getString("expireDate");
			if (expire.compareTo(now("yyyyMMdd")) > 0) {
				c.setTime(f.parse(expire));
			}
			c.add(Calendar.MONTH, months);
			a.put("expireDate", f.format(c.getTime()));
			break;
		}
	}

	private String description(JSONObject o) throws Exception {
		switch (o.getString("bizType")) {
		case "movie": return "电影票:" + o.getInt("num") + "张";
		case "load": return "充值金额:" + String.format("%.2f", o.getLong("totalAmount") / 100.0);
		default: return "缴费账号:" + o.getString("userNum");
		}
	}

	/** The order as a bill; transName starts with the bizType so the app picks the icon. */
	JSONObject bill(String id) throws Exception {
		JSONObject o = orders.get(id);
		String b = o.getString("bizType");
		return new JSONObject().put("transName", b.equals("load") ? "余额充值" : b).put("amount", o.getLong("amount"))
				.put("totalAmount", o.getLong("totalAmount")).put("couponAmount", o.getLong("totalAmount") - o.getLong("amount"))
				.put("billId", id).put("createTime", o.getString("createTime")).put("payTime", o.getString("payTime"))
				.put("description", description(o)).put("status", o.getString("status"));
	}

	/** The user's orders with status type ("paid"), newest first; biz_type/biz_usernum narrow it to one account. */
	JSONObject myBills(Req r) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : orders.values()) {
			if (o.getString("uid").equals(r.uid) && o.getString("status").equals(r.body.optString("type", "paid"))
					&& (!r.body.has("biz_type") || o.getString("bizType").equals(r.body.optString("biz_type")))
					&& (!r.body.has("biz_usernum") || o.optString("userNum").equals(r.body.optString("biz_usernum")))) {
				l.add(bill(o.getString("orderId")));
			}
		}
		l.sort((x, y) -> y.optString("createTime").compareTo(x.optString("createTime")));
		return ok(new JSONObject().put("billTotal", l.size()).put("bills", page(l, r.body.optInt("page_size"), r.body.optInt("page_index", 1))));
	}

	// ---------------------------------------------------------------- movie

	JSONObject movie(Req r) throws Exception {
		JSONObject movie = s.seed.getJSONObject("movie");
		switch (r.body.optString("method")) {
		case "getMovieVoucherInfo":
			JSONArray l = new JSONArray();
			for (JSONObject o : offers.values()) {
				if (o.getInt("num") > 0) {
					l.put(new JSONObject().put("id", o.getInt("id")).put("amount", o.getInt("amount")).put("num", o.getInt("num"))
							.put("validityTime", o.getString("validityTime")));
				}
			}
			if (l.length() == 0) {
				return code("210");
			}
			return ok(new JSONObject().put("posterUrl", s.url(movie.getString("poster"))).put("couponType", biz.getJSONObject("movie").getInt("couponType"))
					.put("fee", movie.getInt("fee")).put("dataList", l));
		case "getMyMovieVouchers":
			String status = r.body.optString("status");
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject v : vouchers) {
				String st = "3".equals(v.getString("status")) && v.getString("validityDate").compareTo(now("yyyy-MM-dd")) < 0 ? "0" : v.getString("status");
				if (v.getString("uid").equals(r.uid) && (status.isEmpty() || status.equals(st))) {
					mine.add(new JSONObject().put("code", v.getString("code")).put("status", st)
							.put("validityDate", v.getString("validityDate")).put("purchaseDate", v.getString("purchaseDate")));
				}
			}
			mine.sort((x, y) -> y.optString("purchaseDate").compareTo(x.optString("purchaseDate")));
			return ok(new JSONObject().put("total", mine.size()).put("dataList", page(mine, r.body.optInt("page_size"), r.body.optInt("page_index", 1))));
		case "createOrder":
			return order(create("movie", r));
		default:
			return code("203");
		}
	}
}
