/*
 * Parses an activity list response whose payload sits under "info". The inherited CheckError runs
 * on that object, then getResultJson extracts the part holding "data", and each element of it
 * becomes an Activities item. Boolean state flags are stored as 1 or 0.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activities extends Basedata{

	private static final long serialVersionUID = 517561589735314449L;
	public long thread_id;
	public String title;
	public String cover;
	public String started_at;
	public String finished_at;
	public int fee;
	public int signer_count;
	public int is_pending;
	public int is_ongoing;
	public int is_finished;
	public String category_name;
	public String screen_name;
	public String location;
	public String link;
	public String account_id;
	
	public static ActivitiesResult parse(String data) throws XiciException {
		try {
			JSONObject Responsejson = new JSONObject(data);
			JSONObject infojson = Responsejson.optJSONObject("info");
			// Runs before any item is read; an XiciException it raises passes through the final
			// catch unchanged.
			CheckError(infojson);
			JSONObject resultjson = getResultJson(infojson);
			ActivitiesResult result = new ActivitiesResult();
			JSONArray datajson = resultjson.optJSONArray("data");
			int num = datajson.length();
			for (int i = 0; i < num; i++) {
				Activities obj = new Activities();
				JSONObject activitiesjson = datajson.optJSONObject(i);
				obj.title = activitiesjson.optString("title");
				obj.started_at = activitiesjson.optString("started_at");
				obj.finished_at = activitiesjson.optString("finished_at");
				obj.fee = activitiesjson.optInt("fee");
				// Unlike the opt methods, getString throws JSONException when "location" is
				// missing, which fails the whole list with CODE_EXCEPTION_JSON; "cover" and "gid"
				// below behave the same way.
				obj.location = activitiesjson.getString("location");
				if (activitiesjson.optBoolean("is_pending")) {
					obj.is_pending = 1;
				}
				else {
					obj.is_pending = 0;
				}
				if (activitiesjson.optBoolean("is_ongoing")) {
					obj.is_ongoing = 1;
				}
				else {
					obj.is_ongoing = 0;
				}
				if (activitiesjson.optBoolean("is_finished")) {
					obj.is_finished = 1;
				}
				else {
					obj.is_finished = 0;
				}
				// The display name is taken from the "circle_name" key.
				obj.screen_name = activitiesjson.optString("circle_name");
				obj.thread_id = activitiesjson.optLong("thread_id");
				// An item without a "category" object throws NullPointerException here, which is
				// reported as CODE_EXCEPTION_UNKNOW.
				obj.category_name = activitiesjson.optJSONObject("category").optString("name");
				obj.cover = activitiesjson.getString("cover");
				// link holds the "gid" value.
				obj.link = activitiesjson.getString("gid");
				obj.signer_count = activitiesjson.optInt("signer_count");
				result.list.add(obj);
			}
			return result;
		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			if (e instanceof XiciException) {
				throw (XiciException)e;
			}
			throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
		}
	}
	
	public static class ActivitiesResult {
		public List<Activities> list = new ArrayList<Activities>();
	}
}
