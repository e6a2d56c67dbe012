/*
 * Turns a JSON page of follow entries into Follow objects. parse reads the top-level "next" string
 * and the "data" array. For each element it copies user fields from the nested "data" object,
 * optional profile fields, and the "relation" flags, then collects them in a FollowResult.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Follow extends Basedata {
	
	private static final long serialVersionUID = -3473077027322978519L;
	
	public String id;
	public String screen_name;
	public String user_id;
	public String avatar;
	public String nickname;
	public String joined_at;
	public String gender;
	public int city_id;
	public String city_name;
	public String birthday;
	public String constellation;
	public String generation;
	public String description;
	public String trade;
	public String school;
	public String marriage;
	
	public int is_follow;
	public int is_mutual;
	
	/**
	 * Holds one parsed page; list starts empty, so an empty "data" array yields an empty list
	 * rather than null.
	 */
	public static class FollowResult {
		public List<Follow> list = new ArrayList<Follow>();
		public String next;
	}
	
	public static FollowResult parse(String json) throws XiciException {
		try {
			JSONObject Responsejson = new JSONObject(json);

			FollowResult result= new FollowResult();
			// optString gives an empty string when "next" is absent.
			result.next=Responsejson.optString("next");
			JSONArray datajson = Responsejson.optJSONArray("data");
			int num = datajson.length();
			for (int i = 0; i < num; i++) {
				Follow item = new Follow();
				JSONObject flowjson  = (JSONObject) datajson.optJSONObject(i).opt("data");
				item.id = flowjson.optString("id");
				item.screen_name = flowjson.optString("screen_name");
				item.user_id = flowjson.optString("user_id");
				// Only the "s" member of the avatar object is kept; a missing avatar object makes
				// this line throw, which the generic catch reports with the unknown code.
				item.avatar = ((JSONObject) flowjson.opt("avatar")).optString("s");
				item.nickname = flowjson.optString("nickname");
				item.joined_at = flowjson.optString("joined_at");
				
				// Without a "profile" object the profile fields stay null and city_id stays 0.
				if(flowjson.has("profile")) {
					JSONObject profileJson=(JSONObject) flowjson.opt("profile");
					item.gender = profileJson.optString("gender");
					item.city_id = ((JSONObject) profileJson.opt("city")).optInt("id");
					item.city_name = ((JSONObject) profileJson.opt("city")).optString("name");
					item.birthday = profileJson.optString("birthday");
					item.constellation = profileJson.optString("constellation");
					item.generation = profileJson.optString("generation");
					item.description = profileJson.optString("description");
					item.trade = profileJson.optString("trade");
					item.school = profileJson.optString("school");
					item.marriage = profileJson.optString("marriage");
				}
				
				JSONObject relationJson  = (JSONObject) datajson.optJSONObject(i).opt("relation");
				// The JSON booleans are stored as 1 or 0, and a missing flag counts as 0.
				if(relationJson.optBoolean("is_following")) {
					item.is_follow = 1;
				} else {
					item.is_follow = 0;
				}
				if(relationJson.optBoolean("is_mutual")) {
					item.is_mutual = 1;
				} else {
					item.is_mutual = 0;
				}
				result.list.add(item);
			}
			return result;
		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			if (e instanceof XiciException) {
				throw (XiciException) e;
			} else {
				throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
			}
		}
	}

}
