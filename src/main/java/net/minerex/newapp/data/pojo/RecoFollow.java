/*
 * Parses a page of follow recommendations into the top-level next value and one RecoFollow per
 * entry of the data array. Each entry keeps id, user_id, screen_name, description and tag as
 * strings. JSON errors become CODE_EXCEPTION_JSON, and other failures become
 * CODE_EXCEPTION_UNKNOW.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoFollow extends Basedata{

	private static final long serialVersionUID = -2780088424885024939L;
	public String id;
	public String user_id;
	public String screen_name;
	public String description;
	public String tag;
	
	public static RecoFollowResult parse(String json) throws XiciException{
		try {
			JSONObject Responsejson = new JSONObject(json);			
			RecoFollowResult result = new RecoFollowResult();
			// Empty string when next is missing.
			result.next = Responsejson.optString("next");
			JSONArray datajson = Responsejson.optJSONArray("data");
			int num = datajson.length();
			for(int i=0;i<num;i++){
				RecoFollow item = new RecoFollow();			
				// optJSONObject gives null for a non-object entry, so the reads below throw and
				// the whole page fails with CODE_EXCEPTION_UNKNOW.
				JSONObject recoflowjson = datajson.optJSONObject(i);
				item.id = recoflowjson.optString("id");		
				item.user_id = recoflowjson.optString("user_id");
				item.screen_name = recoflowjson.optString("screen_name");
				item.description = recoflowjson.optString("description");
				item.tag = recoflowjson.optString("tag");
				result.list.add(item);
			}
			return result;
			
		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			if(e instanceof XiciException){
				throw (XiciException)e;
			}else{
				throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
			}		
		}
	}
	
	public static class RecoFollowResult {
		public String next;
		public List<RecoFollow> list = new ArrayList<RecoFollow>();
	}

}
