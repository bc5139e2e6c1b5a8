// A stand-in for the app's backend, written from the app's calls (the request params and reply keys its screens use).
// It routes on the path after /aitonghui/ or /api/ whatever the host, keeps its state in memory (Db, seeded from /seed.json)
// and serves placeholder pictures for every other path.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubserver.Db.*;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {
	static { System.setProperty("java.awt.headless", "true"); }
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String[] SLOT = {"", "father", "mother", "grandpa", "grandma", "grandfather", "grandmother"};
	static final String[] REL = {"", "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆"};

	public final Db db = Db.load();
	private final HttpServer server;
	private final ExecutorService exec = Executors.newCachedThreadPool();
	private final Random random = new Random();

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", this::handle);
		server.setExecutor(exec);
	}

	public static BackendServer start(int port) {
		try {
			BackendServer b = new BackendServer(port);
			b.server.start();
			return b;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() {
		server.stop(0);
		exec.shutdownNow();
	}

	public static void main(String[] args) {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server on 127.0.0.1:" + b.port());
	}

	/** A refusal: status and message go back in the reply envelope. */
	static class Refuse extends RuntimeException {
		final String status;
		Refuse(String status, String msg) { super(msg); this.status = status; }
	}

	/** Form params; a key may repeat, get() returns the first value. */
	static class P {
		final Map<String, List<String>> m = new HashMap<>();
		P(String form) {
			for (String kv : form.split("&")) {
				if (kv.isEmpty()) continue;
				int e = kv.indexOf('=');
				String k = dec(e < 0 ? kv : kv.substring(0, e)), v = e < 0 ? "" : dec(kv.substring(e + 1));
				m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
			}
		}
		static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
		String get(String k) { return m.containsKey(k) ? m.get(k).get(0) : null; }
		String s(String k) { String v = get(k); return v == null ? "" : v.trim(); }
		int num(String k, int d) {
			try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return d; }
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int i = path.indexOf("/aitonghui/"), len = 11;
			if (i < 0) { i = path.indexOf("/api/"); len = 5; }
			if (i < 0) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
			String name = path.substring(i + len);
			String query = ex.getRequestURI().getRawQuery();
			if (!name.endsWith(".do")) { picture(ex, name); return; }
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			P p = new P(form + (query == null ? "" : "&" + query));
			name = name.substring(0, name.length() - 3);
			if (ex.getRequestMethod().equals("GET")) { send(ex, 200, "text/html; charset=UTF-8", page(name, p.s("id")).getBytes(StandardCharsets.UTF_8)); return; }
			Map<String, Object> r;
			synchronized (db) {
				try {
					r = call(name, p);
				} catch (Refuse e) {
					r = m("status", e.status, "msg", e.getMessage(), "data", m(), "isPublisher", "0");
				} catch (RuntimeException e) {
					e.printStackTrace();
					r = m("status", "10001", "msg", "服务器错误: " + e, "data", m(), "isPublisher", "0");
				}
			}
			send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/** An uploaded picture, else a solid placeholder PNG whose colour follows the path. */
	private void picture(HttpExchange ex, String name) throws IOException {
		byte[] up;
		synchronized (db) { up = db.uploads.get(name); }
		if (up != null) { send(ex, 200, "image/jpeg", up); return; }
		BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
		g.fillRect(0, 0, 200, 150);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	/** The web pages that share links open (GET shareYuer.do?id= and the like). */
	private String page(String name, String id) {
		String title = name, body = "";
		synchronized (db) {
			Post x = Db.find(db.shares, id);
			Kg k = db.kg(id);
			Msg n = Db.find(db.messages, id);
			if (name.equals("shareYuer") && x != null) { title = x.title; body = x.content; }
			if (name.equals("shareKindergarten") && k != null) { title = k.name; body = k.htmlIntroduce; }
			if (name.equals("shareKindergartenDynamic") && n != null) { title = n.title; body = html(n); }
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
	}

	// ---- helpers ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return r;
	}

	static Map<String, Object> ok(Object data, Object... extra) {
		Map<String, Object> r = m("status", "10000", "msg", "成功", "data", data);
		r.putAll(m(extra));
		return r;
	}

	static void need(boolean ok, String msg) { if (!ok) throw new Refuse("10001", msg); }

	static <T> T found(T x, String msg) {
		if (x == null) throw new Refuse("10002", msg);
		return x;
	}

	static <T> List<T> page(List<T> l, P p) {
		int size = Math.max(1, p.num("pageSize", 10)), from = (Math.max(1, p.num("pageNo", 1)) - 1) * size;
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	static <T> List<T> filter(List<T> l, Predicate<T> f) { return l.stream().filter(f).collect(Collectors.toList()); }

	static <T, R> List<R> map(List<T> l, java.util.function.Function<T, R> f) { return l.stream().map(f).collect(Collectors.toList()); }

	static String age(String birth) {
		try {
			String[] d = birth.split("-");
			LocalDate b = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2].trim()));
			return String.valueOf(Math.max(0, Period.between(b, LocalDate.now()).getYears()));
		} catch (RuntimeException e) {
			return "0";
		}
	}

	static boolean newer(String server, String client) {
		String[] a = server.split("\\."), b = client.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
			if (x != y) return x > y;
		}
		return false;
	}

	static int num(String s) {
		try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
	}

	/** A name with all but its first character hidden, as the class list may show it to anyone. */
	static String mask(String s) { return s.isEmpty() ? s : s.charAt(0) + "*".repeat(s.length() - 1); }

	static String text(String html) { return html == null ? "" : html.replaceAll("<[^>]+>", ""); }

	static String html(Msg x) { return x.htmlContent != null ? x.htmlContent : "<p>" + x.content + "</p>"; }

	static boolean isRel(Baby b, User u) { return u != null && b.rel.containsValue(u.id); }

	User me(P p) { return found(db.user(p.get("userId")), "请先登录"); }

	String nick(String userId) { User u = db.user(userId); return u == null ? "" : u.nickname; }

	/** The babies a user sees: as a relative, as their teacher, or as head of their kindergarten. */
	List<Baby> babiesOf(User u) {
		if (u == null) return new ArrayList<>();
		return filter(db.babies, b -> isRel(b, u) || u.id.equals(b.teacherId)
				|| u.roleId.equals("4") && db.kg(b.kindergartenId) != null && u.id.equals(db.kg(b.kindergartenId).headId));
	}

	/** The user's kindergarten: of a baby, of a class taught, of a head; else the first one. */
	Kg myKg(User u) {
		for (Baby b : babiesOf(u)) if (db.kg(b.kindergartenId) != null) return db.kg(b.kindergartenId);
		if (u != null) for (Kg k : db.kindergartens) {
			if (u.id.equals(k.headId)) return k;
			for (Klass c : k.classes) if (u.id.equals(c.teacherId)) return k;
		}
		return db.kindergartens.get(0);
	}

	Map<String, Object> user(User u) {
		return m("id", u.id, "phone", u.phone, "nickname", u.nickname, "photo", u.photo, "roleId", u.roleId, "vip", String.valueOf(u.vip));
	}

	Map<String, Object> baby(Baby b) {
		Kg k = db.kg(b.kindergartenId);
		Klass c = k == null ? null : Db.find(k.classes, b.classId);
		User t = db.user(b.teacherId);
		Map<String, Object> r = m("id", b.id, "name", b.name, "sex", b.sex, "birth", b.birth, "age", age(b.birth), "photo", b.photo,
				"babyPhoto", b.photo, "growthCount", String.valueOf(filter(db.growths, x -> b.id.equals(x.babyId)).size()),
				"kindergarten", k == null ? "" : k.name, "kindergartenId", b.kindergartenId, "classes", c == null ? "" : c.name,
				"classId", b.classId, "teacherId", t == null ? "" : t.id, "teacherName", t == null ? "" : t.nickname,
				"teacherAccount", t == null ? "" : t.phone, "push", "1", "updateFlag", "0", "changeTime", b.changeTime);
		User first = null;
		for (int i = 1; i <= 6; i++) {
			User u = db.user(b.rel.get(String.valueOf(i)));
			if (first == null) first = u;
			r.putAll(m(SLOT[i] + "Id", u == null ? "" : u.id, SLOT[i] + "Name", u == null ? "" : u.nickname, SLOT[i] + "Account", u == null ? "" : u.phone));
		}
		r.putAll(m("parentId", first == null ? "" : first.id, "parentName", first == null ? "" : first.nickname, "parentAccount", first == null ? "" : first.phone));
		return r;
	}

	Map<String, Object> person(User u, Baby b) {
		if (u == null) return m("id", "", "name", "", "photo", "", "count", "0");
		return m("id", u.id, "name", u.nickname, "photo", u.photo, "count", String.valueOf(b.visits.getOrDefault(u.id, 0)));
	}

	Map<String, Object> comment(Comment c) {
		User u = db.user(c.userId);
		return m("id", c.id, "userId", c.userId, "user", u == null ? "" : u.nickname, "userPhoto", u == null ? "" : u.photo,
				"changeTime", c.changeTime, "content", c.content, "details", map(c.details, this::comment));
	}

	/** One shape for shares, growth records and notes, list rows and details alike. */
	Map<String, Object> post(Post x, User me) {
		User u = db.user(x.userId);
		Baby b = x.babyId != null ? db.baby(x.babyId) : babiesOf(u).stream().filter(y -> isRel(y, u)).findFirst().orElse(null);
		return m("id", x.id, "userId", x.userId, "user", u == null ? "" : u.nickname, "userPhoto", u == null ? "" : u.photo,
				"babyId", x.babyId, "babyAge", b == null ? "0" : age(b.birth), "changeTime", x.changeTime, "title", x.title,
				"content", x.content, "jiyu", x.jiyu, "kits", x.kits, "photos", x.photos, "photo", x.photos.isEmpty() ? "" : x.photos.get(0),
				"isPraise", me != null && x.praises.contains(me.id) ? "1" : "0", "praises", map(x.praises, this::nick),
				"comments", map(x.comments, this::comment));
	}

	Map<String, Object> msg(Msg x) {
		User u = db.user(x.userId);
		return m("id", x.id, "type", x.type, "title", x.title, "content", x.content, "photo", x.photo, "changeTime", x.changeTime,
				"htmlContent", html(x), "userId", u == null ? "系统通知" : u.nickname, "kindergartenId", x.kindergartenId, "babyId", x.babyId);
	}

	Map<String, Object> school(Kg k) {
		return m("id", k.id, "kindergartenId", k.id, "name", k.name, "address", k.address, "phone", k.phone, "photo", k.photo,
				"introduce", text(k.htmlIntroduce), "features", text(k.htmlFeatures), "faculty", text(k.htmlFaculty),
				"htmlIntroduce", k.htmlIntroduce, "htmlFeatures", k.htmlFeatures, "htmlFaculty", k.htmlFaculty,
				"top", k.top, "moment", k.moment, "changeTime", Db.now(), "updateFlag", "0");
	}

	List<Post> posts(String type) {
		switch (type) {
		case "1": return db.shares;
		case "2": return db.growths;
		case "3": return db.notes;
		default: throw new Refuse("10001", "类型错误");
		}
	}

	List<String> photos(P p) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < 9; i++) if (!p.s("photo" + i).isEmpty()) l.add(store(p.get("photo" + i)));
		return l;
	}

	String store(String latin1) {
		String path = "upload/" + db.id() + ".jpg";
		db.uploads.put(path, latin1.getBytes(StandardCharsets.ISO_8859_1));
		return path;
	}

	Map<String, String> record(P p, User me, String... keys) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("id", db.id());
		r.put("userId", me == null ? "" : me.id);
		for (String k : keys) r.put(k, p.s(k));
		r.put("changeTime", Db.now());
		return r;
	}

	static boolean phoneOk(String s) { return s.matches("1[3-9]\\d{9}"); }

	static boolean passOk(String s) { return s.matches("[0-9A-Za-z]{6,20}"); }

	// ---- endpoints ----

	Map<String, Object> call(String n, P p) {
		User me = db.user(p.get("userId"));
		switch (n) {
		case "checkPhone": {
			User u = db.byPhone(p.s("phone"));
			return ok(m(), "registered", u != null && u.password != null ? "true" : "false");
		}
		case "getVerificationCode": {
			need(phoneOk(p.s("phone")), "手机号格式不正确");
			String code = String.format("%06d", random.nextInt(1000000));
			db.codes.put(p.s("phone"), code); // the SMS: the code goes to the phone, not into the reply
			return ok(m());
		}
		case "register": {
			String phone = p.s("phone"), pw = p.s("password");
			need(phoneOk(phone), "手机号格式不正确");
			need(passOk(pw), "密码长度应为6~20个数字或者字母");
			need(p.s("verificationCode").equals(db.codes.get(phone)), "验证码错误");
			db.codes.remove(phone);
			User u = db.byPhone(phone);
			if (u != null) need(u.password == null, "此手机号码已经注册");
			else {
				u = new User();
				u.id = db.id();
				u.phone = phone;
				u.nickname = "用户" + phone.substring(7);
				u.photo = "img/user/" + u.id + ".png";
				u.roleId = "1";
				db.users.add(u);
			}
			u.password = pw;
			return ok(user(u));
		}
		case "setPassword": {
			User u = me(p);
			if (!u.phone.equals(p.s("phone"))) throw new Refuse("10003", "原手机号码错误");
			if (!p.s("oldPassword").equals(u.password)) throw new Refuse("10005", "原密码错误");
			need(passOk(p.s("newPassword")), "密码长度应为6~20个数字或者字母");
			u.password = p.s("newPassword");
			return ok(user(u));
		}
		case "setPhone": {
			User u = me(p);
			String phone = p.s("newPhone");
			if (!u.phone.equals(p.s("oldPhone"))) throw new Refuse("10003", "原手机号码错误");
			if (!p.s("password").equals(u.password)) throw new Refuse("10005", "原密码错误");
			need(phoneOk(phone), "新手机号格式错误");
			need(db.byPhone(phone) == null || db.byPhone(phone) == u, "手机号码已注册");
			need(p.s("verificationCode").equals(db.codes.get(phone)), "验证码错误");
			db.codes.remove(phone);
			u.phone = phone;
			return ok(user(u));
		}
		case "setNickname": {
			User u = me(p);
			need(!p.s("nickname").isEmpty(), "请输入昵称");
			u.nickname = p.s("nickname");
			return ok(user(u));
		}
		case "getUserMsg": return ok(user(me(p)));
		case "getPrice": return ok(m("price", db.price));
		case "payVip": {
			User u = me(p);
			int month = p.num("month", 0);
			need(month > 0, "请选择开通月数");
			u.vip += month * 30;
			return ok(m("vip", String.valueOf(u.vip)));
		}
		case "getBabys": return ok(map(page(babiesOf(me), p), this::baby));
		case "addBaby": {
			User u = me(p);
			String r = p.s("relationship");
			need(!p.s("name").isEmpty(), "请输入宝宝姓名");
			need(p.s("birth").matches("\\d{4}-\\d{1,2}-\\d{1,2}"), "请选择宝宝生日");
			need(r.matches("[1-6]"), "请选择与宝宝的关系");
			Baby b = new Baby();
			b.id = db.id();
			b.name = p.s("name");
			b.sex = p.s("sex");
			b.birth = p.s("birth");
			b.photo = "img/baby/" + b.id + ".png";
			b.changeTime = Db.now();
			b.rel.put(r, u.id);
			db.babies.add(b);
			return ok(baby(b));
		}
		case "getBabyDetail": {
			Baby b = found(db.baby(p.get("babyId")), "宝宝不存在");
			return ok(m("isPublisher", isRel(b, me) ? "1" : "0", "baby", baby(b)));
		}
		case "removeBaby": {
			Baby b = found(db.baby(p.get("babyId")), "宝宝不存在");
			User u = me(p);
			need(isRel(b, u), "不是您关联的宝宝");
			b.rel.values().removeIf(u.id::equals);
			if (b.rel.isEmpty()) db.babies.remove(b);
			return ok(m("babyId", b.id));
		}
		case "getAssociatedBaby": {
			// an unknown code answers without babyName, so the screen shows its own hint instead of a toast per keystroke
			Baby b = db.baby(p.s("babyId"));
			if (b == null) return ok(m());
			List<String> free = new ArrayList<>();
			for (int i = 1; i <= 6; i++) if (!b.rel.containsKey(String.valueOf(i))) free.add(REL[i]);
			return ok(m("babyName", b.name, "parentList", free));
		}
		case "associatedBaby": {
			Baby b = found(db.baby(p.s("babyId")), "邀请码不存在");
			User u = me(p);
			String r = p.s("relationship"), holder = b.rel.get(r);
			need(r.matches("[1-6]"), "请选择与宝宝的关系");
			need(holder == null || holder.equals(u.id), "该关系已有亲属关联");
			b.rel.values().removeIf(u.id::equals);
			b.rel.put(r, u.id);
			return ok(baby(b));
		}
		case "getParents": {
			Baby b = found(db.baby(p.get("babyId")), "宝宝不存在");
			Map<String, Object> d = m("baby", m("id", b.id, "name", b.name, "photo", b.photo));
			for (int i = 1; i <= 6; i++) d.put(SLOT[i], person(db.user(b.rel.get(String.valueOf(i))), b));
			d.put("teacher", person(db.user(b.teacherId), b));
			return ok(d);
		}
		case "inviteBabyParents": {
			Baby b = found(db.baby(p.get("babyId")), "宝宝不存在");
			need(phoneOk(p.s("phone")), "手机号格式不正确");
			Map<String, String> r = record(p, me, "babyId", "phone");
			db.invitations.add(r);
			return ok(r);
		}
		case "setBabyTeacher": {
			Baby b = found(db.baby(p.get("babyId")), "宝宝不存在");
			Kg k = found(db.kg(p.get("kindergartenId")), "幼儿园不存在");
			Klass c = found(Db.find(k.classes, p.get("classId")), "班级不存在");
			need(c.teacherId.equals(p.s("teacherId")), "老师与班级不符");
			need(db.user(c.teacherId) != null && db.user(c.teacherId).nickname.equals(p.s("teacherTrueName")), "老师全名不匹配");
			b.kindergartenId = k.id;
			b.classId = c.id;
			b.teacherId = c.teacherId;
			return ok(baby(b));
		}
		case "searchKindergarten":
			return ok(map(filter(db.kindergartens, k -> k.name.contains(p.s("name"))), k -> m("id", k.id, "name", k.name,
					"address", k.address, "phone", k.phone, "photo", k.photo, "introduce", text(k.htmlIntroduce))));
		case "getClasses": {
			Kg k = found(db.kg(p.get("kindergartenId")), "幼儿园不存在");
			return ok(map(k.classes, c -> {
				User t = db.user(c.teacherId);
				return m("id", c.id, "name", c.name, "kindergartenId", k.id, "teacherId", c.teacherId,
						"teacherTrueName", t == null ? "" : mask(t.nickname), "teacherPhoto", t == null ? "" : t.photo);
			}));
		}
		case "getGrowths": {
			Baby b = found(db.baby(p.get("babyId")), "宝宝不存在");
			if (me != null && p.num("pageNo", 1) == 1) b.visits.merge(me.id, 1, Integer::sum);
			List<Post> l = page(filter(db.growths, x -> b.id.equals(x.babyId)), p);
			return ok(m("growthPhoto", b.growthPhoto != null ? b.growthPhoto : "img/cover/" + b.id + ".png",
					"isPublisher", isRel(b, me) ? "1" : "0", "growths", map(l, x -> post(x, me))));
		}
		case "getGrowthDetail": {
			Post x = found(Db.find(db.growths, p.get("growthId")), "记录不存在");
			Baby b = db.baby(x.babyId);
			return ok(post(x, me), "isPublisher", b != null && isRel(b, me) ? "1" : "0");
		}
		case "updateGrowthPhoto": {
			Baby b = found(db.baby(p.get("babyId")), "宝宝不存在");
			need(isRel(b, me), "只有宝宝的亲属可以更换封面");
			need(!p.s("photo").isEmpty(), "请选择图片");
			b.growthPhoto = store(p.get("photo"));
			return ok(m("growthPhoto", b.growthPhoto));
		}
		case "addGrowth":
		case "addShare": {
			User u = me(p);
			Post x = new Post();
			boolean share = n.equals("addShare");
			if (!share) x.babyId = found(db.baby(p.get("babyId")), "宝宝不存在").id;
			x.title = share ? p.s("title") : null;
			x.content = p.s("content");
			need(!x.content.isEmpty() || share && !x.title.isEmpty() || !p.s("photo0").isEmpty(), "请填写内容");
			x.id = db.id();
			x.userId = u.id;
			x.photos = photos(p);
			x.changeTime = Db.now();
			(share ? db.shares : db.growths).add(0, x);
			return ok(post(x, u));
		}
		case "getShares": return ok(map(page(db.shares, p), x -> post(x, me)));
		case "getShareDetail": {
			Post x = found(Db.find(db.shares, p.get("shareId")), "内容不存在或已删除");
			return ok(post(x, me), "isPublisher", me != null && me.id.equals(x.userId) ? "1" : "0");
		}
		case "getShareHistorys":
			return ok(m("history", map(page(filter(db.shares, x -> x.userId.equals(p.get("userId"))), p), x -> post(x, me))));
		case "removeShareHistory": {
			Post x = found(Db.find(db.shares, p.get("shareId")), "内容不存在或已删除");
			need(me != null && me.id.equals(x.userId), "只能删除自己发布的内容");
			db.shares.remove(x);
			return ok(m("shareId", x.id));
		}
		case "addPraise": {
			Post x = found(Db.find(posts(p.s("type")), p.get("id")), "内容不存在");
			User u = me(p);
			if (!x.praises.remove(u.id)) x.praises.add(u.id);
			return ok(m("isPraise", x.praises.contains(u.id) ? "1" : "0", "praises", map(x.praises, this::nick)));
		}
		case "addComment": {
			Post x = found(Db.find(posts(p.s("type")), p.get("id")), "内容不存在");
			Comment c = newComment(p);
			x.comments.add(c);
			return ok(comment(c));
		}
		case "addCommentDetail": {
			Comment c = null;
			for (List<Post> l : List.of(db.shares, db.growths, db.notes))
				for (Post x : l) if (c == null) c = Db.find(x.comments, p.get("id"));
			found(c, "评论不存在").details.add(newComment(p));
			return ok(comment(c));
		}
		case "getBanners": return ok(db.banners);
		case "getKindergartenIntroduce":
		case "getKindergartenIntroduceDetail":
			return ok(school(kgOf(p, me)));
		case "getKindergartenDynamic": {
			Kg k = kgOf(p, me);
			return ok(map(page(filter(db.messages, x -> x.type.equals("3") && k.id.equals(x.kindergartenId)), p), this::msg));
		}
		case "getKindergartenDynamicDetail":
			return ok(msg(found(Db.find(filter(db.messages, x -> x.type.equals("3")), p.get("dynamicId")), "动态不存在")));
		case "getKindergartenRecipe": {
			Kg k = kgOf(p, me);
			LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
			List<Map<String, String>> l = new ArrayList<>();
			for (int i = 0; i < db.recipes.size(); i++) {
				Map<String, String> r = new LinkedHashMap<>(db.recipes.get(i));
				r.put("id", k.id + "-" + (i + 1));
				r.put("kindergartenId", k.id);
				r.put("applyTime", monday.plusDays(i).toString());
				r.put("changeTime", monday + " 08:00:00");
				r.put("updateFlag", "0");
				l.add(r);
			}
			return ok(m("photos", k.recipePhotos, "recipes", l));
		}
		case "setKindergartenAppointment":
		case "setKindergartenDegree": {
			found(db.kg(p.get("kindergartenId")), "幼儿园不存在");
			boolean visit = n.equals("setKindergartenAppointment");
			need(!p.s("babyName").isEmpty() && phoneOk(p.s("phone")), "请填写宝宝姓名和正确的手机号");
			Map<String, String> r = visit ? record(p, me, "kindergartenId", "babyName", "babyAge", "phone", "attendance", "periodTime")
					: record(p, me, "kindergartenId", "babyName", "babyAge", "phone", "parentName", "entranceTime");
			(visit ? db.appointments : db.degrees).add(r);
			return ok(r);
		}
		case "getSystemMessages": {
			String type = p.s("type").isEmpty() ? "1" : p.s("type");
			need(type.equals("1") || type.equals("2"), "类型错误");
			return ok(map(page(filter(db.messages, x -> x.type.equals(type)), p), this::msg));
		}
		case "getSystemMessagesDetail":
			return ok(msg(found(Db.find(filter(db.messages, x -> x.type.equals("1") || x.type.equals("2")), p.get("messageId")), "消息不存在")));
		case "getRecipes":
			return ok(map(page(filter(db.notes, x -> x.babyId.equals(p.get("babyId"))), p), x -> post(x, me)));
		case "getRecipe": {
			Post x = found(Db.find(db.notes, p.get("recipeId")), "寄语不存在");
			return ok(post(x, me), "isPublisher", me != null && me.id.equals(x.userId) ? "1" : "0");
		}
		case "getGuardians": {
			Set<String> mine = babiesOf(me).stream().map(b -> b.id).collect(Collectors.toSet());
			return ok(map(page(filter(db.messages, x -> x.type.equals("4") && mine.contains(x.babyId)), p), this::msg));
		}
		case "getAboutUs": return ok(m("htmlContent", db.texts.get("about")));
		case "getHelp": return ok(m("htmlContent", db.texts.get("help")));
		case "getPrivacy": return ok(m("htmlContent", db.texts.get("privacy")));
		case "checkVersion": {
			String v = db.version.get("version");
			boolean newer = newer(v, p.s("version"));
			return ok(m("version", v, "content", newer ? db.version.get("content") : "已是最新版本", "versionPath", db.version.get("versionPath")),
					"result", newer);
		}
		case "setFeedback": {
			need(!p.s("content").isEmpty(), "请填写反馈内容");
			Map<String, String> r = record(p, me, "name", "phone", "qq", "email", "content");
			db.feedbacks.add(r);
			return ok(r);
		}
		default: throw new Refuse("10002", "接口不存在: " + n);
		}
	}

	Kg kgOf(P p, User me) {
		String id = p.s("kindergartenId");
		return id.isEmpty() ? myKg(me) : found(db.kg(id), "幼儿园不存在");
	}

	Comment newComment(P p) {
		Comment c = new Comment();
		c.userId = me(p).id;
		c.content = p.s("content");
		need(!c.content.isEmpty(), "请填写评论内容");
		c.id = db.id();
		c.changeTime = Db.now();
		return c;
	}
}
