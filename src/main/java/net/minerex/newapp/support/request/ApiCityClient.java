/*
 * Builds and sends the city API's HTTP requests. Each public method packs its arguments into
 * RequestParams through ApiClient.params and hands them to get or post, which prefix the host and
 * "/city/" and add the two token headers. All requests go through one AsyncHttpClient. No method
 * waits or returns a value; the answer reaches only the XiciResponseHandler passed in. Headers are
 * built anew for each request, so a new city token or a login change applies from the next call
 * on.
 */
package net.minerex.newapp.support.request;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import net.minerex.newapp.data.pojo.CityActivity;
import net.minerex.newapp.data.pojo.CityUser;
import net.minerex.newapp.support.util.XiciResponseHandler;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import static net.minerex.newapp.support.request.ApiClient.params;
import static net.minerex.newapp.support.request.ApiClient.withFile;

/*
 * The city API. Methods named get_* are GET {host}/city/<method> with query fields, all others POST
 * {host}/city/<method> with form fields; the fields are named after the Java parameters below. Headers:
 * X-City-Token (Hawk "city_token", "" when none) and X-User-Token (the account's token, "" when logged out).
 * Success is 2xx with the JSON the app's parsers read; an error is a 4xx with {"msg":"<readable>"}, and 417
 * when X-City-Token is missing or unknown (the callers' handlers then fetch a new one). State between
 * steps (captcha shown, phone code checked before post_reset_psw) belongs to the X-City-Token.
 *
 * get_token() -> {"data":{"token":".."}} (needs no city token)
 * Feeds: get_city_feeds(next, sort, lng, lat), get_city_square(), get_city_feeds_detial(feedId),
 *   get_city_feeds_comments(feedId, next), delete_city_feeds_comments(replyId), add_city_feeds_like(feedId),
 *   delete_city_feeds_like(feedId), delete_city_feed(feedId),
 *   add_city_feeds_image(text, location, imageIds, lng, lat),
 *   add_activity_feeds_image(activityId, text, location, imageIds, lng, lat, feedType),
 *   add_city_feeds_link(text, location, link, title, imageUrl, boardId, boardName, lng, lat),
 *   upload_image(kind [0 feed image, 1 poster], multipart "file"),
 *   get_my_feeds(next), get_other_feeds(uid, next), get_my_follow_feeds(next)
 *   (imageIds is the ids joined with ","; lng and lat come from the float[] {lng, lat}, "" when absent)
 * Users: get_city_user(), get_my_user(), get_mine_avatar(),
 *   edit_mine_info(gender, birthday, cityId, description), post_mine_avatar(multipart "file"),
 *   get_other_Info(uid), add_follow(uid), remove_follow(uid), add_remark(uid, remark), get_follow_my(next),
 *   get_my_follow(next), get_follow_other(uid, next), get_other_follow(uid, next),
 *   get_recommended_followings(next), get_affiliates(next), put_affiliates(userid)
 * Messages: get_my_message(next), remove_my_message(), delete_message_num(),
 *   get_notice_ping() -> {"data":{"badge":N}} (the unread count)
 * Feeds: add_city_feeds_comments(feedId, text, toUserId) -> {"data":comment} (FeedComments.parse_add)
 * Topics: get_city_activity_detail(id) -> {"data":topic} (CityActivity.parse_detail),
 *   get_city_activity_feeds(activityId, next) -> a Feed.parse page,
 *   add_city_activity / edit_city_activity(title, description, started_at, finished_at, image_id, feed_type,
 *   category, is_live, app_only, participation_times[, id]) -> {"data":topic}
 * Content: get_portal(), get_portal_single(next, cityCode), get_cms_board(next, cityCode),
 *   get_cms_channel(next, channelId, tagId, lastPublishedAt), get_original(), get_explore(), get_sponsor(next, type)
 * Activities: get_recommend_active_list(next), get_active_detail(id), get_active_sign_url(id),
 *   get_active_my_create(next), get_active_my_joined(next), get_my_activities(next, type),
 *   get_active_list(next, categoryId) -> {"data":[active],"next":".."} (Active.parseResult; one category's activities)
 * Account: get_captcha(), get_check_username(name), get_check_userphone(phone), get_check_phone(phone),
 *   get_check_reisterphone(phone), get_verify_check(phone), get_phone_code(phone, captcha),
 *   get_reister_call(phone, captcha), get_reset_code(phone, captcha), get_verify_code(phone, captcha),
 *   post_login(name, psw, captcha), post_login_phone(phone, code), post_register(phone, code),
 *   post_verify(phone, code), post_reset_code(phone, code), post_reset_psw(phone, psw), post_set_psw(psw),
 *   post_mine_password(oldPsw, newPsw), post_username(name),
 *   post_thrid_party(platform, accessToken, openid),
 *   post_thrid_party_social(name, psw, captcha, platform, accessToken, openid),
 *   post_thrid_party_social_register(phone, code, platform, accessToken, openid)
 */
public class ApiCityClient {

	/**
	 * Created once, when the class loads, and shared by every request below, so whatever
	 * ApiClient.newClient sets up applies to all of them.
	 */
	private static final AsyncHttpClient client = ApiClient.newClient();

	/**
	 * Read on every request rather than cached, so a token saved to Hawk after a 417 is used by
	 * the very next call. The null check keeps the header value "" even if Hawk returns null for a
	 * stored entry.
	 */
	private static Header[] headers() {
		String cityToken = Hawk.get("city_token", "");
		return new Header[]{new BasicHeader("X-City-Token", cityToken == null ? "" : cityToken),
				new BasicHeader("X-User-Token", ApiClient.userToken())};
	}

	/**
	 * The params go into the query string. Passing the Context lets the library group, and later
	 * cancel, requests by that Context.
	 */
	private static void get(Context ctx, String method, RequestParams params, XiciResponseHandler h) {
		client.get(ctx, ApiClient.getHost() + "/city/" + method, headers(), params, h);
	}

	/**
	 * The null content type leaves the body type to the RequestParams entity. A params object that
	 * carries a file is sent as multipart, and the others as a URL-encoded form.
	 */
	private static void post(Context ctx, String method, RequestParams params, XiciResponseHandler h) {
		client.post(ctx, ApiClient.getHost() + "/city/" + method, headers(), params, null, h);
	}

	/**
	 * A null array gives "" and so does an empty one, since TextUtils.join adds nothing;
	 * {"12","34"} gives "12,34".
	 */
	private static String join(String[] values) {
		return values == null ? "" : TextUtils.join(",", values);
	}

	/** Adds lng and lat from {lng, lat}; "" when there is no location. */
	private static RequestParams lngLat(RequestParams params, float[] lngLat) {
		// Needs at least two entries: index 0 is lng and index 1 is lat. {118.8f, 32.1f} sends lng
		// "118.8" and lat "32.1", while null or {118.8f} sends both as "", so the fields are
		// always present.
		boolean has = lngLat != null && lngLat.length >= 2;
		params.put("lng", has ? String.valueOf(lngLat[0]) : "");
		params.put("lat", has ? String.valueOf(lngLat[1]) : "");
		return params;
	}

	/**
	 * Goes through the same get as every other call, so it too sends X-City-Token, as "" while
	 * Hawk holds none.
	 */
	public static void get_token(Context ctx, XiciResponseHandler h) {
		get(ctx, "get_token", params(), h);
	}

	/**
	 * Coordinates arrive here as strings and pass through unchanged; only the feed-posting calls
	 * use the lngLat defaults.
	 */
	public static void get_city_feeds(Context ctx, String next, String sort, String lng, String lat, XiciResponseHandler h) {
		get(ctx, "get_city_feeds", params("next", next, "sort", sort, "lng", lng, "lat", lat), h);
	}

	public static void get_city_square(Context ctx, XiciResponseHandler h) {
		get(ctx, "get_city_square", params(), h);
	}

	/**
	 * The path comes only from the string literal, so renaming the Java method changes nothing on
	 * the wire.
	 */
	public static void get_city_feeds_detial(Context ctx, String feedId, XiciResponseHandler h) {
		get(ctx, "get_city_feeds_detial", params("feedId", feedId), h);
	}

	public static void get_city_feeds_comments(Context ctx, String feedId, String next, XiciResponseHandler h) {
		get(ctx, "get_city_feeds_comments", params("feedId", feedId, "next", next), h);
	}

	public static void delete_city_feeds_comments(Context ctx, String replyId, XiciResponseHandler h) {
		post(ctx, "delete_city_feeds_comments", params("replyId", replyId), h);
	}

	public static void add_city_feeds_like(Context ctx, String feedId, XiciResponseHandler h) {
		post(ctx, "add_city_feeds_like", params("feedId", feedId), h);
	}

	public static void delete_city_feeds_like(Context ctx, String feedId, XiciResponseHandler h) {
		post(ctx, "delete_city_feeds_like", params("feedId", feedId), h);
	}

	public static void add_city_feeds_comments(Context ctx, String feedId, String text, String toUserId, XiciResponseHandler h) {
		post(ctx, "add_city_feeds_comments", params("feedId", feedId, "text", text, "toUserId", toUserId), h);
	}

	public static void delete_city_feed(Context ctx, String feedId, XiciResponseHandler h) {
		post(ctx, "delete_city_feed", params("feedId", feedId), h);
	}

	/**
	 * The image ids travel as one comma-joined field, and lngLat appends the coordinates. With
	 * imageIds {"5","9"} and no location, the body holds imageIds "5,9", lng "" and lat "".
	 */
	public static void add_city_feeds_image(Context ctx, String text, String location, String[] imageIds, float[] lngLat, XiciResponseHandler h) {
		post(ctx, "add_city_feeds_image", lngLat(params("text", text, "location", location, "imageIds", join(imageIds)), lngLat), h);
	}

	/**
	 * Builds the same body as add_city_feeds_image, plus activityId and feedType, which are passed
	 * as given.
	 */
	public static void add_activity_feeds_image(Context ctx, String activityId, String text, String location, String[] imageIds, float[] lngLat, String feedType, XiciResponseHandler h) {
		post(ctx, "add_activity_feeds_image", lngLat(params("activityId", activityId, "text", text, "location", location, "imageIds", join(imageIds), "feedType", feedType), lngLat), h);
	}

	/**
	 * boardId is the only int in this body and is handed to params as an int; the coordinates are
	 * added last, through lngLat.
	 */
	public static void add_city_feeds_link(Context ctx, String text, String location, String link, String title, String imageUrl, int boardId, String boardName, float[] lngLat, XiciResponseHandler h) {
		post(ctx, "add_city_feeds_link", lngLat(params("text", text, "location", location, "link", link, "title", title, "imageUrl", imageUrl, "boardId", boardId,
				"boardName", boardName), lngLat), h);
	}

	/**
	 * kind is set first, and withFile then attaches the file at path to the same params, which
	 * post sends without a forced content type.
	 */
	public static void upload_image(Context ctx, int kind, String path, XiciResponseHandler h) {
		post(ctx, "upload_image", withFile(params("kind", kind), path), h);
	}

	public static void get_my_feeds(Context ctx, String next, XiciResponseHandler h) {
		get(ctx, "get_my_feeds", params("next", next), h);
	}

	public static void get_other_feeds(Context ctx, String uid, String next, XiciResponseHandler h) {
		get(ctx, "get_other_feeds", params("uid", uid, "next", next), h);
	}

	public static void get_my_follow_feeds(Context ctx, String next, XiciResponseHandler h) {
		get(ctx, "get_my_follow_feeds", params("next", next), h);
	}

	public static void get_city_user(Context ctx, XiciResponseHandler h) {
		get(ctx, "get_city_user", params(), h);
	}

	public static void get_my_user(Context ctx, XiciResponseHandler h) {
		get(ctx, "get_my_user", params(), h);
	}

	public static void get_mine_avatar(Context ctx, XiciResponseHandler h) {
		get(ctx, "get_mine_avatar", params(), h);
	}

	/**
	 * Reads five fields of the CityUser, cityName among them; a null info throws
	 * NullPointerException here, before any request is made.
	 */
	public static void edit_mine_info(Context ctx, CityUser info, XiciResponseHandler h) {
		post(ctx, "edit_mine_info", params("gender", info.gender, "birthday", info.birthday, "cityId", info.cityId, "cityName", info.cityName, "description", info.description), h);
	}

	/**
	 * The body has no fields of its own, only what withFile adds for path.
	 */
	public static void post_mine_avatar(Context ctx, String path, XiciResponseHandler h) {
		post(ctx, "post_mine_avatar", withFile(params(), path), h);
	}

	public static void get_other_Info(Context ctx, String uid, XiciResponseHandler h) {
		get(ctx, "get_other_Info", params("uid", uid), h);
	}

	public static void add_follow(Context ctx, String uid, XiciResponseHandler h) {
		post(ctx, "add_follow", params("uid", uid), h);
	}

	public static void remove_follow(Context ctx, String uid, XiciResponseHandler h) {
		post(ctx, "remove_follow", params("uid", uid), h);
	}

	public static void add_remark(Context ctx, String uid, String remark, XiciResponseHandler h) {
		post(ctx, "add_remark", params("uid", uid, "remark", remark), h);
	}

	public static void get_follow_my(Context ctx, String next, XiciResponseHandler h) {
		get(ctx, "get_follow_my", params("next", next), h);
	}

	public static void get_my_follow(Context ctx, String next, XiciResponseHandler h) {
		get(ctx, "get_my_follow", params("next", next), h);
	}

	public static void get_follow_other(Context ctx, String uid, String next, XiciResponseHandler h) {
		get(ctx, "get_follow_other", params("uid", uid, "next", next), h);
	}

	public static void get_other_follow(Context ctx, String uid, String next, XiciResponseHandler h) {
		get(ctx, "get_other_follow", params("uid", uid, "next", next), h);
	}

	public static void get_recommended_followings(Context ctx, String next, XiciResponseHandler h) {
		get(ctx, "get_recommended_followings", params("next", next), h);
	}

	public static void get_affiliates(Context ctx, String next, XiciResponseHandler h) {
		get(ctx, "get_affiliates", params("next", next), h);
	}

	/**
	 * The field is named userid here, while the follow calls use uid, so the two keys aren't
	 * interchangeable.
	 */
	public static void put_affiliates(Context ctx, String userid, XiciResponseHandler h) {
		post(ctx, "put_affiliates", params("userid", userid), h);
	}

	public static void get_my_message(Context ctx, String next, XiciResponseHandler h) {
		get(ctx, "get_my_message", params("next", next), h);
	}

	/**
	 * Both calls send an empty form, so the request carries nothing but the two headers.
	 */
	public static void remove_my_message(Context ctx, XiciResponseHandler h) {
		post(ctx, "remove_my_message", params(), h);
	}

	public static void delete_message_num(Context ctx, XiciResponseHandler h) {
		post(ctx, "delete_message_num", params(), h);
	}

	/**
	 * No fields are sent; anything specific to an account can come only from the two headers.
	 */
	public static void get_notice_ping(Context ctx, XiciResponseHandler h) {
		get(ctx, "get_notice_ping", params(), h);
	}

	public static void get_portal(Context ctx, XiciResponseHandler h) {
		get(ctx, "get_portal", params(), h);
	}

	public static void get_portal_single(Context ctx, String next, String cityCode, XiciResponseHandler h) {
		get(ctx, "get_portal_single", params("next", next, "cityCode", cityCode), h);
	}

	public static void get_cms_board(Context ctx, String next, String cityCode, XiciResponseHandler h) {
		get(ctx, "get_cms_board", params("next", next, "cityCode", cityCode), h);
	}

	/**
	 * All four values are strings and pass through unchanged, lastPublishedAt included.
	 */
	public static void get_cms_channel(Context ctx, String next, String channelId, String tagId, String lastPublishedAt, XiciResponseHandler h) {
		get(ctx, "get_cms_channel", params("next", next, "channelId", channelId, "tagId", tagId, "lastPublishedAt", lastPublishedAt), h);
	}

	public static void get_original(Context ctx, XiciResponseHandler h) {
		get(ctx, "get_original", params(), h);
	}

	public static void get_explore(Context ctx, XiciResponseHandler h) {
		get(ctx, "get_explore", params(), h);
	}

	public static void get_sponsor(Context ctx, String next, String type, XiciResponseHandler h) {
		get(ctx, "get_sponsor", params("next", next, "type", type), h);
	}

	public static void get_recommend_active_list(Context ctx, String next, XiciResponseHandler h) {
		get(ctx, "get_recommend_active_list", params("next", next), h);
	}

	public static void get_active_detail(Context ctx, String id, XiciResponseHandler h) {
		get(ctx, "get_active_detail", params("id", id), h);
	}

	public static void get_city_activity_detail(Context ctx, String id, XiciResponseHandler h) {
		get(ctx, "get_city_activity_detail", params("id", id), h);
	}

	public static void get_city_activity_feeds(Context ctx, String activityId, String next, XiciResponseHandler h) {
		get(ctx, "get_city_activity_feeds", params("activityId", activityId, "next", next), h);
	}

	/**
	 * Shares topic(a) with edit_city_activity, so a field added there reaches both calls.
	 */
	public static void add_city_activity(Context ctx, CityActivity a, XiciResponseHandler h) {
		post(ctx, "add_city_activity", topic(a), h);
	}

	public static void edit_city_activity(Context ctx, CityActivity a, XiciResponseHandler h) {
		RequestParams params = topic(a);
		// id is put after the shared fields rather than inside topic, which keeps
		// add_city_activity from ever sending an id.
		params.put("id", a.id);
		post(ctx, "edit_city_activity", params, h);
	}

	private static RequestParams topic(CityActivity a) {
		// is_live, app_only and participation_times are joined to "" so each goes as its string
		// form, for example a participation_times of 3 as "3"; the other fields are passed as they
		// are.
		return params("title", a.title, "description", a.description, "started_at", a.started_at, "finished_at", a.finished_at,
				"image_id", a.image_id, "feed_type", a.feed_type, "category", a.category, "is_live", "" + a.is_live,
				"app_only", "" + a.app_only, "participation_times", "" + a.participation_times);
	}

	public static void get_active_sign_url(Context ctx, String id, XiciResponseHandler h) {
		get(ctx, "get_active_sign_url", params("id", id), h);
	}

	public static void get_active_my_create(Context ctx, String next, XiciResponseHandler h) {
		get(ctx, "get_active_my_create", params("next", next), h);
	}

	public static void get_active_my_joined(Context ctx, String next, XiciResponseHandler h) {
		get(ctx, "get_active_my_joined", params("next", next), h);
	}

	/**
	 * type is passed as an int, whereas get_sponsor takes its type as a String.
	 */
	public static void get_my_activities(Context ctx, String next, int type, XiciResponseHandler h) {
		get(ctx, "get_my_activities", params("next", next, "type", type), h);
	}

	public static void get_captcha(Context ctx, XiciResponseHandler h) {
		get(ctx, "get_captcha", params(), h);
	}

	public static void get_check_username(Context ctx, String name, XiciResponseHandler h) {
		get(ctx, "get_check_username", params("name", name), h);
	}

	public static void get_check_userphone(Context ctx, String phone, XiciResponseHandler h) {
		get(ctx, "get_check_userphone", params("phone", phone), h);
	}

	public static void get_check_phone(Context ctx, String phone, XiciResponseHandler h) {
		get(ctx, "get_check_phone", params("phone", phone), h);
	}

	public static void get_check_reisterphone(Context ctx, String phone, XiciResponseHandler h) {
		get(ctx, "get_check_reisterphone", params("phone", phone), h);
	}

	public static void get_verify_check(Context ctx, String phone, XiciResponseHandler h) {
		get(ctx, "get_verify_check", params("phone", phone), h);
	}

	/**
	 * These four code requests each send phone plus captcha. Since captcha state is held under the
	 * X-City-Token, get_captcha has to run under the same token first.
	 */
	public static void get_phone_code(Context ctx, String phone, String captcha, XiciResponseHandler h) {
		get(ctx, "get_phone_code", params("phone", phone, "captcha", captcha), h);
	}

	public static void get_reister_call(Context ctx, String phone, String captcha, XiciResponseHandler h) {
		get(ctx, "get_reister_call", params("phone", phone, "captcha", captcha), h);
	}

	public static void get_reset_code(Context ctx, String phone, String captcha, XiciResponseHandler h) {
		get(ctx, "get_reset_code", params("phone", phone, "captcha", captcha), h);
	}

	public static void get_verify_code(Context ctx, String phone, String captcha, XiciResponseHandler h) {
		get(ctx, "get_verify_code", params("phone", phone, "captcha", captcha), h);
	}

	/**
	 * The password goes in the body of a POST, never in a URL query.
	 */
	public static void post_login(Context ctx, String name, String psw, String captcha, XiciResponseHandler h) {
		post(ctx, "post_login", params("name", name, "psw", psw, "captcha", captcha), h);
	}

	public static void post_login_phone(Context ctx, String phone, String code, XiciResponseHandler h) {
		post(ctx, "post_login_phone", params("phone", phone, "code", code), h);
	}

	public static void post_register(Context ctx, String phone, String code, XiciResponseHandler h) {
		post(ctx, "post_register", params("phone", phone, "code", code), h);
	}

	public static void post_verify(Context ctx, String phone, String code, XiciResponseHandler h) {
		post(ctx, "post_verify", params("phone", phone, "code", code), h);
	}

	public static void post_reset_code(Context ctx, String phone, String code, XiciResponseHandler h) {
		post(ctx, "post_reset_code", params("phone", phone, "code", code), h);
	}

	/**
	 * Relies on an earlier post_reset_code under the same X-City-Token; only the phone and the new
	 * password are sent.
	 */
	public static void post_reset_psw(Context ctx, String phone, String psw, XiciResponseHandler h) {
		post(ctx, "post_reset_psw", params("phone", phone, "psw", psw), h);
	}

	public static void post_set_psw(Context ctx, String psw, XiciResponseHandler h) {
		post(ctx, "post_set_psw", params("psw", psw), h);
	}

	public static void post_mine_password(Context ctx, String oldPsw, String newPsw, XiciResponseHandler h) {
		post(ctx, "post_mine_password", params("oldPsw", oldPsw, "newPsw", newPsw), h);
	}

	public static void post_username(Context ctx, String name, XiciResponseHandler h) {
		post(ctx, "post_username", params("name", name), h);
	}

	/**
	 * The three third-party calls end with the same platform, accessToken and openid fields; the
	 * social variants put login or phone-code fields ahead of them.
	 */
	public static void post_thrid_party(Context ctx, String platform, String accessToken, String openid, XiciResponseHandler h) {
		post(ctx, "post_thrid_party", params("platform", platform, "accessToken", accessToken, "openid", openid), h);
	}

	public static void post_thrid_party_social(Context ctx, String name, String psw, String captcha, String platform, String accessToken, String openid, XiciResponseHandler h) {
		post(ctx, "post_thrid_party_social", params("name", name, "psw", psw, "captcha", captcha, "platform", platform, "accessToken", accessToken, "openid", openid), h);
	}

	public static void post_thrid_party_social_register(Context ctx, String phone, String code, String platform, String accessToken, String openid, XiciResponseHandler h) {
		post(ctx, "post_thrid_party_social_register", params("phone", phone, "code", code, "platform", platform, "accessToken", accessToken, "openid", openid), h);
	}

	/**
	 * Built like the other get_* calls: next and the int categoryId go into the query string.
	 */
	public static void get_active_list(Context ctx, String next, int categoryId, XiciResponseHandler h) {
		get(ctx, "get_active_list", params("next", next, "categoryId", categoryId), h);
	}
}
