/*
 * Parses an activities list from the JSON "info" object. After calling CheckError and
 * getResultJson, parse reads "total" and, only when it is positive, turns the "activity" object of
 * each "data" element into a MineJoinActivities entry. Flags become 1 or 0, and any failure
 * surfaces as a XiciException.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineJoinActivities extends Basedata {

	private static final long serialVersionUID = -4083504673866426798L;

	public String title;
	public String location;
	public long thread_id;
	public String circle_name;
	public String account_id;
	public int fee;
	public String cover;
	public String started_at;
	public String finished_at;
	public String link;
	public int is_pending;
	public int is_ongoing;
	public int is_finished;
	public String category_name;
	public static class MineJoinActivitiesResult {
		public int total = 0;
		public List<MineJoinActivities> list = new ArrayList<MineJoinActivities>();
	}

	public static MineJoinActivitiesResult parse(String json)
			throws XiciException {
		try {
			JSONObject infojson = new JSONObject(json)
					.optJSONObject("info");
			CheckError(infojson);
			JSONObject resultjson = getResultJson(infojson);
			MineJoinActivitiesResult result = new MineJoinActivitiesResult();
			
			JSONArray datajson = resultjson.optJSONArray("data");
			result.total = resultjson.optInt("total");
			
			// The loop length comes from the "data" array, not from total; if total is positive
			// but "data" is missing, length() throws and the unknown code is reported.
			if(result.total > 0) {
				int num = datajson.length();
				for (int i = 0; i < num; i++) {
					MineJoinActivities obj = new MineJoinActivities();

					JSONObject subjson = datajson.optJSONObject(i).optJSONObject("activity");
					obj.title = subjson.optString("title");
					obj.location = subjson.optString("location");
					obj.circle_name = subjson.optString("circle_name");
					obj.fee = subjson.optInt("fee");
					obj.cover = subjson.optString("cover");
					obj.started_at = subjson.optString("started_at");
					obj.finished_at = subjson.optString("finished_at");
					// Each JSON boolean becomes 1 when true and 0 when false or missing.
					if(subjson.optBoolean("is_pending")) {
						obj.is_pending = 1;
					} else {
						obj.is_pending = 0;
					}
					if(subjson.optBoolean("is_ongoing")) {
						obj.is_ongoing = 1;
					} else {
						obj.is_ongoing = 0;
					}
					if(subjson.optBoolean("is_finished")) {
						obj.is_finished = 1;
					} else {
						obj.is_finished = 0;
					}
					// A missing "category" object makes optJSONObject return null and this line
					// throw, which ends as CODE_EXCEPTION_UNKNOW.
					obj.category_name = subjson.optJSONObject("category").optString("name");
					// link holds the activity's "gid" value.
					obj.link = subjson.optString("gid");
					// optLong yields 0 when "thread_id" is absent.
					obj.thread_id = subjson.optLong("thread_id");
					
					result.list.add(obj);
				}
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
