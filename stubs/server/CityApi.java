/*
 * Serves the city API as a map of route names to handlers, which register fills. Each handler
 * reads request parameters through Req, checks them, changes the shared Store and answers with
 * maps built by m. Bad input ends a handler by throwing Fail with an HTTP status and a message.
 * Routes that need an account call q.user(); the others read q.me, which the code allows to be
 * null. Lists go through Store.page, 10 to a page, or 20 for comments, messages and follow lists.
 * The helpers at the end build the answer shapes for feeds, topics, events, comments and follow
 * lists, so several routes share each shape.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.StubServer.Fail;
import server.StubServer.Req;
import server.StubServer.Route;
import server.Store.Comment;
import server.Store.Event;
import server.Store.Feed;
import server.Store.Image;
import server.Store.Topic;
import server.Store.User;

import static server.Store.m;

/**
 * Stand-in for the app's server: the city API (/city/<method>), as ApiCityClient calls it and the
 * app's parsers read it. Lists page with "next" (an offset, "" on the last page); errors are an HTTP
 * status with {"msg"}; session state (captcha, reset step) belongs to the X-City-Token.
 */
class CityApi {

	private static final int PAGE = 10;
	/** The topic types, in the order of the app's list (res/values/arrays.xml, active_type). */
	private static final String[] TOPIC_TYPES = {"聚会交友", "户外运动", "旅游出行", "美食探店", "亲子活动", "文艺演出", "公益活动", "其他"};
	private final Store s;
	/** X-City-Token -> the user_id of the last person its batch of recommended followings showed */
	private final Map<String, String> batches = new java.util.HashMap<>();

	CityApi(Store s) {
		this.s = s;
	}

	void register(Map<String, Route> r) {
		r.put("get_token", q -> {
			String t = Store.random(24, "0123456789abcdef");
			s.cityTokens.add(t);
			return data(m("token", t));
		});

		// ------------------------------------------------------------ feeds
		r.put("get_city_feeds", q -> {
			List<Feed> list = live(null);
			String sort = q.p("sort");
			// "popularity" sorts by likes plus comments, highest first. "geo" sorts by
			// straight-line distance in degrees, so a feed without coordinates, or a request
			// without them, gets Double.MAX_VALUE and goes last. List.sort is stable, so ties keep
			// the newest-first order from live.
			if (sort.equals("popularity")) {
				list.sort(Comparator.comparingInt((Feed f) -> f.likes.size() + f.comments.size()).reversed());
			} else if (sort.equals("geo")) {
				double lng = num(q.p("lng")), lat = num(q.p("lat"));
				list.sort(Comparator.comparingDouble(f -> Double.isNaN(f.lng) || Double.isNaN(lng) ? Double.MAX_VALUE
						: Math.hypot(f.lng - lng, f.lat - lat)));
			}
			return feedPage(list, q);
		});
		r.put("get_city_square", q -> {
			List<Object> out = new ArrayList<>();
			for (Topic t : Store.reversed(s.topics.values())) if (!finished(t)) out.add(topic(t, q.me));
			return m("next", "", "data", out);
		});
		r.put("get_city_feeds_detial", q -> data(detail(feed(q.p("feedId")), q.me)));
		r.put("get_city_feeds_comments", q -> {
			List<Object> out = new ArrayList<>();
			for (Comment c : feed(q.p("feedId")).comments) out.add(comment(c, q.me));
			return Store.page(out, q.p("next"), 20);
		});
		r.put("add_city_feeds_comments", q -> {
			User me = q.user();
			Feed f = feed(q.p("feedId"));
			String text = q.p("text").trim();
			if (text.isEmpty() || text.length() > 700) throw new Fail(400, "评论内容不能为空，且不超过700字");
			Comment c = new Comment();
			c.id = s.newId("c");
			c.feedId = f.id;
			c.uid = me.uid;
			User to = q.p("toUserId").isEmpty() ? null : s.userByCid(q.p("toUserId"));
			c.toUid = to == null ? null : to.uid;
			c.text = text;
			c.created = Store.now();
			f.comments.add(c);
			s.comments.put(c.id, c);
			Map<String, Object> extra = feedPush(f);
			extra.put("comment_text", text);
			s.push(s.users.get(f.uid), me, "feed", "comment", extra);
			if (to != null && to.uid != f.uid) s.push(to, me, "feed", "comment_user", extra);
			return data(comment(c, me));
		});
		r.put("delete_city_feeds_comments", q -> {
			User me = q.user();
			Comment c = s.comments.get(q.p("replyId"));
			if (c == null) throw new Fail(404, "评论不存在");
			Feed f = s.feeds.get(c.feedId);
			if (c.uid != me.uid && (f == null || f.uid != me.uid)) throw new Fail(403, "只能删除自己的评论");
			s.comments.remove(c.id);
			if (f != null) f.comments.remove(c);
			return data(m("id", c.id));
		});
		r.put("add_city_feeds_like", q -> {
			User me = q.user();
			Feed f = feed(q.p("feedId"));
			if (!f.likes.add(me.uid)) throw new Fail(409, "已经赞过了");
			s.push(s.users.get(f.uid), me, "feed", "like", feedPush(f));
			return data(detail(f, me));
		});
		r.put("delete_city_feeds_like", q -> {
			User me = q.user();
			Feed f = feed(q.p("feedId"));
			if (!f.likes.remove(me.uid)) throw new Fail(404, "还没有赞过");
			return data(detail(f, me));
		});
		r.put("delete_city_feed", q -> {
			User me = q.user();
			Feed f = feed(q.p("feedId"));
			if (f.uid != me.uid) throw new Fail(403, "只能删除自己的动态");
			f.deleted = true;
			return data(m("id", f.id));
		});
		r.put("add_city_feeds_image", q -> data(feed(newFeed(q, null), q.me)));
		r.put("add_activity_feeds_image", q -> {
			Topic t = topic(q.p("activityId"));
			if (finished(t)) throw new Fail(403, "话题已结束");
			Feed f = newFeed(q, t);
			if (t.users.add(f.uid)) {
				s.push(s.users.get(t.uid), q.me, "activity", "anticipate_activity", m("activity_id", t.id,
						"activity_title", t.title, "activity_image", imageUrl(t.imageId), "feed_id", f.id));
			}
			return data(feed(f, q.me));
		});
		r.put("add_city_feeds_link", q -> {
			User me = q.user();
			if (q.p("link").isEmpty()) throw new Fail(400, "链接不能为空");
			if (q.p("text").length() > 700) throw new Fail(400, "内容不能超过700字");
			Feed f = s.newFeed(me, "link", q.p("text"), q.p("location"));
			f.lng = num(q.p("lng"));
			f.lat = num(q.p("lat"));
			f.link = m("board", m("id", q.p("boardId"), "name", q.p("boardName"), "club", ""), "image", q.p("imageUrl"),
					"title", q.p("title"), "url", q.p("link"));
			java.util.regex.Matcher mt = java.util.regex.Pattern.compile("/d(\\d+)\\.htm").matcher(q.p("link"));
			if (mt.find() && s.threads.containsKey(Long.parseLong(mt.group(1)))) f.link.put("meta", m("id", mt.group(1), "type", 1));
			return data(feed(f, me));
		});
		r.put("upload_image", q -> {
			q.user();
			Image im = image(q);
			return data(m("id", im.id, "url", im.url, "width", im.w, "height", im.h));
		});
		r.put("get_my_feeds", q -> feedPage(live(q.user().uid), q));
		r.put("get_other_feeds", q -> feedPage(live(other(q.p("uid")).uid), q));
		r.put("get_my_follow_feeds", q -> {
			User me = q.user();
			List<Feed> list = live(null);
			list.removeIf(f -> !me.following.contains(f.uid));
			return feedPage(list, q);
		});

		// ------------------------------------------------------------ users
		r.put("get_city_user", q -> m("data", s.full(q.user()), "counter", s.counter(q.me)));
		r.put("get_my_user", q -> data(s.full(q.user())));
		r.put("get_mine_avatar", q -> data(m("avatar", s.avatar(q.user()))));
		r.put("edit_mine_info", q -> {
			User me = q.user();
			String birthday = q.p("birthday"), description = q.p("description");
			if (birthday.length() > 20) throw new Fail(400, "生日格式不正确");
			if (description.length() > 140) throw new Fail(400, "简介不能超过140字");
			if (!q.p("gender").isEmpty()) me.gender = q.p("gender");
			if (!birthday.isEmpty()) me.birthday = birthday;
			if (q.params.containsKey("description")) me.description = description;
			long id = (long) num(q.p("cityId"));
			if (id > 0 && id != me.cityId) {
				me.cityId = id;
				me.cityName = !q.p("cityName").isEmpty() ? q.p("cityName") : ("" + id).equals(Store.DEFAULT_CITY) ? "南京" : "";
			}
			return data(s.full(me));
		});
		r.put("post_mine_avatar", q -> {
			User me = q.user();
			byte[] bytes = q.files.get("file");
			if (bytes == null || javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes)) == null) {
				throw new Fail(400, "请上传图片");
			}
			s.blobs.put("avatar/" + me.uid + ".png", new Store.Blob("image/" + (bytes[0] == (byte) 0x89 ? "png" : "jpeg"), bytes));
			me.avatarVersion++;
			return data(m("avatar", s.avatar(me)));
		});
		r.put("get_other_Info", q -> {
			User u = other(q.p("uid"));
			Map<String, Object> d = s.full(u);
			d.put("phone", "");
			d.put("email", "");
			d.put("nickname", q.me == null ? "" : q.me.remarks.getOrDefault(u.uid, ""));
			return m("data", d, "counter", s.counter(u), "relation", s.relation(q.me, u));
		});
		r.put("add_follow", q -> {
			User me = q.user(), u = other(q.p("uid"));
			if (u.uid == me.uid) throw new Fail(400, "不能关注自己");
			if (!me.following.add(u.uid)) throw new Fail(409, "已经关注过了");
			s.push(u, me, "follow", "follow", m());
			return data(s.relation(me, u));
		});
		r.put("remove_follow", q -> {
			User me = q.user(), u = other(q.p("uid"));
			if (!me.following.remove(u.uid)) throw new Fail(404, "还没有关注");
			return data(s.relation(me, u));
		});
		r.put("add_remark", q -> {
			User me = q.user(), u = other(q.p("uid"));
			String remark = q.p("remark").trim();
			if (remark.length() > 10) throw new Fail(400, "备注不能超过10个字");
			if (!me.following.contains(u.uid)) throw new Fail(403, "关注后才能设置备注");
			if (remark.isEmpty()) me.remarks.remove(u.uid);
			else me.remarks.put(u.uid, remark);
			return data(m("remark", remark));
		});
		r.put("get_follow_my", q -> followers(q.user(), q));
		r.put("get_my_follow", q -> followings(q.user(), q));
		r.put("get_follow_other", q -> followers(other(q.p("uid")), q));
		r.put("get_other_follow", q -> followings(other(q.p("uid")), q));
		r.put("get_recommended_followings", q -> {
			// the app asks with an empty cursor each time (换一批): a session gets the people after the last one it was shown
			String last = batches.get(q.header("X-City-Token"));
			List<Object> out = new ArrayList<>();
			int from = 0;
			for (User u : s.users.values()) {
				if (q.me == null || (u.uid != q.me.uid && !q.me.following.contains(u.uid)))
					out.add(m("id", u.cid(), "user_id", "" + u.uid, "screen_name", u.name, "description", u.description,
							"tag", s.counter(u).get("feeds") + "条动态"));
				// Recording out.size() after the add gives the index just past that person. If the
				// person is no longer eligible, it gives the index just past the eligible person
				// before them.
				if (("" + u.uid).equals(last)) from = out.size();
			}
			from = from < out.size() ? from : 0;
			int to = Math.min(from + PAGE, out.size());
			// Only the batch's last user_id is remembered per token, and only when the list is not
			// empty.
			if (to > 0) batches.put(q.header("X-City-Token"), (String) ((Map<?, ?>) out.get(to - 1)).get("user_id"));
			return Store.page(out, q.p("next").isEmpty() ? "" + from : q.p("next"), PAGE);
		});
		r.put("get_affiliates", q -> {
			User me = q.user();
			List<User> list = new ArrayList<>();
			for (User u : s.users.values()) if (u.referrer != null && u.referrer == me.uid) list.add(u);
			return follows(list, me, q);
		});
		r.put("put_affiliates", q -> {
			User me = q.user(), u = other(q.p("userid"));
			if (u.uid == me.uid) throw new Fail(400, "不能填写自己的推荐码");
			if (me.referrer != null) throw new Fail(409, "已经填写过推荐人");
			me.referrer = u.uid;
			me.referredAt = Store.now();
			return data(s.full(me));
		});

		// ------------------------------------------------------------ messages
		r.put("get_my_message", q -> Store.page(q.user().messages, q.p("next"), 20));
		r.put("get_notice_ping", q -> data(m("badge", q.user().badge)));
		r.put("remove_my_message", q -> {
			q.user().messages.clear();
			q.me.badge = 0;
			return data(m("badge", 0));
		});
		r.put("delete_message_num", q -> {
			q.user().badge = 0;
			return data(m("badge", 0));
		});

		// ------------------------------------------------------------ portal
		r.put("get_portal", q -> data(m("channels", s.channels, "slide", m("data", s.slides),
				"channel", Store.page(s.channelPosts.get(1), "", PAGE))));
		r.put("get_portal_single", q -> {
			String city = city(q);
			Map<String, Object> out = Store.page(s.cityPosts.getOrDefault(city, List.of()), q.p("next"), PAGE);
			// no slides for another city: the app shows the weather header only without them
			out.put("slide", m("data", List.of()));
			String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
			Date d = new Date();
			// Everything except the city name and the current date is fixed in this stub. The name
			// loses a trailing 市, so "南京市" becomes "南京".
			out.put("weather", m("city", s.cities.get(city).replaceAll("市$", ""), "image", "",
					"day", new SimpleDateFormat("yyyy-MM-dd").format(d), "week", week[d.getDay()], "temperature", "18",
					"temperatures", List.of(12, 20), "weather", "晴", "pm25", m("quality", "良", "index", 60, "description", "")));
			return out;
		});
		r.put("get_cms_board", q -> {
			String city = city(q);
			List<Object> out = new ArrayList<>();
			for (Store.Board b : s.boards.values()) {
				if (!b.city.equals(city)) continue;
				int threads = 0, today = 0;
				for (Store.Thread t : s.threads.values()) {
					if (t.bid != b.id) continue;
					threads++;
					// A thread counts as today's when its created text starts with the first 10
					// characters of Store.now(). The same count is reported as new_posts.
					if (t.created.startsWith(Store.now().substring(0, 10))) today++;
				}
				int users = 0;
				for (User u : s.users.values()) if (u.favBoards.contains(b.id)) users++;
				out.add(m("id", b.id, "name", b.name, "logo", "", "description", b.description, "stats",
						m("new_threads", today, "new_posts", today, "threads", threads, "users", users)));
			}
			return Store.page(out, q.p("next"), PAGE);
		});
		r.put("get_cms_channel", q -> {
			List<Map<String, Object>> posts = s.channelPosts.get(q.i("channelId", -1));
			if (posts == null) throw new Fail(404, "频道不存在");
			return data(Store.page(posts, q.p("next"), PAGE));
		});
		r.put("get_original", q -> data(m("channels", s.channels, "channel", Store.page(s.channelPosts.get(1), "", PAGE))));
		r.put("get_explore", q -> {
			List<Map<String, Object>> all = new ArrayList<>();
			for (List<Map<String, Object>> l : s.channelPosts.values()) all.addAll(l);
			all.sort(Comparator.comparingInt((Map<String, Object> p) -> (Integer) p.get("views_count")).reversed());
			return data(m("slide", m("data", s.slides), "trending", m("data", all)));
		});
		r.put("get_sponsor", q -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Store.Board b : s.boards.values()) {
				int n = 0, users = 0;
				for (Event e : s.events.values()) if (e.boardId == b.id) {
					n++;
					users += e.joined.size();
				}
				if (n > 0) out.add(m("board", m("id", b.id, "name", b.name, "logo", ""), "activities", n, "users", users));
			}
			String key = q.p("type").equals("popular") ? "users" : "activities";
			out.sort(Comparator.comparingInt((Map<String, Object> x) -> (Integer) x.get(key)).reversed());
			return Store.page(out, q.p("next"), PAGE);
		});

		// ------------------------------------------------------------ events and topics
		r.put("get_recommend_active_list", q -> {
			List<Object> list = new ArrayList<>();
			for (Event e : s.events.values()) list.add(active(e, q.me));
			Map<String, Object> out = Store.page(list, q.p("next"), PAGE);
			List<Object> cats = new ArrayList<>();
			s.eventCategories.forEach((id, name) -> cats.add(m("id", id, "name", name)));
			out.put("categories", cats);
			return out;
		});
		r.put("get_active_detail", q -> data(active(event(q.p("id")), q.me)));
		r.put("get_active_sign_url", q -> data(m("url", s.base + "/static/event-" + event(q.p("id")).id + ".html")));
		r.put("get_active_list", q -> {
			int cat = q.i("categoryId", 0);
			List<Object> list = new ArrayList<>();
			for (Event e : s.events.values()) if (cat == 0 || e.catId == cat) list.add(active(e, q.me));
			return Store.page(list, q.p("next"), PAGE);
		});
		r.put("get_active_my_create", q -> {
			User me = q.user();
			List<Object> list = new ArrayList<>();
			for (Event e : s.events.values()) if (e.uid == me.uid) list.add(active(e, me));
			return Store.page(list, q.p("next"), PAGE);
		});
		r.put("get_active_my_joined", q -> {
			User me = q.user();
			List<Object> list = new ArrayList<>();
			for (Event e : s.events.values()) if (e.joined.containsKey(me.uid)) list.add(active(e, me));
			return Store.page(list, q.p("next"), PAGE);
		});
		r.put("get_city_activity_detail", q -> data(topic(topic(q.p("id")), q.me)));
		r.put("add_city_activity", q -> {
			Topic t = new Topic();
			t.id = s.newId("t");
			t.uid = q.user().uid;
			editTopic(t, q);
			s.topics.put(t.id, t);
			return data(topic(t, q.me));
		});
		r.put("edit_city_activity", q -> {
			Topic t = topic(q.p("id"));
			if (t.uid != q.user().uid) throw new Fail(403, "只能编辑自己发起的话题");
			editTopic(t, q);
			return data(topic(t, q.me));
		});
		r.put("get_city_activity_feeds", q -> {
			Topic t = topic(q.p("activityId"));
			List<Feed> list = live(null);
			list.removeIf(f -> !t.id.equals(f.activityId));
			return feedPage(list, q);
		});
		r.put("get_my_activities", q -> {
			User me = q.user();
			boolean joined = q.i("type", 0) == 1;
			List<Object> list = new ArrayList<>();
			for (Topic t : Store.reversed(s.topics.values())) {
				if (joined ? t.users.contains(me.uid) : t.uid == me.uid) list.add(topic(t, me));
			}
			return Store.page(list, q.p("next"), PAGE);
		});

		// ------------------------------------------------------------ account
		r.put("get_captcha", q -> data(m("image", s.newCaptcha(q.header("X-City-Token")))));
		r.put("get_check_username", q -> {
			User u = s.userByName(q.p("name"));
			if (u != null && u.needCaptcha) u.captchaTold.add(q.header("X-City-Token"));
			return data(m("registered", u != null, "captcha", u != null && u.needCaptcha));
		});
		r.put("get_check_userphone", q -> {
			User u = s.userByPhone(phone(q));
			return data(m("registered", u != null, "captcha", u != null && u.needCaptcha));
		});
		r.put("get_check_phone", q -> data(m("registered", s.userByPhone(phone(q)) != null)));
		r.put("get_check_reisterphone", q -> data(m("registered", s.userByPhone(phone(q)) != null, "captcha", true)));
		r.put("get_verify_check", q -> {
			User u = s.userByPhone(phone(q));
			return data(m("registered", u != null && (q.me == null || u.uid != q.me.uid)));
		});
		r.put("get_phone_code", q -> {
			User u = s.userByPhone(phone(q));
			if (u == null) throw new Fail(404, "用户未找到");
			captcha(q, u.needCaptcha);
			return sent(phone(q));
		});
		r.put("get_reister_call", q -> {
			if (s.userByPhone(phone(q)) != null) throw new Fail(409, "该手机号已注册");
			captcha(q, true);
			return sent(phone(q));
		});
		r.put("get_reset_code", q -> {
			if (s.userByPhone(phone(q)) == null) throw new Fail(404, "用户不存在");
			captcha(q, false);
			return sent(phone(q));
		});
		r.put("get_verify_code", q -> {
			User me = q.user(), u = s.userByPhone(phone(q));
			if (u != null && u.uid != me.uid) throw new Fail(409, "手机号已被其他账户使用");
			captcha(q, false);
			return sent(phone(q));
		});
		r.put("post_login", q -> session(passwordLogin(q)));
		r.put("post_login_phone", q -> {
			User u = s.userByPhone(phone(q));
			if (u == null) throw new Fail(404, "用户未找到");
			code(q);
			return session(u);
		});
		r.put("post_register", q -> session(register(q)));
		r.put("post_verify", q -> {
			User me = q.user(), u = s.userByPhone(phone(q));
			if (u != null && u.uid != me.uid) throw new Fail(409, "手机号已被其他账户使用");
			code(q);
			me.phone = phone(q);
			me.authentic = true;
			return data(s.full(me));
		});
		r.put("post_reset_code", q -> {
			if (s.userByPhone(phone(q)) == null) throw new Fail(404, "用户不存在");
			code(q);
			s.resetAllowed.add(q.header("X-City-Token") + "|" + phone(q));
			return data(m());
		});
		r.put("post_reset_psw", q -> {
			User u = s.userByPhone(phone(q));
			if (u == null) throw new Fail(404, "用户不存在");
			// The token|phone pair from post_reset_code is removed here, so one verified code
			// allows one reset, and only from the same session.
			if (!s.resetAllowed.remove(q.header("X-City-Token") + "|" + phone(q))) throw new Fail(403, "请先验证手机号");
			u.psw = psw(q.p("psw"));
			return data(m());
		});
		r.put("post_set_psw", q -> {
			User me = q.user();
			if (!me.psw.isEmpty()) throw new Fail(409, "已经设置过密码");
			me.psw = psw(q.p("psw"));
			return data(s.full(me));
		});
		r.put("post_mine_password", q -> {
			User me = q.user();
			if (!me.psw.equals(q.p("oldPsw"))) throw new Fail(400, "原密码错误");
			me.psw = psw(q.p("newPsw"));
			// Changing the password removes every session token of this user, including the one
			// that made this request.
			s.tokens.values().removeIf(uid -> uid == me.uid);
			return data(m());
		});
		r.put("post_username", q -> {
			User me = q.user();
			String name = q.p("name").trim();
			if (me.nameChanged) throw new Fail(403, "用户名只能修改一次");
			if (!me.authentic) throw new Fail(403, "认证后才能修改用户名");
			if (!name.matches("[^\\s@]{2,16}")) throw new Fail(400, "用户名为2-16个字符，不含空格和@");
			User other = s.userByName(name);
			if (other != null && other.uid != me.uid) throw new Fail(409, "用户名已被使用");
			me.name = name;
			me.nameChanged = true;
			return data(s.full(me));
		});
		r.put("post_thrid_party", q -> {
			Long uid = s.openids.get(openid(q));
			if (uid == null) {
				String id = q.p("openid");
				// The 404 message carries "tbd:", the platform's display name and the last four
				// characters of the openid, or all of them when it is shorter.
				throw new Fail(404, "tbd:" + platformName(q.p("platform")) + "用户" + id.substring(Math.max(0, id.length() - 4)));
			}
			return session(s.users.get(uid));
		});
		r.put("post_thrid_party_social", q -> {
			String key = openid(q);
			User u = passwordLogin(q);
			s.openids.put(key, u.uid);
			return session(u);
		});
		r.put("post_thrid_party_social_register", q -> {
			String key = openid(q);
			User u = register(q);
			s.openids.put(key, u.uid);
			return session(u);
		});
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, Object> data(Object d) {
		return m("data", d);
	}

	static double num(String v) {
		try {
			return v == null || v.isEmpty() ? Double.NaN : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private String imageUrl(String id) {
		Image im = id == null ? null : s.images.get(id);
		return im == null ? "" : im.url;
	}

	private static String phone(Req q) {
		String p = q.p("phone").trim();
		if (!p.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
		return p;
	}

	/** The city asked for by its code (the default city when none), one of the app's city_code.json. */
	private String city(Req q) {
		String code = q.p("cityCode").isEmpty() ? Store.DEFAULT_CITY : q.p("cityCode");
		if (!s.cities.containsKey(code)) throw new Fail(404, "城市不存在");
		return code;
	}

	private static String platformName(String p) {
		return p.contains("qq") ? "QQ" : p.contains("wei") && p.contains("xin") || p.contains("wx") ? "微信" : p.contains("sina") || p.contains("weibo") ? "微博" : p;
	}

	private static String openid(Req q) {
		if (q.p("openid").isEmpty() || q.p("platform").isEmpty()) throw new Fail(400, "第三方账号信息不完整");
		return q.p("platform") + ":" + q.p("openid");
	}

	static String psw(String p) {
		if (p.length() < 6 || p.length() > 32) throw new Fail(400, "密码为6-32个字符");
		return p;
	}

	/** Checks the session's captcha when one is sent, or when it is required. */
	private void captcha(Req q, boolean required) {
		String answer = q.p("captcha").trim();
		if (answer.isEmpty() && !required) return;
		if (answer.isEmpty()) throw new Fail(400, "请输入图形验证码");
		if (!s.checkCaptcha(q.header("X-City-Token"), answer)) throw new Fail(400, "图形验证码错误");
	}

	private Map<String, Object> sent(String phone) {
		s.issueCode(phone);
		return data(m("phone", phone));
	}

	private void code(Req q) {
		if (!s.checkCode(phone(q), q.p("code"))) throw new Fail(400, "验证码错误");
	}

	/** MyUser's answer: the new token and the account. */
	private Map<String, Object> session(User u) {
		return m("token", s.login(u), "data", s.full(u));
	}

	private User passwordLogin(Req q) {
		String name = q.p("name").trim();
		User u = s.userByName(name);
		if (u == null && name.matches("1\\d{10}")) u = s.userByPhone(name);
		if (u == null) throw new Fail(404, "用户未找到");
		// The captcha is demanded only once the account has had a wrong password and this token
		// has been told by get_check_username. Each wrong password sets needCaptcha again.
		if (u.needCaptcha && u.captchaTold.contains(q.header("X-City-Token"))) captcha(q, true);
		if (u.psw.isEmpty() || !u.psw.equals(q.p("psw"))) {
			u.needCaptcha = true;
			throw new Fail(400, "用户名或密码错误");
		}
		return u;
	}

	private User register(Req q) {
		String phone = phone(q);
		if (s.userByPhone(phone) != null) throw new Fail(409, "该手机号已注册");
		code(q);
		return s.newUser(null, "", phone);
	}

	private User other(String id) {
		User u = s.userByCid(id.trim());
		if (u == null) u = s.userByName(id);
		if (u == null) throw new Fail(404, "用户未找到");
		return u;
	}

	private Feed feed(String id) {
		if (id.isEmpty()) throw new Fail(400, "动态ID有误");
		Feed f = s.feeds.get(id);
		if (f == null) throw new Fail(404, "动态不存在");
		if (f.deleted) throw new Fail(410, "动态已删除");
		return f;
	}

	private Topic topic(String id) {
		Topic t = s.topics.get(id);
		if (t == null) throw new Fail(404, "话题不存在");
		return t;
	}

	/** Checks and stores a topic's fields as the topic editor sends them. */
	private void editTopic(Topic t, Req q) {
		String title = q.p("title").trim(), desc = q.p("description").trim();
		String start = minutes(q.p("started_at")), end = minutes(q.p("finished_at"));
		if (title.isEmpty() || title.length() > 40) throw new Fail(400, "标题不能为空，且不超过40字");
		if (desc.isEmpty() || desc.length() > 700) throw new Fail(400, "描述不能为空，且不超过700字");
		if (end.compareTo(start) <= 0) throw new Fail(400, "结束时间应晚于开始时间");
		if (!s.images.containsKey(q.p("image_id"))) throw new Fail(400, "请上传话题海报");
		t.title = title;
		t.description = desc;
		t.started = start;
		t.finished = end;
		t.imageId = q.p("image_id");
		t.feedType = q.p("feed_type").isEmpty() ? "image" : q.p("feed_type");
		String cat = q.p("category");
		// the editor sends a new topic's type as its 1-based row in the app's list, an edited one by name
		t.category = cat.isEmpty() ? "话题" : cat.matches("[1-8]") ? TOPIC_TYPES[Integer.parseInt(cat) - 1] : cat;
		t.live = q.i("is_live", 0) == 1;
		t.appOnly = q.i("app_only", 0) == 1;
		t.times = q.i("participation_times", 0);
	}

	/** A time as "yyyy-MM-dd HH:mm", from that form or with seconds or one-digit fields. */
	private static String minutes(String v) {
		// Parsing is strict, so fields out of range fail instead of rolling over. The second
		// pattern also accepts two-digit fields, and the output pads one-digit month, day, hour or
		// minute to two digits.
		for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-M-d H:m"}) {
			try {
				SimpleDateFormat in = new SimpleDateFormat(f);
				in.setLenient(false);
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(in.parse(v.trim()));
			} catch (java.text.ParseException ignored) {
			}
		}
		throw new Fail(400, "时间格式不正确");
	}

	private Event event(String id) {
		Event e = s.events.get(id);
		if (e == null) throw new Fail(404, "活动不存在");
		return e;
	}

	private static boolean finished(Topic t) {
		// Both sides use the same zero-padded yyyy-MM-dd HH:mm form, so comparing the text orders
		// them as times. A topic counts as finished only after its end minute has passed.
		return t.finished.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())) < 0;
	}

	/** Feeds newest first (the later posted first within a second), only one user's when uid is given. */
	private List<Feed> live(Long uid) {
		List<Feed> out = new ArrayList<>();
		for (Feed f : Store.reversed(s.feeds.values())) if (!f.deleted && (uid == null || f.uid == uid)) out.add(f);
		out.sort(Comparator.comparing((Feed f) -> f.created).reversed());
		return out;
	}

	private Map<String, Object> feedPage(List<Feed> list, Req q) {
		List<Object> out = new ArrayList<>();
		for (Feed f : list) out.add(feed(f, q.me));
		return Store.page(out, q.p("next"), PAGE);
	}

	private Image image(Req q) throws java.io.IOException {
		byte[] bytes = q.files.get("file");
		if (bytes == null || bytes.length == 0) throw new Fail(400, "请选择图片");
		Image im = s.addImage(bytes);
		if (im.w == 0) {
			s.images.remove(im.id);
			// The blob key is taken as the image URL without s.base and the 8 characters after it.
			// The entries made by s.addImage are dropped when the image size could not be read.
			s.blobs.remove(im.url.substring(s.base.length() + 8));
			throw new Fail(400, "无法识别的图片");
		}
		return im;
	}

	private Feed newFeed(Req q, Topic t) {
		User me = q.user();
		List<String> ids = q.list("imageIds");
		String text = q.p("text").trim();
		if (text.length() > 700) throw new Fail(400, "内容不能超过700字");
		if (text.isEmpty() && ids.isEmpty()) throw new Fail(400, "内容不能为空");
		for (String id : ids) if (!s.images.containsKey(id)) throw new Fail(400, "图片不存在，请重新上传");
		Feed f = s.newFeed(me, ids.isEmpty() ? "text" : "image", text, q.p("location"));
		f.images.addAll(ids);
		f.lng = num(q.p("lng"));
		f.lat = num(q.p("lat"));
		if (t != null) f.activityId = t.id;
		return f;
	}

	private Map<String, Object> feedPush(Feed f) {
		return m("feed_id", f.id, "feed_type", f.type, "feed_image", f.images.isEmpty() ? "" : imageUrl(f.images.get(0)),
				"feed_title", f.text);
	}

	Map<String, Object> feed(Feed f, User viewer) {
		List<Object> imgs = new ArrayList<>();
		for (String id : f.images) {
			Image im = s.images.get(id);
			if (im != null) imgs.add(m("id", im.id, "url", im.url, "width", im.w, "height", im.h));
		}
		List<Object> likes = new ArrayList<>();
		for (Long uid : Store.reversed(f.likes)) {
			User u = s.users.get(uid);
			if (u != null) likes.add(m("user", s.brief(u)));
		}
		Topic t = f.activityId == null ? null : s.topics.get(f.activityId);
		int floor = 0;
		// floor is the feed's position among the topic's feeds by creation time, counting itself
		// and any earlier deleted feeds.
		if (t != null) for (Feed o : s.feeds.values()) if (t.id.equals(o.activityId) && o.created.compareTo(f.created) <= 0) floor++;
		User owner = s.users.get(f.uid);
		boolean mine = viewer != null && viewer.uid == f.uid;
		return m("id", f.id, "type", f.type, "text", f.text, "comments_count", f.comments.size(), "likes_count", f.likes.size(),
				"images", imgs, "created_at", f.created, "geo", m("name", f.geo), "you_liked", viewer != null && f.likes.contains(viewer.uid),
				"you_created", mine, "you_owned", mine, "user", s.brief(owner),
				"activity", t == null ? null : m("id", t.id, "title", t.title, "floor", floor, "category", m("name", t.category)),
				"link", f.link, "likes", m("data", likes));
	}

	private Map<String, Object> detail(Feed f, User viewer) {
		Map<String, Object> d = feed(f, viewer);
		d.put("share_url", s.base + "/static/feed-" + f.id + ".html");
		return d;
	}

	private Map<String, Object> comment(Comment c, User viewer) {
		User to = c.toUid == null ? null : s.users.get(c.toUid);
		return m("id", c.id, "text", c.text, "feed_id", c.feedId, "created_at", c.created,
				"you_created", viewer != null && viewer.uid == c.uid, "user", s.brief(s.users.get(c.uid)),
				"to_user", to == null ? null : s.brief(to));
	}

	Map<String, Object> topic(Topic t, User viewer) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		int feeds = 0;
		for (Feed f : s.feeds.values()) if (!f.deleted && t.id.equals(f.activityId)) feeds++;
		Image im = t.imageId == null ? null : s.images.get(t.imageId);
		User owner = s.users.get(t.uid);
		return m("id", t.id, "title", t.title, "description", t.description, "started_at", t.started, "finished_at", t.finished,
				"status", m("is_pending", now.compareTo(t.started) < 0, "is_ongoing", now.compareTo(t.started) >= 0 && !finished(t),
						"is_finished", finished(t)),
				"feed_type", t.feedType, "is_live", t.live, "app_only", t.appOnly, "participation_times", t.times, "feeds_count", feeds,
				"users_count", t.users.size(), "share_url", s.base + "/static/topic-" + t.id + ".html",
				"category", m("name", t.category), "user", s.brief(owner), "image", im == null ? "" : m("id", im.id, "url", im.url),
				"you_created", viewer != null && viewer.uid == t.uid, "you_participated", viewer != null && t.users.contains(viewer.uid));
	}

	/** An event as Active.parseActive reads it. */
	Map<String, Object> active(Event e, User viewer) {
		String now = Store.now();
		Store.Board b = s.boards.get(e.boardId);
		return m("id", e.id, "title", e.title, "category", m("id", e.catId, "name", s.eventCategories.get(e.catId)),
				"thread_id", e.threadId, "image", imageUrl(e.image), "started_at", e.started, "finished_at", e.finished,
				"sign_started_at", Store.ago(60 * 24), "sign_finished_at", e.started, "province", "江苏", "city", "南京",
				"address", e.address, "longitude", 118.8, "latitude", 32.06,
				"board", m("id", b.id, "name", b.name, "logo", ""), "users_count", e.joined.size(),
				"is_must_sign", true, "is_proxy_allowed", false, "is_free", e.fee == 0, "fee", e.fee, "is_limited", e.maxUsers > 0,
				"max_users", e.maxUsers, "is_protected", false, "is_app_only", false,
				"is_pending", now.compareTo(e.started) < 0, "is_ongoing", now.compareTo(e.started) >= 0 && now.compareTo(e.finished) < 0,
				"is_finished", now.compareTo(e.finished) >= 0, "is_sign_pending", false, "is_sign_ongoing", now.compareTo(e.started) < 0,
				"is_sign_finished", now.compareTo(e.started) >= 0, "you_created", viewer != null && viewer.uid == e.uid,
				"you_joined", viewer != null && e.joined.containsKey(viewer.uid));
	}

	private Map<String, Object> followers(User u, Req q) {
		List<User> list = new ArrayList<>();
		for (User o : s.users.values()) if (o.following.contains(u.uid)) list.add(o);
		return follows(list, q.me, q);
	}

	private Map<String, Object> followings(User u, Req q) {
		List<User> list = new ArrayList<>();
		for (Long uid : Store.reversed(u.following)) if (s.users.containsKey(uid)) list.add(s.users.get(uid));
		return follows(list, q.me, q);
	}

	/** Follow.parse items: {"data":user, "relation":...}; nickname is the viewer's remark. */
	private Map<String, Object> follows(List<User> list, User viewer, Req q) {
		List<Object> out = new ArrayList<>();
		for (User u : list) {
			Map<String, Object> d = s.brief(u);
			d.put("nickname", viewer == null ? "" : viewer.remarks.getOrDefault(u.uid, ""));
			d.put("profile", s.profile(u));
			out.add(m("data", d, "relation", s.relation(viewer, u)));
		}
		return Store.page(out, q.p("next"), 20);
	}
}
