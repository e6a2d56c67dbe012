/*
 * Turns JSON from an activity API into Active objects and paged lists of them. parseActive copies
 * one JSON object field by field and hands the nested category and board objects to
 * ActiveCategory.parse and ActiveBoard.parse. parseResult and parseRcommendResult parse a whole
 * response string, read its "next" value and call parseActive for each item in "data". Each method
 * reports failures as XiciException: a JSONException becomes CODE_EXCEPTION_JSON, an XiciException
 * passes through unchanged, and anything else becomes CODE_EXCEPTION_UNKNOW.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Active extends Basedata {
	public String id;
	public String title;
	public ActiveCategory category;
	public int thread_id;
	public String image;
	public String started_at;
	public String finished_at;
	public String sign_started_at;
	public String sign_finished_at;
	public String province;
	public String city;
	public String address;
	public float longitude;
	public float latitude;
	public ActiveBoard board;
	public int users_count;
	public boolean is_must_sign;
	public boolean is_proxy_allowed;
	public boolean is_free;
	public int fee;
	public boolean is_limited;
	public int max_users;
	public boolean is_protected;
	public boolean is_app_only;
	public boolean is_pending;
	/**
	 * 是否进行中
	 */
	public boolean is_ongoing;
	public boolean is_finished;
	public boolean is_sign_pending;
	public boolean is_sign_ongoing;
	public boolean is_sign_finished;
	public boolean you_created;
	public boolean you_joined;
	
	/**
	 * Static and synchronized, so concurrent calls run one at a time under the Active class lock.
	 * Missing keys do not throw: optString yields "", optInt 0, optBoolean false and optDouble
	 * NaN, so an absent longitude becomes Float.NaN. A missing "category" or "board" object passes
	 * null to the nested parse, which throws NullPointerException; that is rethrown as
	 * CODE_EXCEPTION_UNKNOW.
	 */
	public static synchronized Active parseActive(JSONObject jsonActive) throws XiciException {
		try {
			Active active = new Active();
			active.id = jsonActive.optString("id");
			active.title = jsonActive.optString("title");
			active.category = ActiveCategory.parse(jsonActive.optJSONObject("category"));
			active.thread_id = jsonActive.optInt("thread_id");
			active.image = jsonActive.optString("image");
			active.started_at = jsonActive.optString("started_at");
			active.finished_at = jsonActive.optString("finished_at");
			active.sign_started_at = jsonActive.optString("sign_started_at");
			active.sign_finished_at = jsonActive.optString("sign_finished_at");
			active.province = jsonActive.optString("province");
			active.city = jsonActive.optString("city");
			active.address = jsonActive.optString("address");
			active.longitude = (float) jsonActive.optDouble("longitude");
			active.latitude = (float) jsonActive.optDouble("latitude");
			active.board = ActiveBoard.parse(jsonActive.optJSONObject("board"));
			active.users_count = jsonActive.optInt("users_count");
			active.is_must_sign = jsonActive.optBoolean("is_must_sign");
			active.is_proxy_allowed = jsonActive.optBoolean("is_proxy_allowed");
			active.is_free = jsonActive.optBoolean("is_free");
			active.fee = jsonActive.optInt("fee");
			active.is_limited = jsonActive.optBoolean("is_limited");
			active.max_users = jsonActive.optInt("max_users");
			active.is_protected = jsonActive.optBoolean("is_protected");
			active.is_app_only = jsonActive.optBoolean("is_app_only");
			active.is_pending = jsonActive.optBoolean("is_pending");
			active.is_ongoing = jsonActive.optBoolean("is_ongoing");
			active.is_finished = jsonActive.optBoolean("is_finished");
			active.is_protected = jsonActive.optBoolean("is_protected");
			active.is_sign_pending = jsonActive.optBoolean("is_sign_pending");
			active.is_sign_ongoing = jsonActive.optBoolean("is_sign_ongoing");
			active.is_sign_finished = jsonActive.optBoolean("is_sign_finished");
			active.you_created = jsonActive.optBoolean("you_created");
			active.you_joined = jsonActive.optBoolean("you_joined");
			return active;
		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			if (e instanceof XiciException) {
				throw (XiciException)e;
			}
			throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
		}
	}

	/**
	 * Keeps the raw "categories" array as text in categoryString, parses each of its elements into
	 * activeCategoryList, then fills activeList from "data". Both arrays are required: if either
	 * key is absent, optJSONArray returns null and the next call on it throws, which is reported
	 * as CODE_EXCEPTION_UNKNOW. Categories are parsed first, so a bad category stops the parse
	 * before any activity is read.
	 */
	public static RecommendActiveResult parseRcommendResult(String data) throws XiciException {
		RecommendActiveResult result = new RecommendActiveResult();
		try {
			JSONObject Responsejson = new JSONObject(data);
			JSONArray datajson = Responsejson.optJSONArray("data");
			JSONArray channelsjson = Responsejson.optJSONArray("categories");
			result.categoryString = channelsjson.toString();
			result.next = Responsejson.optString("next");
			for (int i = 0; i < channelsjson.length(); i++) {
				JSONObject jsonCategoty = channelsjson.optJSONObject(i);
				result.activeCategoryList.add(ActiveCategory
						.parse(jsonCategoty));
			}
			for (int i = 0; i < datajson.length(); i++) {
				// An element that is not an object reaches parseActive as null and fails there,
				// and that XiciException aborts the whole list, so no partial result is returned.
				result.activeList.add(parseActive(datajson.optJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			// parseActive already reports its own failures as XiciException, and this check keeps
			// their code instead of rewrapping them.
			if (e instanceof XiciException) {
				throw (XiciException)e;
			}
			throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
		}
		return result;
	}

    /**
     * Works like parseRcommendResult but without categories. For
     * {"next":"n2","data":[{...},{...}]} it returns next "n2" and two Active objects. A response
     * without "data" fails with CODE_EXCEPTION_UNKNOW, and one without "next" leaves next as "".
     */
    public static ActiveResult parseResult(String data) throws XiciException {
        ActiveResult result = new ActiveResult();
        try {
            JSONObject Responsejson = new JSONObject(data);
            JSONArray datajson = Responsejson.optJSONArray("data");
            result.next = Responsejson.optString("next");
            for (int i = 0; i < datajson.length(); i++) {
                result.activeList.add(parseActive(datajson.optJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
        } catch (Exception e) {
            if (e instanceof XiciException) {
                throw (XiciException)e;
            }
            throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
        }
        return result;
    }

    /**
     * 推荐结果
     */
    public static class RecommendActiveResult extends ActiveResult{
        /**
         * Holds the categories array exactly as JSONArray.toString serialized it, kept alongside
         * the parsed list.
         */
        public String categoryString;
        public List<ActiveCategory> activeCategoryList = new ArrayList<ActiveCategory>();
    }

	/**
	 * 普通活动
	 */
	public static class ActiveResult{
		/**
		 * Holds the response's "next" value, or "" when the key is absent; the list starts empty
		 * and is filled in response order.
		 */
		public String next;
		public List<Active> activeList = new ArrayList<Active>();
	}
}
