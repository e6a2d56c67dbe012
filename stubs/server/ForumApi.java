package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer.Fail;
import server.StubServer.Req;
import server.StubServer.Route;
import server.Store.Event;
import server.Store.Floor;
import server.Store.Image;
import server.Store.Thread;
import server.Store.User;

import static server.Store.m;

/**
 * Stand-in for the app's server: the forum API (/api/<method>), as ApiClient calls it (see the list at
 * the top of ApiClient.java). Handlers return the "result"; StubServer wraps it in
 * {"info":{"code":0,"msg":"","result":...}}, and a Fail becomes a non-zero code with its message.
 */
class ForumApi {

	private final Store s;
	/** image-store upload tokens -> account */
	private final Map<String, Long> uploadTokens = new HashMap<>();
	/** registration tokens of getcaptcha -> phone */
	private final Map<String, String> regTokens = new HashMap<>();

	ForumApi(Store s) {
		this.s = s;
	}

	void register(Map<String, Route> r) {
		// ------------------------------------------------------------ accounts
		r.put("login", q -> {
			String name = q.p("name").trim();
			User u = q.i("logintype", 1) == 0 ? s.userByPhone(name) : s.userByName(name);
			if (u == null) throw new Fail(404, "用户未找到");
			if (u.psw.isEmpty() || !u.psw.equals(q.p("psw"))) throw new Fail(400, "用户名或密码错误");
			return session(u);
		});
		r.put("quicklogin", q -> {
			code(q.p("tel"), q.p("code"));
			User u = s.userByPhone(q.p("tel"));
			if (u == null) throw new Fail(404, "用户未找到");
			return session(u);
		});
		r.put("voice_login", q -> {
			User u = s.userByName(q.p("username"));
			if (u == null) throw new Fail(404, "用户未找到");
			if (!u.psw.equals(q.p("psw"))) throw new Fail(400, "用户名或密码错误");
			User owner = s.userByPhone(q.p("tel"));
			if (owner != null && owner.uid != u.uid) throw new Fail(409, "手机号已被其他账户使用");
			code(q.p("tel"), q.p("code"));
			u.phone = q.p("tel");
			u.authentic = true;
			return session(u);
		});
		r.put("getVerification", q -> {
			s.issueCode(tel(q.p("tel")));
			return m("is_call", 0);
		});
		r.put("getVoiceVerification", q -> {
			s.issueCode(tel(q.p("tel")));
			return m("is_call", 1);
		});
		r.put("getUpdateCaptcha", q -> {
			User owner = s.userByPhone(tel(q.p("phone")));
			if (owner != null && (q.me == null || owner.uid != q.me.uid)) throw new Fail(409, "手机号已被其他账户使用");
			s.issueCode(q.p("phone"));
			return m();
		});
		r.put("userUpdate", q -> {
			User u = s.users.get((long) CityApi.num(q.p("userid")));
			if (u == null || q.me == null || q.me.uid != u.uid) throw new Fail(403, "请先登录");
			User owner = s.userByPhone(tel(q.p("phone")));
			if (owner != null && owner.uid != u.uid) throw new Fail(409, "手机号已被其他账户使用");
			code(q.p("phone"), q.p("captcha"));
			u.phone = q.p("phone");
			u.authentic = true;
			return m();
		});
		r.put("getcaptcha", q -> {
			if (s.userByPhone(tel(q.p("phone"))) != null) throw new Fail(409, "该手机号已注册");
			String token = Store.random(16, "0123456789abcdef");
			regTokens.put(token, q.p("phone"));
			s.issueCode(q.p("phone"));
			return m("token", token);
		});
		r.put("checkUsername", q -> {
			name(q.p("username"));
			return m();
		});
		r.put("registerByUsername", q -> {
			try {
				String name = name(q.p("username")), phone = tel(q.p("phone"));
				if (!phone.equals(regTokens.get(q.p("token")))) throw new Fail(403, "注册已过期，请重新获取验证码");
				if (s.userByPhone(phone) != null) throw new Fail(409, "该手机号已注册");
				code(phone, q.p("captcha"));
				regTokens.remove(q.p("token"));
				s.newUser(name, CityApi.psw(q.p("psw")), phone);
				return m("token", q.p("token"));
			} catch (Fail f) {
				// the app keeps the token of every answer, refusals too: a refusal gives back the one sent
				f.result = m("token", q.p("token"));
				throw f;
			}
		});
		r.put("registerUserNoCode", q -> {
			String name = name(q.p("username"));
			String tel = q.p("tel").isEmpty() ? "" : tel(q.p("tel"));
			if (s.userByPhone(tel) != null) throw new Fail(409, "该手机号已注册");
			return session(s.newUser(name, CityApi.psw(q.p("psw")), tel));
		});
		r.put("user_third_bind", q -> {
			User u = s.users.get((long) CityApi.num(q.p("userid")));
			if (u == null) throw new Fail(404, "用户未找到");
			if (q.p("openid").isEmpty() || q.p("platform").isEmpty()) throw new Fail(400, "第三方账号信息不完整");
			s.openids.put(q.p("platform") + ":" + q.p("openid"), u.uid);
			return m();
		});
		r.put("setAvatar", q -> {
			User u = user(q);
			byte[] bytes = q.files.get("file");
			if (bytes == null) {
				String path = q.p("path");
				Store.Blob b = path.startsWith(s.base + "/static/") ? s.blob(path.substring(s.base.length() + 8)) : null;
				if (b == null) throw new Fail(400, "请上传头像图片");
				bytes = b.bytes;
			}
			s.blobs.put("avatar/" + u.uid + ".png", new Store.Blob("image/png", bytes));
			u.avatarVersion++;
			return m("avatar", s.avatar(u).get("l"));
		});
		r.put("xnb_token", q -> {
			User u = user(q);
			String t = Store.random(20, "0123456789abcdef");
			uploadTokens.put(t, u.uid);
			return m("token", t);
		});
		r.put("xnb_upload", q -> {
			// A token of xnb_token, or the account's access token (the composers' picture panel sends that).
			if (!uploadTokens.containsKey(q.p("token")) && s.userByToken(q.p("token")) == null) throw new Fail(403, "上传凭证无效");
			byte[] bytes = q.files.get("file");
			if (bytes == null || bytes.length == 0) throw new Fail(400, "请选择图片");
			Image im = s.addImage(bytes);
			return m("url", im.url);
		});

		// ------------------------------------------------------------ boards, threads, mail
		r.put("getRecommed", q -> {
			Map<String, List<Object>> byCat = new java.util.LinkedHashMap<>();
			for (Store.Board b : s.boards.values()) {
				byCat.computeIfAbsent(b.category, k -> new ArrayList<>())
						.add(m("board_id", "" + b.id, "board_name", b.name, "board_url", ""));
			}
			List<Object> out = new ArrayList<>();
			byCat.forEach((name, boards) -> out.add(m("name", name, "boards", boards)));
			return m("data", out);
		});
		r.put("other_user_fav_list", q -> {
			long uid = (long) CityApi.num(q.p("userid"));
			User u = uid == 0 ? user(q) : s.users.get(uid);
			if (u == null) throw new Fail(404, "用户未找到");
			List<Object> out = new ArrayList<>();
			for (int bid : u.favBoards) {
				Store.Board b = s.boards.get(bid);
				if (b != null && (q.p("keyword").isEmpty() || b.name.contains(q.p("keyword")))) {
					out.add(m("boardid", b.id, "boardname", b.name));
				}
			}
			return m("data", Store.pageNo(out, q.i("page", 1), 50));
		});
		r.put("user_fav_list_doc", q -> {
			List<Object> out = new ArrayList<>();
			for (long tid : Store.reversed(user(q).favThreads)) {
				Thread t = s.threads.get(tid);
				if (t != null) out.add(m("boardid", t.tid, "boardname", t.title));
			}
			return m("data", out);
		});
		r.put("doc_collectdel", q -> {
			if (!user(q).favThreads.remove(Long.valueOf(q.i("docid", 0)))) throw new Fail(404, "收藏不存在");
			return m();
		});
		r.put("user_threads", q -> {
			long uid = (long) CityApi.num(q.p("userid"));
			if (!s.users.containsKey(uid)) throw new Fail(404, "用户未找到");
			List<Object> out = new ArrayList<>();
			for (Thread t : newest()) {
				if (t.uid == uid) out.add(m("tid", t.tid, "title", t.title, "createtime", t.created));
			}
			return m("count", out.size(), "data", Store.pageNo(out, q.i("page", 1), 20));
		});
		r.put("doc_put", q -> {
			User u = user(q);
			if (!s.boards.containsKey(q.i("bid", 0))) throw new Fail(404, "版块不存在");
			if (q.p("title").trim().isEmpty() || q.p("content").trim().isEmpty()) throw new Fail(400, "标题和内容不能为空");
			Thread t = s.newThread(u, q.i("bid", 0), q.p("title").trim(), q.p("content"));
			t.address = q.p("address");
			return m("floor", m("index", 1, "type", 0, "text", t.content));
		});
		r.put("doc_reply", q -> {
			User u = user(q);
			Thread t = s.threads.get((long) q.i("tid", 0));
			if (t == null || t.bid != q.i("bid", t.bid)) throw new Fail(404, "帖子不存在");
			if (q.p("content").trim().isEmpty()) throw new Fail(400, "回复内容不能为空");
			Floor f = new Floor();
			f.uid = u.uid;
			f.replyUid = q.i("replyuserid", 0);
			f.content = q.p("content");
			f.created = Store.now();
			t.floors.add(f);
			return m("floor", m("index", t.floors.size() + 1, "type", 1, "text", f.content));
		});
		r.put("doc_floors", q -> {
			Thread t = s.threads.get((long) CityApi.num(q.p("tid")));
			if (t == null) throw new Fail(404, "帖子不存在");
			List<Object> floors = new ArrayList<>();
			floors.add(floor(1, 0, t.content, t.uid, t.created));
			for (Floor f : t.floors) {
				Map<String, Object> floor = floor(floors.size() + 1, 1, f.content, f.uid, f.created);
				floor.put("replyuserid", f.replyUid);
				floors.add(floor);
			}
			Store.Board b = s.boards.get(t.bid);
			return m("bid", t.bid, "bname", b == null ? "" : b.name, "title", t.title, "pages", (floors.size() + 19) / 20,
					"data", Store.pageNo(floors, q.i("page", 1), 20));
		});
		r.put("search_board", q -> {
			String k = q.p("keyword").trim();
			if (k.isEmpty()) throw new Fail(400, "请输入关键词");
			List<Object> out = new ArrayList<>();
			for (Store.Board b : s.boards.values()) {
				if (b.name.contains(k) || b.category.contains(k) || b.description.contains(k)) {
					out.add(m("id", b.id, "bd_name_no_highlight", b.name, "tags", List.of(b.category)));
				}
			}
			return m("data", out);
		});
		r.put("user_sendmail", q -> {
			User u = user(q), to = s.userByName(q.p("receiver"));
			if (to == null) throw new Fail(404, "用户未找到");
			if (q.p("content").trim().isEmpty()) throw new Fail(400, "内容不能为空");
			Store.Mail mail = new Store.Mail();
			mail.from = u.uid;
			mail.to = to.uid;
			mail.content = q.p("content");
			mail.title = mail.content.length() > 20 ? mail.content.substring(0, 20) : mail.content;
			mail.date = Store.now();
			s.mails.add(mail);
			return m();
		});

		// ------------------------------------------------------------ home, events, specials
		r.put("getSplashPic", q -> s.splash);
		r.put("getRecommendApp", q -> m("data", List.of(
				m("name", "南京城市指南", "summy", "吃住行玩一页看完", "pic_url", s.splash.get("img_url"), "link_url", s.base + "/static/guide.html"))));
		r.put("get_banner", q -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> p : s.slides) out.add(m("pic_url", p.get("image"), "link_url", p.get("url")));
			return m("data", out);
		});
		r.put("get_homepage", q -> {
			List<Object> out = new ArrayList<>();
			String day = null;
			for (Thread t : newest()) {
				if (!t.created.substring(0, 10).equals(day)) {
					day = t.created.substring(0, 10);
					out.add(m("date", day));
				}
				Store.Board b = s.boards.get(t.bid);
				out.add(m("id", t.tid, "title", t.title, "summy", t.content, "pic_url", "", "event_url", "",
						"link_url", s.base + "/static/thread-" + t.tid + ".html", "type", 2, "operatorid", b == null ? "" : b.name,
						"starttime", t.created, "endtime", "", "updatetime", t.created));
			}
			return m("data", Store.pageNo(out, q.i("page", 1), 20));
		});
		r.put("getSpecial", q -> {
			List<Object> out = new ArrayList<>();
			for (Thread t : newest()) {
				out.add(m("type", 1, "title", t.title, "summy", t.content, "url", s.base + "/static/thread-" + t.tid + ".html",
						"docid", "" + t.tid, "img", ""));
			}
			return m("data", Store.pageNo(out, q.i("page", 1), 20));
		});
		r.put("getActivitrEnums", q -> {
			Map<String, Object> fl = new java.util.LinkedHashMap<>();
			s.eventCategories.forEach((id, name) -> fl.put("" + id, name));
			return m("data", List.of(m("hdfl", fl), m("hdsj", m("today", "今天", "week", "本周", "month", "本月")),
					m("hdzt", m("signing", "报名中", "ongoing", "进行中", "finished", "已结束")),
					// the square's sort items get ids 20 + index, and it reads 20 as hot and 21 as latest
					m("hdpx", m("hot", "最热", "latest", "最新"))));
		});
		r.put("activitesHome", q -> m("data", activities(new ArrayList<>(s.events.values()))));
		r.put("getActivites", q -> {
			String now = Store.now();
			List<Event> list = new ArrayList<>();
			for (Event e : s.events.values()) {
				if (!q.p("key").isEmpty() && !q.p("key").equals("0") && !q.p("key").equals("" + e.catId)) continue;
				if (!q.p("boardid").isEmpty() && !q.p("boardid").equals("0") && !q.p("boardid").equals("" + e.boardId)) continue;
				String zt = q.p("hdzt");
				if (zt.equals("signing") && now.compareTo(e.started) >= 0) continue;
				if (zt.equals("ongoing") && (now.compareTo(e.started) < 0 || now.compareTo(e.finished) >= 0)) continue;
				if (zt.equals("finished") && now.compareTo(e.finished) < 0) continue;
				int days = switch (q.p("hdsj")) {
					case "today" -> 1;
					case "week" -> 7;
					case "month" -> 31;
					default -> 0;
				};
				if (days > 0 && (e.finished.compareTo(now) < 0 || e.started.compareTo(Store.ago(-days * 1440L)) > 0)) continue;
				list.add(e);
			}
			if (q.p("hdpx").equals("hot")) list.sort(Comparator.comparingInt((Event e) -> e.joined.size()).reversed());
			else list.sort(Comparator.comparing((Event e) -> e.started).reversed());
			return m("data", activities(Store.pageNo(list, q.i("page", 1), 15)));
		});
		r.put("getMineJoinActivity", q -> {
			User u = user(q);
			List<Object> out = new ArrayList<>();
			for (Event e : s.events.values()) if (e.joined.containsKey(u.uid)) out.add(m("activity", activity(e)));
			return m("total", out.size(), "data", Store.pageNo(out, q.i("page", 1), 10));
		});
		r.put("getMinePostActivity", q -> {
			User u = user(q);
			List<Event> mine = new ArrayList<>();
			for (Event e : s.events.values()) if (e.uid == u.uid) mine.add(e);
			return m("total", mine.size(), "data", activities(Store.pageNo(mine, q.i("page", 1), 10)));
		});
		r.put("activitys_register", q -> {
			User u = user(q);
			Event e = s.events.get(q.p("gid"));
			if (e == null) throw new Fail(404, "活动不存在");
			if (e.uid == u.uid) return m("data", m("sign_code", e.code));
			if (!e.joined.containsKey(u.uid)) {
				if (Store.now().compareTo(e.finished) >= 0) throw new Fail(403, "活动已结束");
				if (e.maxUsers > 0 && e.joined.size() >= e.maxUsers) throw new Fail(403, "报名人数已满");
				e.joined.put(u.uid, Store.random(6, "0123456789"));
			}
			return m("data", m("sign_code", e.joined.get(u.uid)));
		});
	}

	// ---------------------------------------------------------------- helpers

	private List<Thread> newest() {
		List<Thread> list = new ArrayList<>(s.threads.values());
		list.sort(Comparator.comparing((Thread t) -> t.created).reversed());
		return list;
	}

	private Map<String, Object> floor(int index, int type, String text, long uid, String created) {
		User u = s.users.get(uid);
		return m("index", index, "type", type, "text", text, "username", u == null ? "" : u.name, "userid", uid, "createtime", created);
	}

	/** The caller: X-User-Token, else the token sent as a field. */
	private User user(Req q) {
		if (q.me != null) return q.me;
		User u = s.userByToken(q.p("token"));
		if (u == null) u = s.userByToken(q.p("accesstoken"));
		if (u == null) throw new Fail(403, "请先登录");
		return u;
	}

	/** User.parse's answer: a new token and the account. */
	private Map<String, Object> session(User u) {
		return m("accesstoken", s.login(u), "user", m("userid", u.uid, "username", u.name, "created_at", u.joined,
				"userlevel", u.authentic ? 1 : 0, "activity", 0));
	}

	private static String tel(String tel) {
		if (!tel.trim().matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
		return tel.trim();
	}

	private void code(String phone, String code) {
		if (!s.checkCode(phone.trim(), code)) throw new Fail(400, "验证码错误");
	}

	/** A free, well-formed user name. */
	private String name(String name) {
		name = name.trim();
		if (!name.matches("[^\\s@]{2,16}")) throw new Fail(400, "用户名为2-16个字符，不含空格和@");
		if (name.matches("\\d+")) throw new Fail(400, "用户名不能全是数字");
		if (s.userByName(name) != null) throw new Fail(409, "用户名已被使用");
		return name;
	}

	private List<Object> activities(List<Event> events) {
		List<Object> out = new ArrayList<>();
		for (Event e : events) out.add(activity(e));
		return out;
	}

	/** An event as Activities / MineJoinActivities / MinePostActivities read it. */
	private Map<String, Object> activity(Event e) {
		String now = Store.now();
		Store.Board b = s.boards.get(e.boardId);
		Image im = s.images.get(e.image);
		return m("gid", e.id, "title", e.title, "location", e.location, "circle_name", b == null ? "" : b.name, "fee", e.fee,
				"cover", im == null ? "" : im.url, "started_at", e.started, "finished_at", e.finished,
				"is_pending", now.compareTo(e.started) < 0, "is_ongoing", now.compareTo(e.started) >= 0 && now.compareTo(e.finished) < 0,
				"is_finished", now.compareTo(e.finished) >= 0, "category", m("name", s.eventCategories.get(e.catId)),
				"thread_id", e.threadId, "signer_count", e.joined.size());
	}
}
