// Replacement of the app's HTTP backend for local runs and tests: does the server's real work on the JDK's HTTP server, loopback only, data in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AngelBackend implements HttpHandler {
	/** 服务器提供的应用版本 (System/Version 的 PKValue) */
	public volatile String version = "1.0";

	static class User { String id, no, pwd, name, phone, image, address = "", lng, lat, place; }
	static class Search { String id, name, asName, sex, height, weight, address, remark, lng, lat, images; User owner; boolean clothing; long time, found; }
	static class Sight { String id, address, remark, lng, lat, image; Search s; User u; long time; boolean credited; int stars; }
	static class Msg { Search s; User helper, sender; int type, site; String text; long time; boolean pubRead, helperRead; }
	static class Upload { String name, type; byte[] bytes; }

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	// 下标+1 即 Id
	private final List<User> users = new ArrayList<>();
	private final List<Search> searches = new ArrayList<>();
	private final List<Sight> sights = new ArrayList<>();
	private final List<Upload> files = new ArrayList<>();
	private final List<Msg> msgs = new ArrayList<>();
	private final Map<String, User> aks = new HashMap<>();

	private AngelBackend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
		server.setExecutor(pool);
		server.start();
	}

	public static AngelBackend start(int port) throws IOException {
		return new AngelBackend(port);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		pool.shutdown();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				Upload f;
				synchronized (this) {
					f = byId(files, path.substring(7).split("\\.")[0]);
				}
				if (f == null) send(ex, 404, "text/plain", new byte[0]);
				else send(ex, 200, f.type, f.bytes);
				return;
			}
			Map<String, String> form = new HashMap<>();
			Map<String, Upload> parts = new HashMap<>();
			parseForm(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(), form, parts);
			JsonObject reply;
			synchronized (this) {
				try {
					reply = act(path.substring(1), form, parts);
				} catch (RuntimeException e) {
					reply = state("-99");
				}
			}
			if (reply == null) send(ex, 404, "text/plain", new byte[0]);
			else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private JsonObject act(String action, Map<String, String> form, Map<String, Upload> parts) {
		JsonObject d;
		try {
			d = JsonParser.parseString(form.getOrDefault("data", "{}")).getAsJsonObject(); // 宽松解析
		} catch (RuntimeException e) {
			return state("-1");
		}
		switch (action) {
		case "User/Registration": return register(d);
		case "User/Login": return login(d);
		case "User/UploadFile": return upload(parts.get("img"));
		case "System/Version":
			JsonObject r = state("0");
			r.addProperty("PKValue", version);
			r.addProperty("Path", url() + "zxangle.apk");
			return r;
		}
		User u = aks.get(form.get("AK"));
		if (u == null) return state("-3");
		switch (action) {
		case "User/Address": return address(u, d);
		case "User/Update": return update(u, d);
		case "XZRY/FB": return publish(u, d);
		case "XZRY/XZRYFd": return page(reversed(searches), d, s -> searchRow(s, u));
		case "XZRY/UserXRFd": {
			List<Search> l = new ArrayList<>();
			for (Search s : reversed(searches)) if (s.owner == u) l.add(s);
			return page(l, d, s -> searchRow(s, u));
		}
		case "XZRY/XZD": return sighting(u, d);
		case "XZRY/GRFKFd": {
			List<Sight> l = new ArrayList<>();
			for (Sight f : reversed(sights)) if (f.u == u) l.add(f);
			return page(l, d, f -> sightRow(f, u));
		}
		case "XZRY/MyGRFKFd": {
			Search s = byId(searches, str(d, "seachkey"));
			List<Sight> l = new ArrayList<>();
			for (Sight f : reversed(sights)) if (f.s == s) l.add(f);
			return page(l, d, f -> sightRow(f, u));
		}
		case "XZRY/QR": return found(u, d);
		case "XZRY/LiaoTian": return say(u, d);
		case "XZRY/MyLiaoTianFd": return chatList(u, d);
		case "XZRY/UpdateLiaoTian": {
			Search s = byId(searches, str(d, "RenId"));
			if (s == null) return state("-1");
			boolean pub = "0".equals(str(d, "FbzOrFkz"));
			for (Msg m : chat(s, pub ? byId(users, str(d, "FKUserId")) : u)) {
				if (pub) m.pubRead = true;
				else m.helperRead = true;
			}
			return state("0");
		}
		case "XZRY/YSBFd1": return ranking(d, 1);
		case "XZRY/YSBFd2": return ranking(d, 0);
		default: return null;
		}
	}

	private JsonObject register(JsonObject d) {
		String no = str(d, "userno"), pwd = str(d, "password");
		if (no.isEmpty()) return state("-1.1");
		for (User x : users) if (x.no.equals(no)) return state("-2.2");
		if (pwd.isEmpty()) return state("-1.0004");
		User u = new User();
		u.id = "" + (users.size() + 1);
		u.no = no;
		u.pwd = pwd;
		u.name = str(d, "username");
		u.phone = str(d, "phone");
		u.image = str(d, "image");
		users.add(u);
		return state("0");
	}

	private JsonObject login(JsonObject d) {
		String no = str(d, "userno");
		for (User u : users) {
			if (!u.no.equals(no)) continue;
			if (!u.pwd.equals(str(d, "password"))) return state("-2.1");
			String ak = UUID.randomUUID().toString().replace("-", "");
			aks.put(ak, u);
			int stars = 0;
			for (Sight f : sights) if (f.u == u) stars += f.stars;
			JsonObject r = state("0");
			r.addProperty("UserName", u.name);
			r.addProperty("Ak", ak);
			r.addProperty("Id", u.id);
			r.addProperty("Leve", "" + stars);
			r.addProperty("Image", u.image);
			return r;
		}
		return state("-2");
	}

	private JsonObject address(User u, JsonObject d) {
		String bad = badPosition(d);
		if (bad != null) return state(bad);
		if (str(d, "Address").isEmpty()) return state("-1.0003");
		u.lng = str(d, "Longitude");
		u.lat = str(d, "Latitude");
		u.place = str(d, "Address");
		return state("0");
	}

	private JsonObject update(User u, JsonObject d) {
		if (!u.pwd.equals(str(d, "Password"))) return state("-2.1");
		u.phone = str(d, "Phone");
		u.address = str(d, "Address");
		return state("0");
	}

	private JsonObject upload(Upload f) {
		if (f == null || f.bytes.length == 0) return state("-4.0001");
		files.add(f);
		f.name = files.size() + f.name; // Id 加上原文件的扩展名
		JsonObject r = state("0");
		r.addProperty("FileId", "" + files.size());
		return r;
	}

	private JsonObject publish(User u, JsonObject d) {
		int open = 0;
		for (Search s : searches) if (s.owner == u && s.found == 0) open++;
		if (open >= 3) return state("-1.0013");
		String bad = badPosition(d);
		if (bad != null) return state(bad);
		Search s = new Search();
		s.id = "" + (searches.size() + 1);
		s.owner = u;
		s.name = str(d, "Name");
		s.asName = str(d, "AsName");
		s.clothing = Boolean.parseBoolean(str(d, "IsClothingLine"));
		s.address = str(d, "Address");
		s.remark = str(d, "remark");
		s.sex = str(d, "Sex");
		s.height = str(d, "Height");
		s.weight = str(d, "Weight");
		s.lng = str(d, "Longitude");
		s.lat = str(d, "Latitude");
		StringBuilder images = new StringBuilder();
		for (String url : fileUrls(d)) images.append(url).append(',');
		s.images = images.toString();
		s.time = System.currentTimeMillis();
		searches.add(s);
		return state("0");
	}

	private JsonObject sighting(User u, JsonObject d) {
		Search s = byId(searches, str(d, "DSRYId"));
		if (s == null) return state("-1");
		if (s.found > 0) return state("-5.0001");
		for (Sight f : sights) if (f.s == s && f.u == u) return state("-6.0001");
		String bad = badPosition(d);
		if (bad != null) return state(bad);
		Sight f = new Sight();
		f.id = "" + (sights.size() + 1);
		f.s = s;
		f.u = u;
		f.address = str(d, "Address");
		f.remark = str(d, "remark");
		f.lng = str(d, "Longitude");
		f.lat = str(d, "Latitude");
		List<String> urls = fileUrls(d);
		f.image = urls.isEmpty() ? "" : urls.get(0);
		f.time = System.currentTimeMillis();
		sights.add(f);
		return state("0");
	}

	// 发布人确认找到，FKRenId 指明的反馈人得星并记一次寻回
	private JsonObject found(User u, JsonObject d) {
		Search s = byId(searches, str(d, "DSRYId"));
		if (s == null || s.owner != u) return state("-1");
		if (s.found > 0) return state("-5.0002");
		s.found = System.currentTimeMillis();
		Sight f = byId(sights, str(d, "FKRenId"));
		if (f != null && f.s == s) {
			f.credited = true;
			f.stars = toInt(str(d, "Leve"), 0);
		}
		return state("0");
	}

	private JsonObject say(User u, JsonObject d) {
		Search s = byId(searches, str(d, "RenId"));
		if (s == null) return state("-1");
		User helper = u == s.owner ? byId(users, str(d, "FKUserId")) : u;
		if (helper == null) return state("-1");
		Msg m = new Msg();
		m.s = s;
		m.helper = helper;
		m.sender = u;
		m.type = toInt(str(d, "PostType"), 0);
		m.site = toInt(str(d, "Site"), 0);
		m.text = m.type == 1 ? fileUrl(str(d, "SendText")) : str(d, "SendText"); // 语音为 FileId
		m.time = System.currentTimeMillis();
		m.pubRead = u == s.owner;
		m.helperRead = u == helper;
		msgs.add(m);
		return state("0");
	}

	// seachkey 为 "寻亲Id,对方用户Id"
	private JsonObject chatList(User u, JsonObject d) {
		String[] key = str(d, "seachkey").split(",");
		Search s = byId(searches, key[0]);
		if (s == null || key.length < 2) return state("-1");
		List<Msg> l = chat(s, u == s.owner ? byId(users, key[1]) : u);
		Collections.reverse(l);
		return page(l, d, m -> {
			JsonObject o = new JsonObject();
			o.addProperty("SendUserId", m.sender.id);
			o.addProperty("RenUserId", s.owner.id);
			o.addProperty("UserName", m.sender.name);
			o.addProperty("SendToUserName", (m.sender == s.owner ? m.helper : s.owner).name);
			o.addProperty("SendText", m.text);
			o.addProperty("SendTime", "" + m.time);
			o.addProperty("Site", m.site);
			o.addProperty("SendType", m.type);
			return o;
		});
	}

	// 英雄榜：k 为 0 按星数排，1 按寻回次数排
	private JsonObject ranking(JsonObject d, int k) {
		Map<User, long[]> st = new LinkedHashMap<>(); // 星数, 寻回次数, 总用时, 最短用时
		for (Sight f : sights) {
			long[] a = st.computeIfAbsent(f.u, x -> new long[] { 0, 0, 0, -1 });
			if (!f.credited) continue;
			long t = f.s.found - f.s.time;
			a[0] += f.stars;
			a[1]++;
			a[2] += t;
			a[3] = a[3] < 0 ? t : Math.min(a[3], t);
		}
		List<User> l = new ArrayList<>(st.keySet());
		l.sort((x, y) -> {
			long[] a = st.get(x), b = st.get(y);
			return a[k] != b[k] ? Long.compare(b[k], a[k]) : Long.compare(b[1 - k], a[1 - k]);
		});
		return page(l, d, h -> {
			long[] a = st.get(h);
			JsonObject o = new JsonObject();
			o.addProperty("Id", h.id);
			o.addProperty("UserName", h.name);
			o.addProperty("UserNo", h.no);
			o.addProperty("Image", h.image);
			o.addProperty("SumCount", "" + a[1]);
			o.addProperty("Leve", "" + a[0]);
			o.addProperty("SumUsing", a[1] == 0 ? "" : duration(a[2]));
			o.addProperty("MinUsing", a[1] == 0 ? "" : duration(a[3]));
			o.addProperty("OrderLeve", "" + (l.indexOf(h) + 1));
			return o;
		});
	}

	private JsonObject searchRow(Search s, User asker) {
		boolean pub = asker == s.owner, fk = false;
		int count = 0;
		for (Sight f : sights) {
			if (f.s != s) continue;
			count++;
			fk |= f.u == asker;
		}
		List<Msg> c = chat(s, pub ? null : asker);
		JsonObject o = new JsonObject();
		o.addProperty("Id", s.id);
		o.addProperty("SubmitUser", s.owner.id);
		o.addProperty("UserId", asker.id);
		o.addProperty("NameShorthand", s.asName);
		o.addProperty("Name", s.name);
		o.addProperty("Sex", s.sex);
		o.addProperty("Remark", s.remark);
		o.addProperty("Images", s.images);
		o.addProperty("DataState", s.found > 0 ? "5" : count > 0 ? "3" : "2");
		o.addProperty("LostTime", "" + s.time);
		o.addProperty("SubmitTime", "" + s.time);
		o.addProperty("LostAddress", s.address);
		o.addProperty("LostLongitude", s.lng);
		o.addProperty("LostLatitude", s.lat);
		o.addProperty("FindUserCount", "" + count);
		o.addProperty("IsClothingLine", s.clothing);
		o.addProperty("IsFK", fk);
		o.addProperty("IsLiaotian", !c.isEmpty());
		o.addProperty("IsNoRead", unread(c, pub));
		return o;
	}

	private JsonObject sightRow(Sight f, User asker) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", f.id);
		o.addProperty("RenId", f.s.id);
		o.addProperty("SubmitUser", f.s.owner.id);
		o.addProperty("FindUser", f.u.id);
		o.addProperty("UserName", f.u.name);
		o.addProperty("UserNo", f.u.no);
		o.addProperty("NameShorthand", f.s.asName);
		o.addProperty("Name", f.s.name);
		o.addProperty("Remark", f.s.remark);
		o.addProperty("FindImage", f.image);
		o.addProperty("FindRemark", f.remark);
		o.addProperty("FindAddress", f.address);
		o.addProperty("FindLatitude", f.lat);
		o.addProperty("FindLongitude", f.lng);
		o.addProperty("FindTime", "" + f.time);
		o.addProperty("IsNoRead", unread(chat(f.s, f.u), asker == f.s.owner));
		return o;
	}

	// 寻亲 s 的发布人与 helper 的通讯 (helper 为 null 时取全部)，按时间先后
	private List<Msg> chat(Search s, User helper) {
		List<Msg> l = new ArrayList<>();
		for (Msg m : msgs) if (m.s == s && (helper == null || m.helper == helper)) l.add(m);
		return l;
	}

	private static boolean unread(List<Msg> l, boolean pub) {
		for (Msg m : l) if (!(pub ? m.pubRead : m.helperRead)) return true;
		return false;
	}

	// 以 rp 条一页、从 1 起的 page 取一页
	private static <T> JsonObject page(List<T> all, JsonObject d, Function<T, JsonObject> row) {
		long rp = toInt(str(d, "rp"), Integer.MAX_VALUE), from = (Math.max(1, toInt(str(d, "page"), 1)) - 1) * rp;
		JsonArray rows = new JsonArray();
		for (long i = from; i < all.size() && i < from + rp; i++) rows.add(row.apply(all.get((int) i)));
		JsonObject r = state("0");
		r.add("rows", rows);
		return r;
	}

	private List<String> fileUrls(JsonObject d) {
		List<String> l = new ArrayList<>();
		JsonElement e = d.get("Image");
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				String url = fileUrl(x.getAsString());
				if (!url.isEmpty()) l.add(url);
			}
		}
		return l;
	}

	private String fileUrl(String fileId) {
		Upload f = byId(files, fileId);
		return f == null ? "" : url() + "files/" + f.name;
	}

	private static String badPosition(JsonObject d) {
		try {
			Double.parseDouble(str(d, "Longitude"));
		} catch (NumberFormatException e) {
			return "-1.0001";
		}
		try {
			Double.parseDouble(str(d, "Latitude"));
		} catch (NumberFormatException e) {
			return "-1.0002";
		}
		return null;
	}

	// 时长文字，如 "1天2小时3分"
	private static String duration(long ms) {
		long m = ms / 60000;
		return (m >= 1440 ? m / 1440 + "天" : "") + (m % 1440 >= 60 ? m % 1440 / 60 + "小时" : "") + m % 60 + "分";
	}

	private static JsonObject state(String code) {
		JsonObject r = new JsonObject();
		r.addProperty("processstate", new BigDecimal(code));
		return r;
	}

	private static String str(JsonObject d, String key) {
		JsonElement e = d.get(key);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static <T> T byId(List<T> l, String id) {
		try {
			return l.get(Integer.parseInt(id.trim()) - 1);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static <T> List<T> reversed(List<T> l) {
		List<T> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// 表单：urlencoded 或 multipart (带文件名的部分为上传文件)
	private static void parseForm(String type, byte[] body, Map<String, String> form, Map<String, Upload> parts) {
		if (type == null || !type.startsWith("multipart/")) {
			for (String p : new String(body, UTF_8).split("&")) {
				int i = p.indexOf('=');
				if (i > 0) form.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
			}
			return;
		}
		byte[] sep = ("\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		for (int at = indexOf(all, sep, 0), next; at >= 0; at = next) {
			next = indexOf(all, sep, at + sep.length);
			int headEnd = indexOf(all, "\r\n\r\n".getBytes(ISO_8859_1), at + sep.length);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(all, at + sep.length, headEnd - at - sep.length, UTF_8);
			byte[] content = Arrays.copyOfRange(all, headEnd + 4, next);
			String name = attr(head, "(?<=[;\\s])name=\"([^\"]*)\""), file = attr(head, "filename=\"([^\"]*)\"");
			if (file == null) {
				form.put(name, new String(content, UTF_8));
			} else {
				Upload u = new Upload();
				u.name = file.lastIndexOf('.') >= 0 ? file.substring(file.lastIndexOf('.')).toLowerCase() : "";
				String t = attr(head, "(?i)content-type:\\s*([^\\r\\n]+)");
				u.type = t == null ? "application/octet-stream" : t.trim();
				u.bytes = content;
				parts.put(name, u);
			}
		}
	}

	private static String attr(String head, String regex) {
		Matcher m = Pattern.compile(regex).matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
