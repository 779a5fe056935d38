package com.velronor.d8tv.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * The replacement for the two servers the app talks to and that cannot be had here: the D8TV content
 * server (paths under /d8tv, POSTs with form parameters) and the account server (paths under /uc, GETs
 * with query parameters; the registration is a POST form). One port of this machine (127.0.0.1) serves
 * both, plus /media/ (play addresses that redirect to the media, a few bytes for media and downloads, and
 * solid-colour images from the media/ folder beside the data file).
 * <p>
 * Every answer is computed from the catalogue (a JSON data file, loaded at start) and from what earlier
 * requests stored in memory (users, favourites, comments, likes, codes, messages, feedback, accounts).
 * Every answer carries {@code result} (0 = success) and, on failure, a {@code msg}.
 * <p>
 * Start: {@code main(port, dataFile)} or the system properties {@code d8tv.port} / {@code d8tv.data}
 * (defaults 18080 and stubs/server/catalogue.json); in-process: {@link #start(int, String)}.
 */
public class D8tvServer implements HttpHandler {

	/** MediaInfo的字段 */
	private static final String[] MEDIA = { "pid", "cid", "title", "source", "author", "sortNum", "count", "time", "des", "hot", "top", "type" };
	/** 图片的颜色数: 相邻条目(名字相邻)的图片颜色不同 */
	private static final int COLOURS = 4;

	private final Gson gson = new Gson();
	private final JsonObject data;
	/** 纯色图片所在的目录: 数据文件旁的media/ */
	private final Path media;
	private final List<JsonObject> categories, videos, anime, episodes, lives, games, activities;
	private final Map<String, JsonObject> byPid = new HashMap<String, JsonObject>();
	// 运行中由请求改变的状态
	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, LinkedHashMap<String, String>> stores = new HashMap<String, LinkedHashMap<String, String>>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>();
	private final Map<String, Integer> codesLeft = new HashMap<String, Integer>();
	private final Map<String, Set<String>> holders = new HashMap<String, Set<String>>();
	private final Map<String, List<JsonObject>> messages = new HashMap<String, List<JsonObject>>();
	private final List<String[]> feedbacks = new ArrayList<String[]>();
	/** account -> {uid, password, email} */
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private int seq = 1000;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("d8tv.port", "18080"));
		String file = args.length > 1 ? args[1] : System.getProperty("d8tv.data", "stubs/server/catalogue.json");
		start(port, file);
		System.out.println("D8TV server replacement: http://127.0.0.1:" + port + "/d8tv and /uc, data " + file);
	}

	/** 在127.0.0.1:port启动, 用返回的HttpServer.stop(0)停止 */
	public static HttpServer start(int port, String dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new D8tvServer(dataFile));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "d8tv-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	public D8tvServer(String dataFile) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		media = Paths.get(dataFile).toAbsolutePath().getParent().resolve("media");
		categories = list("categories");
		videos = load("videos", 1);
		anime = load("anime", 2);
		episodes = load("episodes", 2);
		lives = load("lives", 1);
		games = list("games");
		activities = list("activities");
		// 剧集沿用其系列的作者、来源、简介
		for (JsonObject e : episodes) {
			JsonObject s = byKey(anime, "cid", str(e, "cid"));
			for (String k : new String[] { "author", "source", "des" }) {
				if (!e.has(k) && s != null && s.has(k)) e.add(k, s.get(k));
			}
		}
		for (JsonObject c : list("comments")) {
			JsonObject m = c.deepCopy();
			m.addProperty("id", next());
			comments.add(m);
		}
		for (JsonObject a : activities) codesLeft.put(str(a, "aid"), a.get("codes").getAsInt());
		for (JsonObject a : list("accounts")) accounts.put(str(a, "account"), new String[] { next(), str(a, "password"), str(a, "email") });
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/media/")) {
				media(ex, path.substring(7), host);
				return;
			}
			Map<String, String> p = params(ex);
			JsonObject out;
			synchronized (this) {
				out = answer(path, p, host);
			}
			int status = out == null ? 404 : 200;
			if (out == null) out = fail("未知的接口: " + path);
			byte[] b = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(status, b.length);
			ex.getResponseBody().write(b);
		} finally {
			ex.close();
		}
	}

	/** 计算一个接口的应答, 未知路径返回null */
	private JsonObject answer(String path, Map<String, String> p, String host) {
		JsonObject r = ok();
		String uid = p.get("uid"), pid = p.get("pid");
		switch (path) {
		case "/d8tv/vd/greate": {
			List<JsonObject> top = flagged(videos, "top");
			top.addAll(flagged(anime, "top"));
			r.add("top", medias(top, host));
			JsonArray cs = new JsonArray(), sections = new JsonArray();
			for (JsonObject c : categories) {
				JsonObject cat = pick(c, "cid", "title", "theme", "type");
				boolean game = c.get("type").getAsInt() == 1;
				if (game) cs.add(cat.deepCopy());
				List<JsonObject> l = game ? byCid(videos, str(c, "cid")) : sorted(anime, "time");
				cat.add("list", medias(l.subList(0, Math.min(4, l.size())), host));
				sections.add(cat);
			}
			r.add("categories", cs);
			r.add("videos", sections);
			return r;
		}
		case "/d8tv/vd/game": {
			List<JsonObject> l = byCid(videos, p.get("cid"));
			if (l.isEmpty()) return fail("分类不存在");
			r.add("top", medias(flagged(l, "top"), host));
			r.add("categories", medias(flagged(l, "hot"), host));
			r.add("videos", page(medias(l, host), p));
			return r;
		}
		case "/d8tv/vd/getAnimePage": {
			String type = p.get("type");
			if (type != null && !type.matches("[1-4]")) return fail("未知的类型");
			List<JsonObject> l = new ArrayList<JsonObject>();
			String latest = "";
			for (JsonObject a : anime) {
				if (str(a, "year").compareTo(latest) > 0) latest = str(a, "year");
			}
			for (JsonObject a : anime) {
				int age = str(a, "year").compareTo(latest);
				if (type == null ? match(a, p, "item") && match(a, p, "area") && match(a, p, "year")
						: type.equals("1") || type.equals("2") || type.equals("3") && age == 0 || type.equals("4") && age < 0) {
					l.add(a);
				}
			}
			// 1最新 3新番 按时间; 2最热 4经典 按播放数
			l = sorted(l, "2".equals(type) || "4".equals(type) ? "count" : "time");
			r.add("top", medias(flagged(anime, "top"), host));
			r.add("videos", page(medias(l, host), p));
			return r;
		}
		case "/d8tv/vd/findStyle":
			for (String k : new String[] { "item", "area", "year" }) r.add(k, data.getAsJsonObject("styles").get(k));
			return r;
		case "/d8tv/vd/getVideoPageByCid": {
			List<JsonObject> l = byCid(videos, p.get("cid"));
			l.addAll(byCid(episodes, p.get("cid")));
			r.add("videos", medias(l, host));
			return r;
		}
		case "/d8tv/vd/detail": {
			JsonObject v = byPid.get(pid);
			if (v == null) return fail("视频不存在");
			JsonObject m = media(v, host);
			m.addProperty("isStore", uid != null && stores.containsKey(uid) && stores.get(uid).containsKey(pid) ? 1 : 0);
			JsonArray play = new JsonArray();
			play.add(host + "/media/" + pid);
			m.add("playUrl", play);
			r.add("video", m);
			return r;
		}
		case "/d8tv/vd/getLiveVideo":
			r.add("videos", medias(lives, host));
			return r;
		case "/d8tv/vd/select": {
			String t = p.get("title");
			if (empty(t)) return fail("搜索关键字不能为空");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (List<JsonObject> src : List.of(videos, anime, episodes)) {
				for (JsonObject v : src) {
					// 搜索结果以pid打开(SearchAct去掉了cid), 只列视频
					if (v.has("pid") && str(v, "title").toLowerCase().contains(t.trim().toLowerCase())) l.add(v);
				}
			}
			r.add("videos", medias(l, host));
			return r;
		}
		case "/d8tv/vd/hotWord": {
			JsonArray a = new JsonArray();
			for (JsonElement w : data.getAsJsonArray("hotwords")) {
				JsonObject o = new JsonObject();
				o.add("title", w);
				a.add(o);
			}
			r.add("hotwords", a);
			return r;
		}
		case "/d8tv/m/commentsList": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : comments) {
				if (str(c, "pid").equals(pid)) l.add(c);
			}
			// 最新的在前
			l.sort((a, b) -> {
				int d = str(b, "createTime").compareTo(str(a, "createTime"));
				return d != 0 ? d : Integer.parseInt(str(b, "id")) - Integer.parseInt(str(a, "id"));
			});
			r.add("comments", page(arr(l), p));
			return r;
		}
		case "/d8tv/m/comment": {
			if (!byPid.containsKey(pid)) return fail("视频不存在");
			if (empty(p.get("des"))) return fail("评论不能为空");
			JsonObject c = new JsonObject();
			c.addProperty("id", next());
			c.addProperty("pid", pid);
			c.addProperty("nickname", empty(p.get("nickname")) ? "D8TV用户" : p.get("nickname"));
			c.addProperty("des", p.get("des"));
			c.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			c.addProperty("count", 0);
			comments.add(c);
			return r;
		}
		case "/d8tv/m/updateCount":
			for (JsonObject c : comments) {
				if (str(c, "id").equals(p.get("mid"))) {
					c.addProperty("count", c.get("count").getAsInt() + 1);
					return r;
				}
			}
			return fail("评论不存在");
		case "/d8tv/u/store":
			if (empty(uid)) return fail("请先登录");
			if (!byPid.containsKey(pid)) return fail("视频不存在");
			stores.computeIfAbsent(uid, k -> new LinkedHashMap<String, String>()).putIfAbsent(pid, next());
			return r;
		case "/d8tv/u/deleteStore":
			if (uid == null || !stores.containsKey(uid) || stores.get(uid).remove(pid) == null) return fail("未收藏该视频");
			return r;
		case "/d8tv/u/storeList": {
			if (empty(uid)) return fail("请先登录");
			JsonArray a = new JsonArray();
			for (Map.Entry<String, String> e : stores.getOrDefault(uid, new LinkedHashMap<String, String>()).entrySet()) {
				JsonObject f = new JsonObject();
				f.addProperty("id", e.getValue());
				f.addProperty("pid", e.getKey());
				f.add("title", byPid.get(e.getKey()).get("title"));
				a.add(f);
			}
			r.add("stores", a);
			return r;
		}
		case "/d8tv/u/login":
			if (empty(uid)) return fail("缺少账号");
			// 同一外部账号(uid, clientType, mode)总是同一个D8TV用户
			r.addProperty("uid", users.computeIfAbsent(uid + "|" + p.get("clientType") + "|" + p.get("mode"), k -> next()));
			return r;
		case "/d8tv/a/activityList": {
			JsonArray a = new JsonArray();
			for (JsonObject act : activities) {
				String aid = str(act, "aid");
				JsonObject m = pick(act, "aid", "title", "des");
				m.addProperty("tinyImage", host + "/media/" + aid + ".png");
				m.addProperty("count", String.valueOf(codesLeft.get(aid)));
				m.addProperty("flag", uid != null && holders.getOrDefault(aid, new HashSet<String>()).contains(uid) ? "1" : "0");
				a.add(m);
			}
			r.add("activities", a);
			return r;
		}
		case "/d8tv/a/getCode": {
			String aid = p.get("aid");
			if (empty(uid)) return fail("请先登录");
			if (!codesLeft.containsKey(aid)) return fail("活动不存在");
			Set<String> h = holders.computeIfAbsent(aid, k -> new HashSet<String>());
			if (h.contains(uid)) return fail("您已领取过");
			int left = codesLeft.get(aid);
			if (left <= 0) return fail("激活码已领完");
			codesLeft.put(aid, left - 1);
			h.add(uid);
			JsonObject act = byKey(activities, "aid", aid), m = new JsonObject();
			m.addProperty("id", next());
			m.add("title", act.get("title"));
			m.addProperty("code", aid.toUpperCase() + "-" + uid + "-" + left);
			m.add("endTime", act.get("endTime"));
			messages.computeIfAbsent(uid, k -> new ArrayList<JsonObject>()).add(m);
			return r;
		}
		case "/d8tv/a/getMessage":
			if (empty(uid)) return fail("请先登录");
			r.add("messages", arr(messages.getOrDefault(uid, new ArrayList<JsonObject>())));
			return r;
		case "/d8tv/a/removeMessage":
			for (Iterator<JsonObject> it = messages.getOrDefault(uid, new ArrayList<JsonObject>()).iterator(); it.hasNext();) {
				if (str(it.next(), "id").equals(p.get("mid"))) {
					it.remove();
					return r;
				}
			}
			return fail("消息不存在");
		case "/d8tv/o/feedBack":
			if (empty(p.get("des"))) return fail("建议不能为空");
			feedbacks.add(new String[] { p.get("content"), p.get("des") });
			return r;
		case "/d8tv/g/getList": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject g : games) {
				if (str(g, "clientType").equals(p.get("clientType"))) l.add(g);
			}
			JsonArray top = new JsonArray(), all = new JsonArray();
			for (JsonObject g : l) {
				if (g.has("top") && g.get("top").getAsInt() == 1) top.add(game(g, host));
				all.add(game(g, host));
			}
			r.add("top", top);
			r.add("games", all);
			return r;
		}
		case "/d8tv/g/detail": {
			JsonObject g = byKey(games, "gid", p.get("gid"));
			if (g == null) return fail("游戏不存在");
			r.add("game", game(g, host));
			return r;
		}
		case "/uc/pad_client_register": {
			String account = p.get("account");
			if (empty(account) || empty(p.get("password")) || empty(p.get("email"))) return fail("注册信息不完整");
			if (accounts.containsKey(account)) return fail("用户名已存在");
			accounts.put(account, new String[] { next(), p.get("password"), p.get("email") });
			r.addProperty("msg", "注册成功");
			return r;
		}
		case "/uc/pda_client_login": {
			// 注册时收到明文密码, 登录时收到MD5(MD5(密码)的十六进制)
			String[] a = accounts.get(p.get("account"));
			if (a == null || !md5(md5(a[1])).equals(p.get("password"))) return fail("用户名或密码错误");
			r.addProperty("uid", a[0]);
			return r;
		}
		case "/uc/pda_client_find_password": {
			String[] a = accounts.get(p.get("account"));
			if (a == null || !a[2].equalsIgnoreCase(String.valueOf(p.get("email")))) return fail("用户名与邮箱不匹配");
			r.addProperty("msg", "密码已发送到您的邮箱 " + a[2]);
			return r;
		}
		default:
			return null;
		}
	}

	/** /media/<pid>: 重定向到媒体; /media/<名字>.<后缀>: 媒体、图片或下载的几个字节 */
	private void media(HttpExchange ex, String name, String host) throws IOException {
		if (name.indexOf('.') < 0) {
			if (byPid.containsKey(name)) ex.getResponseHeaders().set("Location", host + "/media/" + name + ".mp4");
			ex.sendResponseHeaders(byPid.containsKey(name) ? 302 : 404, -1);
			return;
		}
		boolean png = name.endsWith(".png");
		byte[] b = png ? image(name.substring(0, name.length() - 4)) : ("D8TV media " + name).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", png ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
	}

	/** 名字为key的图片: 游戏图标为方图, 游戏截图(gid-序号)为竖图, 其余为横图; 颜色随名字轮换 */
	private byte[] image(String key) throws IOException {
		String shape = key.endsWith("-logo") || byKey(games, "gid", key) != null ? "square" : key.matches(".+-\\d+") ? "tall" : "wide";
		return Files.readAllBytes(media.resolve(shape + "-" + Math.floorMod(key.hashCode(), COLOURS) + ".png"));
	}

	/** 一个MediaInfo: 数据中的字段, 加上图片和地址 */
	private JsonObject media(JsonObject v, String host) {
		JsonObject m = new JsonObject();
		for (String k : MEDIA) {
			if (v.has(k)) m.add(k, v.get(k));
		}
		String key = v.has("pid") ? str(v, "pid") : str(v, "cid");
		m.addProperty("hot", v.has("hot") ? v.get("hot").getAsInt() : 0);
		m.addProperty("top", v.has("top") ? v.get("top").getAsInt() : 0);
		m.addProperty("tinyImage", host + "/media/" + key + ".png");
		m.addProperty("greatImage", host + "/media/" + key + "-l.png");
		if (v.has("pid")) m.addProperty("url", host + "/media/" + key + ".mp4");
		return m;
	}

	private JsonArray medias(List<JsonObject> l, String host) {
		JsonArray a = new JsonArray();
		for (JsonObject v : l) a.add(media(v, host));
		return a;
	}

	/** 一个RecommendGame */
	private JsonObject game(JsonObject g, String host) {
		String gid = str(g, "gid");
		JsonObject o = pick(g, "title", "subTitle", "des", "size", "version", "clientType");
		o.addProperty("id", gid);
		o.addProperty("gid", gid);
		o.addProperty("logo", host + "/media/" + gid + "-logo.png");
		o.addProperty("tinyImage", host + "/media/" + gid + ".png");
		o.addProperty("greatImage", host + "/media/" + gid + "-l.png");
		o.addProperty("url", host + "/media/" + gid + ".apk");
		JsonArray shots = new JsonArray();
		for (int i = 1; i <= g.get("shots").getAsInt(); i++) shots.add(host + "/media/" + gid + "-" + i + ".png");
		o.add("images", shots);
		return o;
	}

	/** 分页: Page的字段, 参数page(从1开始)和count */
	private static JsonObject page(JsonArray all, Map<String, String> p) {
		int size = num(p, "count", 10), no = num(p, "page", 1);
		JsonObject pg = new JsonObject();
		pg.addProperty("totalRow", all.size());
		pg.addProperty("pageSize", size);
		pg.addProperty("pageNumber", no);
		pg.addProperty("totalPage", (all.size() + size - 1) / size);
		JsonArray l = new JsonArray();
		for (int i = Math.max(0, (no - 1) * size); i < Math.min(all.size(), no * size); i++) l.add(all.get(i));
		pg.add("list", l);
		return pg;
	}

	private List<JsonObject> list(String key) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (data.has(key)) {
			for (JsonElement e : data.getAsJsonArray(key)) l.add(e.getAsJsonObject());
		}
		return l;
	}

	/** 读入视频: 加上类型(1游戏 2动漫)和在其分类中的序号 */
	private List<JsonObject> load(String key, int type) {
		List<JsonObject> l = list(key);
		Map<String, Integer> n = new HashMap<String, Integer>();
		for (JsonObject v : l) {
			v.addProperty("type", type);
			if (v.has("pid")) {
				n.merge(str(v, "cid"), 1, Integer::sum);
				v.addProperty("sortNum", n.get(str(v, "cid")));
				byPid.put(str(v, "pid"), v);
			}
		}
		return l;
	}

	private static List<JsonObject> byCid(List<JsonObject> l, String cid) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject v : l) {
			if (cid != null && cid.equals(str(v, "cid")) && v.has("pid")) r.add(v);
		}
		return r;
	}

	private static List<JsonObject> flagged(List<JsonObject> l, String flag) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject v : l) {
			if (v.has(flag) && v.get(flag).getAsInt() == 1) r.add(v);
		}
		return r;
	}

	/** 按key从大到小(数字按数值) */
	private static List<JsonObject> sorted(List<JsonObject> l, String key) {
		List<JsonObject> r = new ArrayList<JsonObject>(l);
		r.sort((a, b) -> {
			JsonPrimitive x = a.getAsJsonPrimitive(key), y = b.getAsJsonPrimitive(key);
			return x.isNumber() ? Long.compare(y.getAsLong(), x.getAsLong()) : y.getAsString().compareTo(x.getAsString());
		});
		return r;
	}

	/** 筛选条件: 空值表示全部 */
	private static boolean match(JsonObject v, Map<String, String> p, String k) {
		return empty(p.get(k)) || p.get(k).equals(str(v, k));
	}

	private static JsonObject byKey(List<JsonObject> l, String k, String value) {
		for (JsonObject o : l) {
			if (str(o, k).equals(value)) return o;
		}
		return null;
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) r.add(k, o.get(k));
		}
		return r;
	}

	private static JsonArray arr(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(o);
		return a;
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int num(Map<String, String> p, String k, int def) {
		return empty(p.get(k)) ? def : Integer.parseInt(p.get(k).trim());
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("result", 0);
		return r;
	}

	private static JsonObject fail(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("result", 1);
		r.addProperty("msg", msg);
		return r;
	}

	/** 查询串和表单体(application/x-www-form-urlencoded)中的参数 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String kv : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	/** 32位小写十六进制MD5, 与app的MD5.getMD5相同 */
	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
