// Part of the stand-in for the app's backend: its in-memory state, seeded from stubs/server/data/seed.json.
package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

/** The stand-in's in-memory state, loaded from /seed.json; template rows with "n" are repeated n times. */
public class Db {
	public static class Item { public String id; }
	public static class Row extends Item { public String title, changeTime; public int n; }
	public static class User extends Item { public String phone, password, nickname, photo, roleId; public int vip; }
	public static class Klass extends Item { public String name, teacherId; }
	public static class Kg extends Item {
		public String name, address, phone, photo, headId, htmlIntroduce, htmlFeatures, htmlFaculty;
		public List<String> top = new ArrayList<>(), moment = new ArrayList<>(), recipePhotos = new ArrayList<>();
		public List<Klass> classes = new ArrayList<>();
	}
	/** rel: relationship "1".."6" -> user id; visits: user id -> visit count. */
	public static class Baby extends Item {
		public String name, sex, birth, photo, kindergartenId, classId, teacherId, growthPhoto, changeTime;
		public Map<String, String> rel = new TreeMap<>();
		public Map<String, Integer> visits = new HashMap<>();
	}
	public static class Comment extends Item {
		public String userId, content, changeTime;
		public List<Comment> details = new ArrayList<>();
	}
	/** A share, a growth record or a teacher's note (寄语: jiyu, kits, values = 11 rating digits, content = JSON text). */
	public static class Post extends Row {
		public String userId, babyId, content, jiyu, kits, values;
		public List<String> remarks = new ArrayList<>(), photos = new ArrayList<>(), praises = new ArrayList<>();
		public List<Comment> comments = new ArrayList<>();
	}
	/** type "1" system notice, "2" dean's notice, "3" kindergarten news, "4" guardian record. */
	public static class Msg extends Row { public String type, kindergartenId, babyId, userId, content, photo, htmlContent; }

	public List<User> users = new ArrayList<>();
	public List<Kg> kindergartens = new ArrayList<>();
	public List<Baby> babies = new ArrayList<>();
	public List<Post> shares = new ArrayList<>(), growths = new ArrayList<>(), notes = new ArrayList<>();
	public List<Msg> messages = new ArrayList<>();
	public List<Map<String, String>> recipes = new ArrayList<>();
	public List<String> banners = new ArrayList<>();
	public Map<String, String> texts = new HashMap<>(), version = new HashMap<>(), codes = new HashMap<>();
	public String price = "15";
	public List<Map<String, String>> feedbacks = new ArrayList<>(), appointments = new ArrayList<>(),
			degrees = new ArrayList<>(), invitations = new ArrayList<>();
	public Map<String, byte[]> uploads = new HashMap<>();
	public int seq = 20000;

	static final Gson GSON = new Gson();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public static Db load() {
		Db d = GSON.fromJson(new InputStreamReader(Db.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8), Db.class);
		d.shares = d.expand(d.shares, Post.class, 5);
		d.growths = d.expand(d.growths, Post.class, 26);
		d.notes = d.expand(d.notes, Post.class, 24);
		List<Msg> msgs = new ArrayList<>();
		for (String t : List.of("1", "2", "3", "4")) msgs.addAll(d.expand(d.messages.stream().filter(x -> t.equals(x.type)).toList(), Msg.class, 13));
		d.messages = msgs;
		for (User u : d.users) if (u.photo == null) u.photo = "img/user/" + u.id + ".png";
		for (Kg k : d.kindergartens) if (k.photo == null) k.photo = k.top.isEmpty() ? "img/kg/" + k.id + ".png" : k.top.get(0);
		for (Baby b : d.babies) {
			if (b.photo == null) b.photo = "img/baby/" + b.id + ".png";
			if (b.changeTime == null) b.changeTime = now();
		}
		List<Post> all = new ArrayList<>(d.shares);
		all.addAll(d.growths);
		all.addAll(d.notes);
		for (Post x : all) for (Comment c : x.comments) {
			c.id = d.id();
			c.changeTime = x.changeTime;
			for (Comment r : c.details) { r.id = d.id(); r.changeTime = x.changeTime; }
		}
		for (Post x : d.notes) {
			x.changeTime = x.changeTime.substring(0, 10);
			List<Map<String, String>> content = new ArrayList<>();
			for (int i = 0; i < 11; i++)
				content.add(Map.of("value", x.values == null ? "1" : x.values.substring(i, i + 1), "note", i < x.remarks.size() ? x.remarks.get(i) : ""));
			x.content = GSON.toJson(content);
		}
		return d;
	}

	/** Round-robin copies of the templates, newest first, each copy `hours` older than the one before. */
	<T extends Row> List<T> expand(List<T> in, Class<T> c, int hours) {
		List<T> out = new ArrayList<>();
		LocalDateTime t = LocalDateTime.now().withSecond(0).withNano(0);
		for (int k = 0, max = 1; k < max; k++)
			for (T r : in) {
				max = Math.max(max, r.n);
				if (k >= Math.max(1, r.n)) continue;
				T x = GSON.fromJson(GSON.toJson(r), c);
				x.id = id();
				if (k > 0 && x.title != null) x.title += "（" + (k + 1) + "）";
				x.changeTime = t.minusHours((long) hours * out.size()).format(TIME);
				out.add(x);
			}
		return out;
	}

	public String id() { return String.valueOf(++seq); }
	public static String now() { return LocalDateTime.now().format(TIME); }
	public static <T extends Item> T find(List<T> l, String id) {
		for (T x : l) if (x.id.equals(id)) return x;
		return null;
	}
	public User user(String id) { return find(users, id); }
	public Baby baby(String id) { return find(babies, id); }
	public Kg kg(String id) { return find(kindergartens, id); }
	public User byPhone(String phone) {
		for (User u : users) if (u.phone.equals(phone)) return u;
		return null;
	}
	/** Every comment and reply on shares, growth records and notes. */
	public List<Comment> comments() {
		List<Comment> l = new ArrayList<>();
		for (List<Post> ps : List.of(shares, growths, notes)) for (Post x : ps) for (Comment c : x.comments) { l.add(c); l.addAll(c.details); }
		return l;
	}
}
