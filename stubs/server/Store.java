package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server: its whole state, in memory (accounts, tokens, codes, captchas,
 * images, feeds, topics, events, portal, boards, threads, mail), the JSON pieces shared by both
 * APIs, and the content seeded at start. Callers hold the Store's lock.
 */
class Store {

	static final String DEFAULT_CITY = "142320100";
	static final SecureRandom RND = new SecureRandom();

	final String base;

	Store(String base) throws IOException {
		this.base = base;
		// the app's city codes and names, as it picks them (run from the project's root)
		cities.putAll(StubServer.GSON.fromJson(new String(java.nio.file.Files.readAllBytes(
				java.nio.file.Paths.get("src/main/assets/city_code.json")), StandardCharsets.UTF_8), Map.class));
		seed();
	}

	// ---------------------------------------------------------------- model

	static class User {
		long uid;
		String name, psw = "", phone = "", email = "", joined, gender = "", birthday = "",
				description = "", trade = "", school = "", marriage = "", cityName = "南京";
		long cityId = 142320100L;
		boolean authentic, nameChanged, avatarChanged;
		int avatarVersion;
		Long referrer;
		String referredAt;
		final Set<Long> following = new LinkedHashSet<>();
		final Map<Long, String> remarks = new HashMap<>();
		final List<Map<String, Object>> messages = new ArrayList<>();
		int badge;
		final List<Integer> favBoards = new ArrayList<>();
		final List<Long> favThreads = new ArrayList<>();
		/** a login with a wrong password makes the next one need a captcha */
		boolean needCaptcha;
		/** the sessions (X-City-Token) whose name check said so: only their logins are asked for it */
		final Set<String> captchaTold = new HashSet<>();

		String cid() {
			return sha1("" + uid);
		}
	}

	static class Blob {
		final String type;
		final byte[] bytes;

		Blob(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	static class Image {
		String id, url;
		int w, h;
	}

	static class Feed {
		String id, type, text = "", geo = "", created, activityId;
		long uid;
		double lng = Double.NaN, lat = Double.NaN;
		List<String> images = new ArrayList<>();
		Map<String, Object> link;
		final Set<Long> likes = new LinkedHashSet<>();
		final List<Comment> comments = new ArrayList<>();
		boolean deleted;
	}

	static class Comment {
		String id, feedId, text, created;
		long uid;
		Long toUid;
	}

	/** A topic (同城话题) that feeds join. */
	static class Topic {
		String id, title, description, imageId, started, finished, category, feedType = "image";
		long uid;
		boolean live, appOnly;
		int times;
		final Set<Long> users = new LinkedHashSet<>();
	}

	/** An event (活动) with sign-up, served by both APIs. */
	static class Event {
		String id, title, image, started, finished, address, location;
		/** the check-in code the organiser shows; each participant has their own in joined */
		String code = random(6, "0123456789");
		int catId, boardId, fee, maxUsers;
		long threadId, uid;
		final Map<Long, String> joined = new LinkedHashMap<>();
	}

	static class Board {
		int id;
		String name, category, description, city = DEFAULT_CITY;
	}

	static class Thread {
		long tid, uid;
		int bid;
		String title, content, created, address = "";
		final List<Floor> floors = new ArrayList<>();
	}

	static class Floor {
		long uid, replyUid;
		String content, created;
	}

	static class Mail {
		long from, to;
		String title, content, date;
	}

	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Long> tokens = new HashMap<>();
	final Set<String> cityTokens = new HashSet<>();
	final Map<String, String> codes = new HashMap<>();
	final Set<String> resetAllowed = new HashSet<>();
	final Map<String, String> captchas = new HashMap<>();
	volatile String lastCaptcha;
	/** platform:openid -> account */
	final Map<String, Long> openids = new HashMap<>();
	final Map<String, Blob> blobs = new HashMap<>();
	final Map<String, Image> images = new HashMap<>();
	final Map<String, Feed> feeds = new LinkedHashMap<>();
	final Map<String, Comment> comments = new HashMap<>();
	final Map<String, Topic> topics = new LinkedHashMap<>();
	final Map<String, Event> events = new LinkedHashMap<>();
	final Map<Integer, String> eventCategories = new LinkedHashMap<>();
	final Map<Integer, Board> boards = new LinkedHashMap<>();
	/** city code -> name, from the app's assets/city_code.json */
	final Map<String, String> cities = new HashMap<>();
	final Map<Long, Thread> threads = new LinkedHashMap<>();
	final List<Mail> mails = new ArrayList<>();
	/** portal channels: {id, name, tag_id} and their posts */
	final List<Map<String, Object>> channels = new ArrayList<>();
	final Map<Integer, List<Map<String, Object>>> channelPosts = new HashMap<>();
	/** a city's own portal (get_portal_single), by city code */
	final Map<String, List<Map<String, Object>>> cityPosts = new HashMap<>();
	final List<Map<String, Object>> slides = new ArrayList<>();
	Map<String, Object> splash;
	private long nextUid = 10001, nextTid = 5001;
	private int nextId = 1;

	// ---------------------------------------------------------------- helpers

	/** A JSON object from key/value pairs, in order. */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
		return out;
	}

	static String now() {
		return time(new Date());
	}

	static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static String ago(long minutes) {
		return time(new Date(System.currentTimeMillis() - minutes * 60000));
	}

	String newId(String prefix) {
		return prefix + (nextId++);
	}

	static String sha1(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String random(int n, String chars) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(chars.charAt(RND.nextInt(chars.length())));
		return sb.toString();
	}

	/** One page of a list: {"data":[...], "next": offset of the rest or ""}. */
	static Map<String, Object> page(List<?> all, String next, int size) {
		int from = 0;
		try {
			from = next == null || next.isEmpty() ? 0 : Integer.parseInt(next);
		} catch (NumberFormatException ignored) {
		}
		from = Math.max(0, Math.min(from, all.size()));
		int to = Math.min(all.size(), from + size);
		return m("data", new ArrayList<>(all.subList(from, to)), "next", to < all.size() ? "" + to : "");
	}

	/** Items of a 1-based page number. */
	static <T> List<T> pageNo(List<T> all, int page, int size) {
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static <T> List<T> reversed(Iterable<T> items) {
		List<T> out = new ArrayList<>();
		for (T t : items) out.add(t);
		Collections.reverse(out);
		return out;
	}

	// ---------------------------------------------------------------- accounts

	User userByToken(String token) {
		Long uid = token == null || token.isEmpty() ? null : tokens.get(token);
		return uid == null ? null : users.get(uid);
	}

	User userByName(String name) {
		for (User u : users.values()) if (u.name.equalsIgnoreCase(name.trim())) return u;
		return null;
	}

	User userByPhone(String phone) {
		for (User u : users.values()) if (!phone.isEmpty() && u.phone.equals(phone.trim())) return u;
		return null;
	}

	/** By city id (SHA-1 of user_id) or by the numeric user_id itself. */
	User userByCid(String id) {
		for (User u : users.values()) if (u.cid().equalsIgnoreCase(id) || ("" + u.uid).equals(id)) return u;
		return null;
	}

	User newUser(String name, String psw, String phone) {
		User u = new User();
		u.uid = nextUid++;
		u.name = name == null || name.isEmpty() ? "用户" + u.uid : name;
		u.psw = psw == null ? "" : psw;
		u.phone = phone == null ? "" : phone;
		u.authentic = !u.phone.isEmpty();
		u.joined = now();
		users.put(u.uid, u);
		return u;
	}

	String login(User u) {
		String t = random(32, "0123456789abcdef");
		tokens.put(t, u.uid);
		u.needCaptcha = false;
		u.captchaTold.clear();
		return t;
	}

	/** Issues a 4-digit verification code for the phone and prints it on the console. */
	void issueCode(String phone) {
		String c = random(4, "0123456789");
		codes.put(phone, c);
		System.out.println("code for " + phone + ": " + c);
	}

	String lastCode(String phone) {
		synchronized (this) {
			return codes.get(phone);
		}
	}

	/** Uses up the code sent to this phone; false when it does not match. */
	boolean checkCode(String phone, String code) {
		String c = codes.get(phone);
		if (c == null || !c.equals(code.trim())) return false;
		codes.remove(phone);
		return true;
	}

	/** A new captcha for this session, as a base64 PNG. */
	String newCaptcha(String session) {
		String text = random(4, "0123456789");
		captchas.put(session, text);
		lastCaptcha = text;
		return Base64.getEncoder().encodeToString(png(96, 40, new Color(235, 240, 250), text, new Color(40, 60, 140)));
	}

	/** Uses up the session's captcha; false when the answer is wrong. */
	boolean checkCaptcha(String session, String answer) {
		String c = captchas.remove(session);
		return c != null && c.equalsIgnoreCase(answer.trim());
	}

	/** Adds a push message for a user and raises the badge; not for one's own actions. */
	void push(User to, User from, String type, String action, Map<String, Object> extra) {
		if (to == null || from == null || to.uid == from.uid) return;
		Map<String, Object> msg = m("push_type", type, "push_action", action, "user_id", "" + from.uid,
				"screen_name", from.name, "created_at", now());
		if ("follow".equals(type)) msg.put("user_uuid", from.cid());
		msg.putAll(extra);
		to.messages.add(0, msg);
		to.badge++;
	}

	// ---------------------------------------------------------------- JSON pieces

	Map<String, Object> avatar(User u) {
		String url = base + "/static/avatar/" + u.uid + ".png?v=" + u.avatarVersion;
		return m("s", url, "m", url, "l", url);
	}

	Map<String, Object> brief(User u) {
		return m("id", u.cid(), "user_id", "" + u.uid, "screen_name", u.name, "nickname", "",
				"joined_at", u.joined, "avatar", avatar(u));
	}

	Map<String, Object> profile(User u) {
		return m("gender", u.gender, "city", m("id", u.cityId, "name", u.cityName), "birthday", u.birthday,
				"constellation", "", "generation", "", "description", u.description, "trade", u.trade,
				"school", u.school, "marriage", u.marriage);
	}

	Map<String, Object> counter(User u) {
		int feeds = 0, followers = 0, threads = 0;
		for (Feed f : this.feeds.values()) if (!f.deleted && f.uid == u.uid) feeds++;
		for (User o : users.values()) if (o.following.contains(u.uid)) followers++;
		for (Thread t : this.threads.values()) if (t.uid == u.uid) threads++;
		return m("feeds", feeds, "followings", u.following.size(), "followers", followers,
				"boards", u.favBoards.size(), "threads", threads);
	}

	/** The full user object of MyUser / CityUser ("data"). */
	Map<String, Object> full(User u) {
		Map<String, Object> d = brief(u);
		int affiliates = 0;
		for (User o : users.values()) if (o.referrer != null && o.referrer == u.uid) affiliates++;
		Map<String, Object> ref = m("affiliates", affiliates);
		User r = u.referrer == null ? null : users.get(u.referrer);
		if (r != null) {
			ref.put("created_at", u.referredAt);
			Map<String, Object> ru = brief(r);
			ru.put("profile", profile(r));
			ref.put("user", ru);
		}
		d.putAll(m("email", u.email, "phone", u.phone, "is_authentic", u.authentic, "set_password", !u.psw.isEmpty(),
				"change_username", u.nameChanged, "profile", profile(u), "referrer", ref, "counter", counter(u)));
		return d;
	}

	/** Following state between the viewer and another user. */
	Map<String, Object> relation(User viewer, User other) {
		boolean f = viewer != null && viewer.following.contains(other.uid);
		return m("is_following", f, "is_mutual", f && other.following.contains(viewer.uid));
	}

	// ---------------------------------------------------------------- images

	Blob blob(String name) {
		int q = name.indexOf('?');
		if (q >= 0) name = name.substring(0, q);
		if (name.endsWith("_1:1.jpg")) name = name.substring(0, name.length() - 8); // the app's square crop
		if (name.startsWith("avatar/")) {
			try {
				User u = users.get(Long.parseLong(name.substring(7).replace(".png", "")));
				if (u == null) return null;
				Blob b = blobs.get(name);
				return b != null ? b : new Blob("image/png", png(120, 120, color(u.uid), "" + u.uid % 100, Color.WHITE));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		if (name.endsWith(".html")) return page(name.substring(0, name.length() - 5));
		return blobs.get(name);
	}

	/** The small web pages the answers link to: guide, feed-, topic-, thread- and event-<id>. */
	private Blob page(String name) {
		String id = name.substring(name.indexOf('-') + 1), title = null, body = "";
		if (name.equals("guide")) {
			title = "南京城市指南";
			body = "吃、住、行、玩，一页看完。";
		} else if (name.startsWith("feed-") && feeds.containsKey(id)) {
			title = users.get(feeds.get(id).uid).name + "的动态";
			body = feeds.get(id).text;
		} else if (name.startsWith("topic-") && topics.containsKey(id)) {
			title = topics.get(id).title;
			body = topics.get(id).description;
		} else if (name.startsWith("event-") && events.containsKey(id)) {
			title = events.get(id).title;
			body = events.get(id).started + " " + events.get(id).address + "，已报名" + events.get(id).joined.size() + "人";
		} else if (name.startsWith("thread-") && id.matches("\\d+") && threads.containsKey(Long.parseLong(id))) {
			title = threads.get(Long.parseLong(id)).title;
			body = threads.get(Long.parseLong(id)).content;
		}
		if (title == null) return null;
		String esc = (title + "\u0000" + body).replace("&", "&amp;").replace("<", "&lt;");
		String[] tb = esc.split("\u0000", 2);
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + tb[0] + "</title></head><body><h1>"
				+ tb[0] + "</h1><p>" + tb[1] + "</p></body></html>";
		return new Blob("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Keeps uploaded image bytes and serves them under /static/img/<id>. */
	Image addImage(byte[] bytes) {
		Image im = new Image();
		im.id = newId("img");
		int w = 0, h = 0;
		String type = "application/octet-stream";
		try {
			BufferedImage bi = ImageIO.read(new java.io.ByteArrayInputStream(bytes));
			if (bi != null) {
				w = bi.getWidth();
				h = bi.getHeight();
			}
		} catch (IOException ignored) {
		}
		if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P') type = "image/png";
		else if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) type = "image/jpeg";
		else if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I') type = "image/gif";
		String name = "img/" + im.id + "." + type.substring(type.indexOf('/') + 1).replace("octet-stream", "bin");
		blobs.put(name, new Blob(type, bytes));
		im.w = w;
		im.h = h;
		im.url = base + "/static/" + name;
		images.put(im.id, im);
		return im;
	}

	static Color color(long seed) {
		return Color.getHSBColor((seed * 0.137f) % 1f, 0.45f, 0.85f);
	}

	private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};

	/** A PNG of the given size and colour with digits drawn in a 3x5 block font (no system fonts needed). */
	static byte[] png(int w, int h, Color bg, String digits, Color fg) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, w, h);
		g.setColor(bg.darker());
		java.util.Random noise = new java.util.Random(digits.hashCode() * 31L + w * h);
		for (int i = 0; i < 6; i++) g.drawLine(noise.nextInt(w), noise.nextInt(h), noise.nextInt(w), noise.nextInt(h));
		int cell = Math.max(1, Math.min(h / 7, w / (digits.length() * 4 + 1)));
		int x = (w - cell * (digits.length() * 4 - 1)) / 2, y = (h - cell * 5) / 2;
		g.setColor(fg);
		for (char c : digits.toCharArray()) {
			if (Character.isDigit(c)) {
				String bits = DIGITS[c - '0'];
				for (int i = 0; i < 15; i++) {
					if (bits.charAt(i) == '1') g.fillRect(x + (i % 3) * cell, y + (i / 3) * cell, cell, cell);
				}
			}
			x += cell * 4;
		}
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	Image seedImage(int w, int h, int n) {
		return addImage(png(w, h, color(n * 7 + 3), "" + n, Color.WHITE));
	}

	// ---------------------------------------------------------------- seed

	void printSeed() {
		System.out.println("seeded users (name / password / phone):");
		for (User u : users.values()) System.out.println("  " + u.name + " / " + u.psw + " / " + (u.phone.isEmpty() ? "-" : u.phone));
	}

	private void seed() {
		User a = newUser("南京小明", "test1234", "13800000001");
		a.gender = "男";
		a.birthday = "1990-05-01";
		a.description = "喜欢在城里到处走走";
		a.joined = ago(60 * 24 * 400);
		User b = newUser("秦淮小红", "hello5678", "");
		b.gender = "女";
		b.joined = ago(60 * 24 * 3);
		b.referrer = a.uid;
		b.referredAt = ago(60 * 24 * 2);
		b.following.add(a.uid);

		String[][] cats = {{"1", "户外"}, {"2", "亲子"}, {"3", "读书"}};
		for (String[] c : cats) eventCategories.put(Integer.parseInt(c[0]), c[1]);

		String[][] bs = {{"101", "南京生活", "城市"}, {"102", "秦淮美食", "美食"}, {"103", "读书会", "文化"}, {"104", "户外活动", "运动"},
				{"201", "无锡生活", "城市", "142320200"}, {"202", "太湖风光", "旅游", "142320200"}};
		for (String[] x : bs) {
			Board bd = new Board();
			bd.id = Integer.parseInt(x[0]);
			bd.name = x[1];
			bd.category = x[2];
			if (x.length > 3) bd.city = x[3];
			bd.description = x[1] + "的讨论区";
			boards.put(bd.id, bd);
		}
		a.favBoards.add(101);
		a.favBoards.add(102);
		b.favBoards.add(103);
		Thread t1 = newThread(a, 101, "周末去哪儿玩？", "求推荐南京周边适合周末的去处。");
		Thread t2 = newThread(b, 102, "夫子庙的小吃推荐", "鸭血粉丝汤、小笼包，大家还吃过哪些？");
		Thread t3 = newThread(a, 103, "本月共读书目", "这个月大家一起读《城南旧事》。");
		t3.created = ago(60 * 24 * 2);
		t1.created = ago(60 * 5);
		t2.created = ago(60 * 3);
		Floor f = new Floor();
		f.uid = b.uid;
		f.content = "可以去玄武湖走走。";
		f.created = ago(30);
		t1.floors.add(f);
		a.favThreads.add(t3.tid);
		a.favThreads.add(t2.tid);

		Topic tp = new Topic();
		tp.id = newId("t");
		tp.title = "晒晒你家附近的秋天";
		tp.description = "拍一张你身边的秋色，配上一句话。";
		tp.uid = a.uid;
		tp.imageId = seedImage(640, 360, 9).id;
		tp.started = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 86400000L));
		tp.finished = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
		tp.category = "摄影";
		topics.put(tp.id, tp);

		Feed f1 = newFeed(a, "image", "玄武湖边的银杏黄了。", "玄武湖");
		f1.images.add(seedImage(640, 480, 1).id);
		f1.images.add(seedImage(480, 640, 2).id);
		f1.created = ago(120);
		Feed f2 = newFeed(b, "image", "今天的鸭血粉丝汤。", "夫子庙");
		f2.images.add(seedImage(600, 600, 3).id);
		f2.activityId = tp.id;
		f2.created = ago(60);
		tp.users.add(b.uid);
		Feed f3 = newFeed(a, "text", "有人一起去中山陵爬山吗？", "");
		f3.created = ago(10);
		f1.likes.add(b.uid);
		Comment c = new Comment();
		c.id = newId("c");
		c.feedId = f1.id;
		c.uid = b.uid;
		c.text = "真好看！";
		c.created = ago(50);
		f1.comments.add(c);
		comments.put(c.id, c);

		Event e = newEvent(a, "中山陵秋季徒步", 1, 104, seedImage(640, 360, 5).id, 3);
		e.joined.put(b.uid, random(6, "0123456789"));
		newEvent(b, "亲子读书会", 2, 103, seedImage(640, 360, 6).id, 7);

		String[][] ch = {{"1", "推荐", "11"}, {"2", "本地", "12"}};
		for (String[] x : ch) channels.add(m("id", Integer.parseInt(x[0]), "name", x[1], "tag_id", Integer.parseInt(x[2])));
		List<Map<String, Object>> p1 = new ArrayList<>(), p2 = new ArrayList<>();
		p1.add(post("1", 1, 0, "南京城市指南", images.get(f1.images.get(0)).url, base + "/static/guide.html", null, 0));
		p1.add(post("2", 4, 1, "版块推荐：南京生活", "", "", boardRef(101), 0));
		p1.add(post("" + t1.tid, 2, 2, t1.title, "", "", boardRef(101), 0));
		p1.add(post(e.id, 1, 3, e.title, images.get(e.image).url, base + "/static/event-" + e.id + ".html", boardRef(104), 0));
		for (int i = 1; i <= 8; i++) {
			p1.add(post("" + (100 + i), 2, 0, "周末去哪儿 第" + i + "期", "", base + "/static/guide.html", null, 0));
		}
		p2.add(post(f1.id, 1, 4, "玄武湖的秋天", images.get(f1.images.get(0)).url, "", null, 1));
		p2.add(post(tp.id, 3, 5, "话题：" + tp.title, images.get(tp.imageId).url, "", null, 1));
		p2.add(post("" + t2.tid, 2, 2, t2.title, "", "", boardRef(102), 1));
		channelPosts.put(1, p1);
		channelPosts.put(2, p2);
		slides.add(post(f1.id, 4, 4, "秋日玄武湖", images.get(f1.images.get(1)).url, "", null, 2));
		slides.add(post(e.id, 4, 3, e.title, images.get(e.image).url, base + "/static/event-" + e.id + ".html", boardRef(104), 2));

		Image sp = seedImage(720, 1280, 2024);
		splash = m("img_url", sp.url, "link_url", "", "name", "splash");

		Thread t4 = newThread(b, 201, "鼋头渚的樱花开了", "周末去鼋头渚，樱花正好。");
		t4.created = ago(60 * 24 * 3);
		List<Map<String, Object>> wx = new ArrayList<>();
		wx.add(post("" + t4.tid, 2, 2, t4.title, "", "", boardRef(201), 1));
		wx.add(post("3", 4, 1, "版块推荐：无锡生活", "", "", boardRef(201), 1));
		cityPosts.put(DEFAULT_CITY, p2);
		cityPosts.put("142320200", wx);
	}

	Thread newThread(User u, int bid, String title, String content) {
		Thread t = new Thread();
		t.tid = nextTid++;
		t.uid = u.uid;
		t.bid = bid;
		t.title = title;
		t.content = content;
		t.created = now();
		threads.put(t.tid, t);
		return t;
	}

	Feed newFeed(User u, String type, String text, String geo) {
		Feed f = new Feed();
		f.id = newId("f");
		f.uid = u.uid;
		f.type = type;
		f.text = text;
		f.geo = geo;
		f.created = now();
		feeds.put(f.id, f);
		return f;
	}

	Event newEvent(User u, String title, int cat, int board, String image, int inDays) {
		Event e = new Event();
		e.id = "ev" + (nextId++);
		e.uid = u.uid;
		e.title = title;
		e.catId = cat;
		e.boardId = board;
		e.image = image;
		e.started = time(new Date(System.currentTimeMillis() + inDays * 86400000L));
		e.finished = time(new Date(System.currentTimeMillis() + inDays * 86400000L + 4 * 3600000L));
		e.address = "南京市玄武区";
		e.location = "玄武区";
		e.maxUsers = 50;
		Thread t = newThread(u, board, title, "活动报名帖：" + title);
		e.threadId = t.tid;
		events.put(e.id, e);
		return e;
	}

	private Map<String, Object> boardRef(int id) {
		Board b = boards.get(id);
		return m("id", b.id, "name", b.name, "avatar", "", "url", "");
	}

	/** A portal post (CmsPost) of the given layout type and open_type. */
	private Map<String, Object> post(String id, int type, int openType, String title, String image, String url,
									 Map<String, Object> board, int n) {
		List<String> imgs = new ArrayList<>();
		if (!image.isEmpty()) imgs.add(image);
		return m("id", id, "type", type, "title", title, "url", url, "open_type", openType, "image", image,
				"images", imgs, "share_image", image, "label", m("name", n == 0 ? "推荐" : "本地", "color", "#E53935"),
				"color", "", "background_color", "", "user", m("id", 0, "name", "编辑部", "avatar", "", "url", ""),
				"board", board == null ? m("id", 0, "name", "", "avatar", "", "url", "") : board,
				"description", title, "views_count", 100 + n * 37, "published_at", ago(30L * (n + 1) + title.length()));
	}
}
