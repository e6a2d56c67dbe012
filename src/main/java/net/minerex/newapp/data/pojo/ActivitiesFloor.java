/*
 * Maps one activity detail JSON object onto string and int fields, with no exception handling of
 * its own. Missing string keys become "" and a missing fee becomes 0. The four boolean flags are
 * stored as 1 when true and 0 otherwise, so an absent flag reads 0.
 */
package net.minerex.newapp.data.pojo;

import org.json.JSONObject;

public class ActivitiesFloor extends Basedata{
	private static final long serialVersionUID = 7452577597373908654L;
	public String gid;
	public String updated_at;
	public String circle_name;
	public String user_id;
	public String title;
	public String cover;
	public String started_at;
	public String finished_at;
	public String location;
	public String maximum;
	public String screen_name;
	public int has_registered;
	public int is_pending;
	public int is_ongoing;
	public int is_finished;
	public String sign_started_at;
	public String sign_finished_at;
	public int fee;
	public String province_name;
	public String city_name;
	public String signer_count;
	public String content;

	public static ActivitiesFloor parse(JSONObject json) {
		ActivitiesFloor obj = new ActivitiesFloor();
		obj.gid = json.optString("gid");
		obj.updated_at = json.optString("updated_at");
		obj.circle_name = json.optString("circle_name");
		obj.user_id = json.optString("user_id");
		obj.title = json.optString("title");
		obj.cover = json.optString("cover");
		obj.started_at = json.optString("started_at");
		obj.finished_at = json.optString("finished_at");
		obj.location = json.optString("location");
		// optString also converts numbers, so a numeric maximum of 50 is stored as "50";
		// signer_count below is handled the same way.
		obj.maximum = json.optString("maximum");
		obj.screen_name = json.optString("screen_name");
		obj.sign_started_at = json.optString("sign_started_at");
		obj.sign_finished_at = json.optString("sign_finished_at");
		obj.fee = json.optInt("fee");
		obj.province_name = json.optString("province_name");
		obj.city_name = json.optString("city_name");
		if (json.optBoolean("has_registered")) {
			obj.has_registered = 1;
		} else {
			obj.has_registered = 0;
		}
		if (json.optBoolean("is_pending")) {
			obj.is_pending = 1;
		} else {
			obj.is_pending = 0;
		}
		if (json.optBoolean("is_ongoing")) {
			obj.is_ongoing = 1;
		} else {
			obj.is_ongoing = 0;
		}
		if (json.optBoolean("is_finished")) {
			obj.is_finished = 1;
		} else {
			obj.is_finished = 0;
		}

		obj.signer_count = json.optString("signer_count");
		// The body is nested as content.content. If the outer "content" object is absent,
		// optJSONObject returns null and a NullPointerException reaches the caller.
		obj.content = json.optJSONObject("content").optString("content");
		return obj;
	}
}
