package com.selrivia.smartya.server;

import static com.selrivia.smartya.server.BackendServer.code;
import static com.selrivia.smartya.server.BackendServer.day;
import static com.selrivia.smartya.server.BackendServer.now;
import static com.selrivia.smartya.server.BackendServer.ok;
import static com.selrivia.smartya.server.BackendServer.page;

import com.selrivia.smartya.server.BackendServer.Req;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** News, notices, pushes, ads, weather, the mayor's mailbox, self-service points and the lottery. */
class Info {
	private final BackendServer s;
	private final List<JSONObject> news;
	private final List<JSONObject> notices;
	private final List<JSONObject> pushes;
	private final List<JSONObject> mails;
	private final Map<String, Set<String>> delivered = new HashMap<>();
	private final Map<String, Integer> chances = new HashMap<>();
	private int draws;

	Info(BackendServer s) throws Exception {
		this.s = s;
		news = dated(s.seed.getJSONArray("news"));
		notices = dated(s.seed.getJSONArray("notices"));
		pushes = dated(s.seed.getJSONArray("pushes"));
		mails = BackendServer.list(s.seed.getJSONArray("mails"));
		for (JSONObject m : mails) {
			m.put("time", day(-m.getInt("daysAgo"), "yyyy-MM-dd HH:mm:ss"));
		}
		JSONObject c = s.seed.getJSONObject("lottery").getJSONObject("chances");
		for (java.util.Iterator<String> k = c.keys(); k.hasNext(); ) {
			String uid = k.next();
			chances.put(uid, c.getInt(uid));
		}
	}

	/** Items with "daysAgo" get their "date" (yyyy-MM-dd) from today. */
	private static List<JSONObject> dated(JSONArray a) throws Exception {
		List<JSONObject> l = BackendServer.list(a);
		for (JSONObject o : l) {
			o.put("date", day(-o.getInt("daysAgo"), "yyyy-MM-dd"));
		}
		return l;
	}

	private JSONObject find(List<JSONObject> l, String id) {
		for (JSONObject o : l) {
			if (o.optString("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	private JSONObject newsItem(JSONObject n, boolean full) throws Exception {
		JSONArray urls = new JSONArray();
		for (int i = 0; i < n.getJSONArray("images").length(); i++) {
			urls.put(s.url(n.getJSONArray("images").getString(i)));
		}
		return new JSONObject().put("id", n.getString("id")).put("title", n.getString("title")).put("date", n.getString("date"))
				.put("content", n.getString(full ? "body" : "summary")).put("resource", n.getString("resource")).put("urls", urls);
	}

	JSONObject recommends(Req r) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject n : news) {
			if (n.optBoolean("recommend")) {
				l.add(newsItem(n, false));
			}
		}
		return ok(new JSONObject().put("dataList", page(l, r.body.optInt("page_size"), r.body.optInt("page_index", 1))));
	}

	JSONObject news(Req r) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject n : news) {
			l.add(newsItem(n, false));
		}
		return ok(new JSONObject().put("dataTotal", l.size()).put("dataList", page(l, r.body.optInt("page_size"), r.body.optInt("page_index", 1))));
	}

	JSONObject newsInfo(Req r) throws Exception {
		JSONObject n = find(news, r.body.optString("id"));
		return n == null ? code("203") : ok(newsItem(n, true));
	}

	private JSONObject noticeItem(JSONObject n, boolean full) throws Exception {
		return new JSONObject().put("id", n.getString("id")).put("title", n.getString("title")).put("date", n.getString("date"))
				.put("content", n.getString(full ? "body" : "summary")).put("url", s.url(n.getString("image")))
				.put("isimportant", n.optBoolean("important") ? "1" : "0");
	}

	JSONObject notices(Req r) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject n : notices) {
			l.add(noticeItem(n, false));
		}
		return ok(new JSONObject().put("dataTotal", l.size()).put("dataList", page(l, r.body.optInt("page_size"), r.body.optInt("page_index", 1))));
	}

	JSONObject noticeInfo(Req r) throws Exception {
		JSONObject n = find(notices, r.body.optString("id"));
		return n == null ? code("203") : ok(noticeItem(n, true));
	}

	/** type "0" (first login on this phone) sends every push again; "1" only those not sent yet. */
	JSONObject push(Req r) throws Exception {
		Set<String> sent = delivered.computeIfAbsent(r.uid, k -> new HashSet<>());
		if ("0".equals(r.body.optString("type"))) {
			sent.clear();
		}
		JSONArray out = new JSONArray();
		for (JSONObject p : pushes) {
			if (sent.add(p.getString("id"))) {
				out.put(new JSONObject().put("id", p.getString("id")).put("title", p.getString("title")).put("date", p.getString("date"))
						.put("content", p.getString("content")).put("type", p.getInt("type")).put("nid", p.getString("nid"))
						.put("isimportant", p.getInt("isimportant")));
			}
		}
		return ok(new JSONObject().put("dataList", out));
	}

	/** method AD_20140903: the home banner ads, data is an array. */
	JSONObject clientProperty(Req r) throws Exception {
		if (!"AD_20140903".equals(r.body.optString("method"))) {
			return code("203");
		}
		JSONArray out = new JSONArray();
		for (JSONObject a : BackendServer.list(s.seed.getJSONArray("ads"))) {
			out.put(new JSONObject().put("purl", s.url(a.getString("image"))).put("title", a.getString("title"))
					.put("url", a.has("page") ? s.url("resource/ad/" + a.getString("id") + ".html") : ""));
		}
		return ok(out);
	}

	String adPage(String id) throws Exception {
		for (JSONObject a : BackendServer.list(s.seed.getJSONArray("ads"))) {
			if (a.getString("id").equals(id) && a.has("page")) {
				return html(a.getString("title"), "<img src=\"" + s.url(a.getString("image")) + "\" width=\"100%\"/><p>" + a.getString("page") + "</p>");
			}
		}
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/><meta name=\"viewport\" content=\"width=device-width\"/><title>"
				+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	// ---------------------------------------------------------------- weather

	/** The area's current observation, three-day forecast (from today) and indexes. */
	JSONObject weather(Req r) throws Exception {
		JSONObject a = s.seed.getJSONObject("weather").optJSONObject(r.body.optString("areaid"));
		if (a == null) {
			return code("203");
		}
		JSONArray o = a.getJSONArray("observe");
		JSONObject observe = new JSONObject().put("l", new JSONObject().put("l1", o.getString(0)).put("l2", o.getString(1))
				.put("l3", o.getInt(2)).put("l4", o.getInt(3)).put("l7", now("HH") + ":00"));
		JSONArray days = new JSONArray();
		for (int i = 0; i < a.getJSONArray("forecast").length(); i++) {
			JSONArray f = a.getJSONArray("forecast").getJSONArray(i);
			days.put(new JSONObject().put("fa", String.format("%02d", f.getInt(0))).put("fb", String.format("%02d", f.getInt(1)))
					.put("fc", f.getString(2)).put("fd", f.getString(3)).put("fe", f.getString(4)).put("ff", f.getString(5))
					.put("fg", f.getString(6)).put("fh", f.getString(7)).put("fi", a.getString("sun")));
		}
		JSONObject forecast = new JSONObject().put("c", new JSONObject().put("c1", r.body.optString("areaid")).put("c3", a.getString("name")))
				.put("f", new JSONObject().put("f0", now("yyyyMMdd") + "0800").put("f1", days));
		JSONObject index = new JSONObject().put("i", s.seed.getJSONArray("weatherIndex"));
		return ok(new JSONObject().put("observe", observe).put("forecast3d", forecast).put("index", index));
	}

	// ---------------------------------------------------------------- mailbox, self-help

	/** type "-1" secretary's box, "-2" mayor's box (public letters), "0" the user's own letters. */
	JSONObject mailbox(Req r) throws Exception {
		String type = r.body.optString("type");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject m : mails) {
			if ("0".equals(type) ? r.uid.equals(m.optString("uid")) : type.equals(m.getString("mtype")) && m.optBoolean("public")) {
				JSONObject item = new JSONObject(m.toString());
				item.remove("uid");
				item.remove("daysAgo");
				item.remove("public");
				l.add(item);
			}
		}
		l.sort((x, y) -> y.optString("time").compareTo(x.optString("time")));
		return ok(new JSONObject().put("dataTotal", l.size()).put("dataList", page(l, r.body.optInt("page_size"), r.body.optInt("page_index", 1))));
	}

	/** A new letter to box mtype ("-1" or "-2") in category sort ("1"-"5"); it shows among the user's letters. */
	JSONObject addQuiz(Req r) throws Exception {
		String mtype = r.body.optString("mtype");
		String sort = r.body.optString("sort");
		String title = r.body.optString("title").trim();
		String content = r.body.optString("content").trim();
		if (title.isEmpty() || content.isEmpty()) {
			return code("201");
		}
		if (!mtype.matches("-[12]") || !sort.matches("[1-5]")) {
			return code("203");
		}
		JSONObject u = s.accounts.user(r.uid);
		mails.add(new JSONObject().put("uid", r.uid).put("daysAgo", 0).put("public", false).put("name", u.getString("nick_name"))
				.put("address", "").put("phone", u.getString("phone")).put("type", "未回复").put("mtype", mtype).put("sort", sort)
				.put("select", "").put("secret", 1).put("title", title).put("content", content)
				.put("summary", content.length() > 40 ? content.substring(0, 40) : content).put("time", now("yyyy-MM-dd HH:mm:ss")));
		return code("200");
	}

	JSONObject selfhelp(Req r) throws Exception {
		return ok(new JSONObject().put("dataList", s.seed.getJSONArray("selfhelp")));
	}

	// ---------------------------------------------------------------- lottery

	void addChances(String uid, int n) {
		chances.merge(uid, n, Integer::sum);
	}

	/** 200 with the page url while the user has draws left, 210 otherwise. */
	JSONObject lottery(Req r) throws Exception {
		if (chances.getOrDefault(r.uid, 0) <= 0) {
			return code("210");
		}
		return ok(new JSONObject().put("url", s.url("resource/lottery/lottery.html")).put("type", s.seed.getJSONObject("lottery").getString("type")));
	}

	/**
	 * The lottery page, opened as lottery.html?u_id=E(uid)&u_s=...; "&draw=1" spends a draw. Prizes
	 * come round in the seed's order; a prize gives coupons (gift type 6, festival activity).
	 */
	String lotteryPage(Map<String, String> q) throws Exception {
		String uid = s.accounts.live(s.decode(q.get("u_id")), q.get("u_s"));
		if (uid == null) {
			return html("抽奖", "<p>登录已失效，请重新登录。</p><a href=\"http://action/#goHome\">返回首页</a>");
		}
		String msg = "";
		int left = chances.getOrDefault(uid, 0);
		if ("1".equals(q.get("draw")) && left > 0) {
			chances.put(uid, --left);
			JSONArray prizes = s.seed.getJSONObject("lottery").getJSONArray("prizes");
			JSONObject p = prizes.getJSONObject(draws++ % prizes.length());
			if (p.getInt("num") > 0) {
				s.services.grant(uid, p.getInt("type"), p.getInt("num"), p.getInt("days"), 6, p.getString("name"), "", null);
				msg = "<p>恭喜您抽中：" + p.getString("name") + "！券已放入“我的代金券”。</p>";
			} else {
				msg = "<p>" + p.getString("name") + "</p>";
			}
		}
		String self = "lottery.html?u_id=" + URLEncoder.encode(q.get("u_id"), "UTF-8") + "&u_s=" + URLEncoder.encode(q.get("u_s"), "UTF-8");
		return html("幸运抽奖", msg + "<p>您还有 " + left + " 次抽奖机会</p>"
				+ (left > 0 ? "<p><a id=\"draw\" href=\"" + self + "&draw=1\">立即抽奖</a></p>" : "")
				+ "<p><a href=\"http://action/#myTicket\">查看我的券</a></p><p><a href=\"http://action/#goHome\">返回首页</a></p>");
	}
}
