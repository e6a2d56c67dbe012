/*
 * Parses a page of the user's posted activities from a JSON reply whose payload sits under info
 * and then a result object, returning the reported total and one MinePostActivities per parsed
 * entry. CheckError runs on the info object before getResultJson is read, and every failure leaves
 * as an XiciException.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinePostActivities extends Basedata {

	private static final long serialVersionUID = 2541404313744881334L;
	public String gid;
	public String title ;
	public String location;
	public String circle_name;
	public int fee;
	public String cover;
	public String started_at;
	public String finished_at;
	/**
	 * Holds 1 when the reply's is_pending flag is true and 0 otherwise, including when the key is
	 * missing; is_ongoing and is_finished follow the same rule.
	 */
	public int is_pending;
	public int is_ongoing;
	public int is_finished;
	public String category_name;
	public String link;
	public String account_id;
	public long thread_id;
	
	public static MinePostActivitiesResult parse(String json) throws XiciException{
		try {
			JSONObject infojson = new JSONObject(json).optJSONObject("info");
			CheckError(infojson);
			JSONObject resultjson = getResultJson(infojson);
			MinePostActivitiesResult result = new MinePostActivitiesResult();
			JSONArray datajson = resultjson.optJSONArray("data");
			result.total = resultjson.optInt("total");
			// The array is read only when total is positive, so a total of 0 gives an empty list
			// even if data has entries. A positive total with no data array throws a
			// NullPointerException that ends up as CODE_EXCEPTION_UNKNOW.
			if(result.total>0){
				int num = datajson.length();
				for(int i=0;i<num;i++){
					MinePostActivities obj = new MinePostActivities();
					JSONObject activitiesjson = datajson.optJSONObject(i);
					obj.gid = activitiesjson.optString("gid");
					obj.title = activitiesjson.optString("title");
					obj.location = activitiesjson.optString("location");
					obj.circle_name = activitiesjson.optString("circle_name");
					obj.fee = activitiesjson.optInt("fee");
					obj.cover = activitiesjson.optString("cover");
					obj.started_at = activitiesjson.optString("started_at");
					obj.finished_at = activitiesjson.optString("finished_at");
					if(activitiesjson.optBoolean("is_pending")){
						obj.is_pending = 1; 
					}else{
						obj.is_pending = 0; 
					}
					if(activitiesjson.optBoolean("is_ongoing")){
						obj.is_ongoing = 1; 
					}else{
						obj.is_ongoing = 0; 
					}
					if(activitiesjson.optBoolean("is_finished")){
						obj.is_finished = 1; 
					}else{
						obj.is_finished = 0; 
					}
					// A missing category object also fails through the catch-all. getString and
					// getLong below throw JSONException for a missing gid or thread_id, which
					// gives CODE_EXCEPTION_JSON.
					obj.category_name =activitiesjson.optJSONObject("category").optString("name");
					obj.link = activitiesjson.getString("gid");
					obj.thread_id = activitiesjson.getLong("thread_id");
					result.list.add(obj);
				}
			}
			return result;
			
		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			// An XiciException raised inside the try is rethrown as is, so it keeps its own code.
			if(e instanceof XiciException){
				throw (XiciException)e;
			}else{
				throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
			}		
		}
	}

	public static class MinePostActivitiesResult {
		/**
		 * Keeps the server's value, which can differ from the number of entries in list.
		 */
		public int total = 0;
		public List<MinePostActivities> list = new ArrayList<MinePostActivities>();
	}
}
