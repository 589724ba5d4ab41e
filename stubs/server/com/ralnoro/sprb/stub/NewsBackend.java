// Stands in for the app's news backend (/api/a/*.ashx, /api/zhibo/*, /api/epaper/*, /api/dy/*,
// the push service's /1/b.ashx, the article and shop pages and the images its data names). Every answer
// is computed from store.json beside this file, loaded at start and changed by the add,
// register, login and regdevice requests. The splash's setting (which of the ads, the grey-mode
// value) can be changed by a test through setSplash, as the backend's editors would.
package com.ralnoro.sprb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ralnoro.sprb.stub.StubServer.Reply;
import com.ralnoro.sprb.stub.StubServer.Req;
import com.ralnoro.sprb.stub.StubServer.Route;
import com.ralnoro.sprb.stub.StubServer.Upload;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NewsBackend {
	private static final String FILE = "stubs/server/com/ralnoro/sprb/stub/store.json";
	private static final String DETAIL = "http://m.news.example/api/detail.aspx?id=";
	private static final String SHARE = "http://m.news.example/m/detail.aspx?id=";
	private static final String HEAD = "http://img.example/pic/head0.png";
	private static final Pattern PIC = Pattern.compile("http://[^/]+\\.example(/pic/([^/?]+))");
	private static JsonObject db;
	private static int nextId;

	static void install() throws IOException {
		File f = new File(System.getProperty("basedir", "."), FILE);
		db = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		nextId = 1000;
		// links the data leaves out point at the article pages below
		for (String k : new String[] {"news", "events", "epaper"}) {
			for (JsonObject o : all(k)) {
				if (!o.has("link")) o.addProperty("link", DETAIL + s(o, "id"));
				if (!o.has("share_url")) o.addProperty("share_url", SHARE + s(o, "id"));
				if (!o.has("iscomment")) o.addProperty("iscomment", true);
			}
		}
		for (String k : new String[] {"voices", "articles"}) {
			for (JsonObject o : all(k)) if (!o.has("url")) o.addProperty("url", SHARE + s(o, "id"));
		}
		pictures(db);
		pictures(new JsonPrimitive(HEAD));

		on("/api/a/posts.ashx", NewsBackend::posts);
		on("/api/a/posts_tuji.ashx", r -> {
			JsonObject o = item(r.get("category"));
			return o == null || !o.has("imgs") ? fail("no such atlas") : ok(o.get("imgs"));
		});
		on("/api/a/comments.ashx", NewsBackend::comments);
		on("/api/a/user_collection.ashx", NewsBackend::collections);
		on("/api/a/baoliao.ashx", NewsBackend::voices);
		on("/api/a/hd.ashx", r -> list(r) ? okS(page(r, groups("hd", all("events")))) : failS("unknown action"));
		on("/api/a/user.ashx", r -> {
			JsonObject u = find("users", "user_id", r.get("user_id"));
			return !"info".equals(r.get("action")) ? fail("unknown action") : u == null ? fail("no such user") : ok(user(u));
		});
		on("/api/a/login.ashx", NewsBackend::login);
		on("/api/a/feedback.ashx", NewsBackend::feedback);
		on("/api/a/search.ashx", r -> {
			String kw = r.get("title").toLowerCase();
			if (!list(r)) return failS("unknown action");
			return okS(page(r, groups("news", filter("news", o -> !kw.isEmpty()
					&& (s(o, "title") + " " + s(o, "des")).toLowerCase().contains(kw)))));
		});
		on("/api/a/service.ashx", r -> {
			if (!list(r)) return fail("unknown action");
			JsonArray weather = new JsonArray();
			weather.add(db.get("weather"));
			return ok(array(block("weather", weather), block("apply", db.getAsJsonArray("services"))));
		});
		on("/api/a/start.ashx", NewsBackend::splash);
		on("/api/a/category.ashx", r -> list(r) ? ok(page(r, all("categories"))) : fail("unknown action"));
		on("/api/zhibo/zhibolist.ashx", r -> {
			String cat = r.get("category");
			List<JsonElement> l = new ArrayList<>();
			for (JsonObject o : filter("lives", o -> cat.isEmpty() || cat.equals(s(o, "category")))) l.add(without(o, "posts"));
			return list(r) ? okS(page(r, l)) : failS("unknown action");
		});
		on("/api/zhibo/phone/reply.ashx", r -> {
			JsonObject live = find("lives", "ID", r.get("category"));
			if (!list(r) || live == null) return fail(live == null ? "no such live" : "unknown action");
			JsonObject o = answer(0, page(r, all(live.getAsJsonArray("posts"))));
			o.add("head", array(without(live, "posts")));
			return Reply.json(o);
		});
		on("/api/epaper/posts.ashx", r -> list(r) ? okS(page(r, groups("news", all("epaper")))) : failS("unknown action"));
		on("/api/epaper/ep_search.ashx", r -> {
			String day = day(r.get("title"));
			if (!list(r)) return failS("unknown action");
			return okS(page(r, groups("news", filter("epaper", o -> !day.isEmpty() && day.equals(day(s(o, "dat")))))));
		});
		on("/api/dy/my_con.ashx", NewsBackend::mySubscriptions);
		on("/api/dy/wx_con.ashx", r -> {
			String cart = r.get("category"), g = r.get("gzhid");
			if (!list(r)) return fail("unknown action");
			return ok(page(r, articles(o -> (cart.isEmpty() || cart.equals("0") || cart.equals(s(o, "cartid")))
					&& (g.isEmpty() || g.equals(s(o, "gzhid"))))));
		});
		on("/1/b.ashx", NewsBackend::device);
		on("/api/detail.aspx", r -> detail(r.get("id")));
		on("/m/detail.aspx", r -> detail(r.get("id")));
		on("/cms/news/vote/v.aspx", r -> detail(r.get("i")));
		on("/m/detail_zt.aspx", NewsBackend::topic);
		on("/m/zhibo.aspx", NewsBackend::livePage);
		on("/api/dy/gzh_cart.ashx", r -> list(r) ? ok(sourceCarts()) : fail("unknown action"));
		on("/api/a/link.ashx", r -> crowdfunding());
		on("/app/shopping.php", NewsBackend::shop);
		on("/app/index.php", NewsBackend::orders);
	}

	/** Store changes and reads run one at a time. */
	private static void on(String path, Route route) {
		StubServer.route(path, r -> {
			synchronized (NewsBackend.class) {
				return route.handle(r);
			}
		});
	}

	// ---- news lists

	/** A category's (or a topic's) news: the "hd" carousel first, one "news" group per item, the "ad" group. */
	private static Reply posts(Req r) {
		String cat = r.get("category"), topic = r.get("topicid");
		if (!list(r)) return failS("unknown action");
		List<JsonObject> hd = new ArrayList<>(), ad = new ArrayList<>(), rows = new ArrayList<>();
		for (JsonObject o : filter("news", o -> (topic.isEmpty() || topic.equals(s(o, "topicid")))
				&& (cat.isEmpty() || cat.equals("0") || cat.equals(s(o, "category"))))) {
			("hd".equals(s(o, "slot")) ? hd : "ad".equals(s(o, "slot")) ? ad : rows).add(o);
		}
		List<JsonElement> out = new ArrayList<>();
		if (!hd.isEmpty()) out.add(group("hd", hd));
		out.addAll(groups("news", rows));
		if (!ad.isEmpty()) out.add(Math.min(out.size(), 3), group("ad", ad));
		return okS(page(r, out));
	}

	private static Reply comments(Req r) {
		String action = r.get("action"), post = r.get("post_id"), uid = r.get("user_id");
		if ("add".equals(action)) {
			JsonObject u = find("users", "user_id", uid);
			if (u == null) return fail("please log in first");
			if (item(post) == null || r.get("comment_content").isEmpty()) return fail("nothing to comment on");
			JsonObject c = new JsonObject();
			c.addProperty("comment_ID", newId());
			c.addProperty("comment_post_ID", post);
			c.addProperty("user_id", uid);
			c.addProperty("comment_author", s(u, "display_name"));
			c.addProperty("comment_author_email", s(u, "user_email"));
			c.addProperty("comment_date", now());
			c.addProperty("comment_content", r.get("comment_content"));
			c.addProperty("comment_approved", "1");
			c.addProperty("comment_parent", "0");
			c.addProperty("user_head", s(u, "user_head"));
			prepend("comments", c);
			return ok(array(c));
		}
		if ("list".equals(action) && !post.isEmpty()) return ok(page(r, filter("comments", o -> post.equals(s(o, "comment_post_ID")))));
		// a user's comments, as the items commented on
		if ("mylist".equals(action) || "list".equals(action) && !uid.isEmpty()) {
			List<String> ids = new ArrayList<>();
			for (JsonObject o : filter("comments", o -> uid.equals(s(o, "user_id")))) {
				if (!ids.contains(s(o, "comment_post_ID"))) ids.add(s(o, "comment_post_ID"));
			}
			return okS(page(r, items(ids)));
		}
		return fail("unknown action");
	}

	/** add toggles: 1 when now collected, 0 when un-collected. */
	private static Reply collections(Req r) {
		String uid = r.get("user_id"), inf = r.get("inf_id");
		if ("add".equals(r.get("action"))) {
			if (find("users", "user_id", uid) == null) return fail("please log in first");
			if (item(inf) == null) return fail("no such item");
			JsonArray c = db.getAsJsonArray("collections");
			for (int i = 0; i < c.size(); i++) {
				JsonObject o = c.get(i).getAsJsonObject();
				if (uid.equals(s(o, "user_id")) && inf.equals(s(o, "inf_id"))) {
					c.remove(i);
					return ok(new JsonPrimitive(0));
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("user_id", uid);
			o.addProperty("inf_id", inf);
			prepend("collections", o);
			return ok(new JsonPrimitive(1));
		}
		if (!list(r)) return failS("unknown action");
		List<String> ids = new ArrayList<>();
		for (JsonObject o : filter("collections", o -> uid.equals(s(o, "user_id")))) ids.add(s(o, "inf_id"));
		return okS(page(r, items(ids)));
	}

	// ---- people's voice, feedback, users, devices

	private static Reply voices(Req r) {
		if ("add".equals(r.get("action"))) {
			if (r.get("des").isEmpty()) return fail("please say what happened");
			String id = newId();
			StringBuilder names = new StringBuilder();
			int n = 0;
			for (Upload f : r.files.values()) {
				int dot = f.filename.lastIndexOf('.');
				String path = "/upload/" + id + "_" + n++ + (dot < 0 ? ".jpg" : f.filename.substring(dot));
				StubServer.image(path, f.data);
				names.append(names.length() > 0 ? "|" : "").append("http://img.example").append(path);
			}
			JsonObject v = new JsonObject();
			v.addProperty("id", id);
			v.addProperty("user_id", r.get("user_id"));
			v.addProperty("check", r.get("check").isEmpty() ? "0" : r.get("check"));
			v.addProperty("zhibo_id", "0");
			v.addProperty("cart", r.get("cart"));
			v.addProperty("status", 0);
			v.addProperty("des", r.get("des"));
			v.addProperty("dat", now());
			v.addProperty("filename", names.toString());
			v.addProperty("name", r.get("name"));
			v.addProperty("tel", r.get("tel"));
			v.addProperty("url", SHARE + id);
			prepend("voices", v);
			return ok(new JsonPrimitive("received, thank you"));
		}
		String check = r.get("check"), uid = r.get("user_id");
		if (!list(r)) return fail("unknown action");
		return ok(page(r, filter("voices", o -> (check.isEmpty() || check.equals(s(o, "check")))
				&& (uid.isEmpty() || uid.equals(s(o, "user_id"))))));
	}

	private static Reply feedback(Req r) {
		if ("add".equals(r.get("action"))) {
			if (r.get("con").isEmpty()) return fail("please write your feedback");
			JsonObject o = new JsonObject();
			o.addProperty("id", newId());
			o.addProperty("tel", r.get("tel"));
			o.addProperty("con", r.get("con"));
			o.addProperty("dat", now());
			prepend("feedback", o);
			return ok(new JsonPrimitive("thank you for your feedback"));
		}
		return list(r) ? ok(page(r, all("feedback"))) : fail("unknown action");
	}

	private static Reply login(Req r) {
		String action = r.get("action"), email = r.get("user_email"), pass = r.get("user_pass");
		if (r.query.contains("user_pass=")) return fail("the password belongs in the POST body");
		if ("register".equals(action)) {
			if (r.get("nickname").isEmpty() || email.isEmpty() || pass.isEmpty()) return fail("nickname, e-mail and password are needed");
			if (find("users", "user_email", email) != null) return fail("this e-mail is registered already");
			JsonObject u = new JsonObject();
			u.addProperty("user_id", newId());
			u.addProperty("user_email", email);
			u.addProperty("user_pass", pass);
			u.addProperty("display_name", r.get("nickname"));
			u.addProperty("user_head", HEAD);
			db.getAsJsonArray("users").add(u);
			return ok(new JsonPrimitive("registered, please log in"));
		}
		if ("login".equals(action)) {
			JsonObject u = find("users", "user_email", email);
			return u == null || !pass.equals(s(u, "user_pass")) ? fail("wrong e-mail or password") : ok(user(u));
		}
		if (Arrays.asList("wxlogin", "qqlogin", "wblogin").contains(action)) {
			String openid = r.get("openid");
			if (openid.isEmpty()) return fail("login refused: no openid");
			JsonObject u = find("users", "openid", openid);
			if (u == null) {
				u = new JsonObject();
				u.addProperty("user_id", newId());
				u.addProperty("openid", openid);
				u.addProperty("display_name", r.get("nickname").isEmpty() ? "user " + openid : r.get("nickname"));
				u.addProperty("user_head", r.get("user_head").isEmpty() ? HEAD : r.get("user_head"));
				db.getAsJsonArray("users").add(u);
			}
			return ok(user(u));
		}
		return fail("unknown action");
	}

	private static Reply device(Req r) {
		String token = r.get("token");
		JsonObject o = new JsonObject();
		String error = !"regdevice".equals(r.get("action")) ? "unknown action" : token.isEmpty() ? "no device token" : "";
		if (error.isEmpty() && filter("devices", d -> token.equals(s(d, "token"))).isEmpty()) {
			JsonObject d = new JsonObject();
			d.addProperty("appid", r.get("appid"));
			d.addProperty("token", token);
			db.getAsJsonArray("devices").add(d);
		}
		o.addProperty("HasError", !error.isEmpty());
		o.addProperty("ErrorMessage", error);
		return Reply.json(o);
	}

	// ---- subscriptions

	/** One entry per subscribed source ("category" = gzhid,gzhid,...) with its newest three articles. */
	private static Reply mySubscriptions(Req r) {
		List<String> ids = Arrays.asList(r.get("category").split(","));
		if (!list(r)) return fail("unknown action");
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject src : filter("sources", o -> ids.contains(s(o, "gzhid")))) {
			JsonObject m = new JsonObject();
			m.addProperty("id", s(src, "gzhid"));
			m.addProperty("sourcename", s(src, "sourcename"));
			m.addProperty("headimage", s(src, "headimage"));
			List<JsonObject> a = articles(o -> s(src, "gzhid").equals(s(o, "gzhid")));
			m.add("infolist", page(null, a.subList(0, Math.min(3, a.size()))));
			out.add(m);
		}
		return ok(page(r, out));
	}

	/** Articles with their source's name. */
	private static List<JsonObject> articles(Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : filter("articles", p)) {
			JsonObject a = o.deepCopy();
			JsonObject src = find("sources", "gzhid", s(o, "gzhid"));
			a.addProperty("sourcename", src == null ? "" : s(src, "sourcename"));
			out.add(a);
		}
		return out;
	}

	/** The source categories, each with its sources and their subscriber counts. */
	private static JsonArray sourceCarts() {
		JsonArray out = new JsonArray();
		for (JsonObject c : all("carts")) {
			JsonArray l = new JsonArray();
			for (JsonObject e : all(c.getAsJsonArray("sources"))) {
				JsonObject g = find("sources", "gzhid", s(e, "gzhid")).deepCopy();
				g.addProperty("count", s(e, "count"));
				l.add(g);
			}
			JsonObject o = new JsonObject();
			o.addProperty("cartname", s(c, "cartname"));
			o.add("list", l);
			out.add(o);
		}
		return out;
	}

	// ---- pages for the web views

	private static Reply detail(String id) {
		JsonObject o = item(id);
		if (o == null) return null;
		String title = o.has("title") ? s(o, "title") : s(o, "cart");
		String pic = o.has("pic") ? s(o, "pic") : o.has("imglink") ? s(o, "imglink") : s(o, "filename");
		StringBuilder b = new StringBuilder("<p>" + esc(s(o, "dat")) + "</p>");
		// a tip-off shows all its pictures and its state
		for (String p : pic.split("\\|")) if (!p.isEmpty()) b.append("<img src=\"").append(p).append("\">");
		if (o.has("zhibo_id")) b.append("<p>").append(new String[] {"Not accepted", "Processing", "Replied"}[Math.min(2, o.get("status").getAsInt())]).append("</p>");
		return page(title, b + "<p>" + esc(s(o, "des")) + "</p>");
	}

	private static Reply topic(Req r) {
		String id = r.get("id");
		List<JsonObject> items = filter("news", o -> id.equals(s(o, "topicid")));
		if (id.isEmpty() || items.isEmpty()) return null;
		StringBuilder b = new StringBuilder("<ul>");
		for (JsonObject o : items) b.append("<li><a href=\"").append(s(o, "link")).append("\">").append(esc(s(o, "title"))).append("</a></li>");
		List<JsonObject> heads = filter("news", o -> "2".equals(s(o, "label")) && id.equals(s(o, "keys")));
		return page(heads.isEmpty() ? "Topic " + id : s(heads.get(0), "title"), b + "</ul>");
	}

	private static Reply livePage(Req r) {
		JsonObject live = find("lives", "ID", r.get("category"));
		if (live == null) return null;
		StringBuilder b = new StringBuilder("<p>" + esc(s(live, "post_content")) + "</p><ul>");
		for (JsonObject p : all(live.getAsJsonArray("posts"))) {
			b.append("<li>").append(esc(s(p, "Createtime") + " " + s(p, "UserName") + ": " + s(p, "Rcont"))).append("</li>");
		}
		return page(s(live, "post_title"), b + "</ul>");
	}

	/**
	 * Sets up the splash: ad names one of store.json's "splash_ads" (a name it lacks: no ad, the
	 * answer has none), bg the grey-mode value ("4" is grey); null, null: the store's "splash".
	 * Kept in the system properties, as CloudBackend's state.
	 */
	public static void setSplash(String ad, String bg) {
		put("stub.news.splash.ad", ad);
		put("stub.news.splash.bg", bg);
	}

	/** Takes start.ashx down (503) or brings it back. */
	public static void setSplashDown(boolean down) {
		put("stub.news.splash.down", down ? "true" : null);
	}

	private static void put(String k, String v) {
		if (v == null) System.clearProperty(k); else System.setProperty(k, v);
	}

	/** {"bg": .., "ad": {"video", "gif", "pic", "time"}} for the ad that is set up. */
	private static Reply splash(Req r) {
		if (!list(r)) return fail("unknown action");
		if (System.getProperty("stub.news.splash.down") != null) {
			return new Reply(503, "text/plain", "service unavailable".getBytes(StandardCharsets.UTF_8));
		}
		JsonObject set = db.getAsJsonObject("splash"), o = new JsonObject();
		o.addProperty("bg", System.getProperty("stub.news.splash.bg", s(set, "bg")));
		JsonElement ad = db.getAsJsonObject("splash_ads").get(System.getProperty("stub.news.splash.ad", s(set, "ad")));
		if (ad != null) o.add("ad", ad);
		return Reply.json(o);
	}

	/** The crowdfunding projects. */
	private static Reply crowdfunding() {
		StringBuilder b = new StringBuilder("<ul>");
		for (JsonObject o : all("crowdfunding")) {
			b.append("<li><b>").append(esc(s(o, "title"))).append("</b> ").append(esc(s(o, "des")))
					.append(" (").append(esc(s(o, "raised"))).append(" of ").append(esc(s(o, "goal"))).append(")</li>");
		}
		return page("Crowdfunding", b + "</ul>");
	}

	/** A shop's goods; its buttons ask the app for the member (appMemberLogin) and to share the shop (appMemberShare). */
	private static Reply shop(Req r) {
		JsonObject shop = find("shops", "i", r.get("i"));
		if (shop == null) return null;
		JsonObject share = new JsonObject();
		share.addProperty("title", s(shop, "title"));
		share.addProperty("url", "http://mall.example/app/shopping.php?i=" + s(shop, "i"));
		share.addProperty("desc", s(shop, "desc"));
		share.addProperty("photo", s(shop, "photo"));
		StringBuilder b = new StringBuilder("<p id=\"member\"><button onclick=\"login()\">Log in</button></p>"
				+ "<button onclick=\"share()\">Share</button><ul>");
		for (JsonObject g : all(shop.getAsJsonArray("goods"))) {
			b.append("<li><img src=\"").append(s(g, "media_path")).append("\"> ").append(esc(s(g, "title"))).append(" ¥")
					.append(esc(s(g, "marketprice"))).append(" <s>¥").append(esc(s(g, "originalprice"))).append("</s> ")
					.append(esc(s(g, "type"))).append("</li>");
		}
		return page(s(shop, "title"), b + "</ul><script>var SHARE = " + share + ";\n"
				+ "function bridge(f) { if (window.WebViewJavascriptBridge) f(); else document.addEventListener('WebViewJavascriptBridgeReady', f); }\n"
				+ "function login() { bridge(function() { WebViewJavascriptBridge.callHandler('appMemberLogin', '', function(id) {"
				+ " document.getElementById('member').textContent = 'Member ' + id; }); }); }\n"
				+ "function share() { bridge(function() { WebViewJavascriptBridge.callHandler('appMemberShare', JSON.stringify(SHARE)); }); }\n"
				+ "</script>");
	}

	/** A member's orders in a shop (do=myorder, appuid = user id). */
	private static Reply orders(Req r) {
		JsonObject shop = find("shops", "i", r.get("i"));
		if (shop == null || !"myorder".equals(r.get("do"))) return null;
		List<JsonObject> mine = filter("orders", o -> s(shop, "i").equals(s(o, "i")) && r.get("appuid").equals(s(o, "user_id")));
		StringBuilder b = new StringBuilder(mine.isEmpty() ? "<p>No orders yet.</p>" : "<ul>");
		for (JsonObject o : mine) {
			for (JsonObject g : all(shop.getAsJsonArray("goods"))) {
				if (s(g, "id").equals(s(o, "goods"))) b.append("<li>").append(esc(s(o, "dat") + " " + s(g, "title") + " x" + s(o, "count"))).append("</li>");
			}
		}
		return page("My orders", mine.isEmpty() ? b.toString() : b + "</ul>");
	}

	private static Reply page(String title, String body) {
		return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- helpers

	private static boolean list(Req r) {
		return "list".equals(r.get("action"));
	}

	/** An item the lists and pages can name, by id. */
	private static JsonObject item(String id) {
		for (String k : new String[] {"news", "events", "epaper", "voices", "articles"}) {
			JsonObject o = find(k, "id", id);
			if (o != null) return o;
		}
		return null;
	}

	/** The items of ids, one "news" group each, skipping ids no longer in the store. */
	private static List<JsonElement> items(List<String> ids) {
		List<JsonObject> l = new ArrayList<>();
		for (String id : ids) {
			JsonObject o = item(id);
			if (o != null) l.add(o);
		}
		return groups("news", l);
	}

	private static JsonObject group(String type, List<JsonObject> list) {
		JsonObject g = new JsonObject();
		g.addProperty("type", type);
		g.add("list", page(null, list));
		return g;
	}

	private static List<JsonElement> groups(String type, List<JsonObject> items) {
		List<JsonElement> out = new ArrayList<>();
		for (JsonObject o : items) out.add(group(type, Collections.singletonList(o)));
		return out;
	}

	private static JsonObject block(String type, JsonArray list) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.add("list", list);
		return o;
	}

	/** One page of l by "page" (from 1) and "per" (20); all of l when r is null. */
	private static JsonArray page(Req r, List<? extends JsonElement> l) {
		int per = r == null ? l.size() : Math.max(r.num("per", 20), 1);
		int from = r == null ? 0 : (Math.max(r.num("page", 1), 1) - 1) * per;
		JsonArray a = new JsonArray();
		for (int i = from; i < Math.min(l.size(), from + per); i++) a.add(l.get(i));
		return a;
	}

	private static JsonArray array(JsonElement... e) {
		JsonArray a = new JsonArray();
		for (JsonElement x : e) a.add(x);
		return a;
	}

	private static List<JsonObject> all(String key) {
		return all(db.getAsJsonArray(key));
	}

	private static List<JsonObject> all(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a) l.add(e.getAsJsonObject());
		return l;
	}

	private static List<JsonObject> filter(String key, Predicate<JsonObject> p) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : all(key)) if (p.test(o)) l.add(o);
		return l;
	}

	private static JsonObject find(String key, String field, String value) {
		List<JsonObject> l = filter(key, o -> !value.isEmpty() && value.equals(s(o, field)));
		return l.isEmpty() ? null : l.get(0);
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonObject without(JsonObject o, String key) {
		JsonObject c = o.deepCopy();
		c.remove(key);
		return c;
	}

	private static JsonObject user(JsonObject u) {
		return without(u, "user_pass");
	}

	/** Newest first. */
	private static void prepend(String key, JsonObject o) {
		JsonArray a = array(o);
		a.addAll(db.getAsJsonArray(key));
		db.add(key, a);
	}

	private static String newId() {
		return String.valueOf(nextId++);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** A date as y-m-d without leading zeros, whatever the separators: "2024-05-03" and "2024-5-3" agree. */
	private static String day(String s) {
		StringBuilder b = new StringBuilder();
		for (String part : s.split("\\D+")) if (!part.isEmpty()) b.append(b.length() > 0 ? "-" : "").append(part.replaceFirst("^0+(?=\\d)", ""));
		return b.toString();
	}

	/** Error int 0 / 1, as most callers read it. */
	private static JsonObject answer(int error, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("error", error);
		o.add("data", data);
		return o;
	}

	private static Reply ok(JsonElement data) {
		return Reply.json(answer(0, data));
	}

	private static Reply fail(String msg) {
		return Reply.json(answer(1, new JsonPrimitive(msg)));
	}

	/** Error string "0" / "1", as the NewsesSet and LiveNew callers read it. */
	private static Reply okS(JsonArray data) {
		JsonObject o = new JsonObject();
		o.addProperty("error", "0");
		o.add("data", data);
		return Reply.json(o);
	}

	private static Reply failS(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("error", "1");
		o.addProperty("data", msg);
		return Reply.json(o);
	}

	/** Registers a solid PNG for every http://*.example/pic/... the data names. */
	private static void pictures(JsonElement e) throws IOException {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) pictures(x.getValue());
		} else if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) pictures(x);
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			for (String url : e.getAsString().split("\\|")) {
				Matcher m = PIC.matcher(url);
				if (m.matches()) StubServer.image(m.group(1), StubServer.png(m.group(2)));
			}
		}
	}
}
