/*
 * Parses a page of recommended boards from a reply with a top-level next value and a data array.
 * Each entry becomes a RecoCmsBoard with its optional stats counters. Failures are turned into
 * XiciException codes as in the other parsers.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoCmsBoard extends Basedata {

	private static final long serialVersionUID = 5329349117448114987L;
	//for cmshome board section
	public int id;
	public String name;
	public String logo;
	public String description;
	//for cmshome board->stats section
	public int new_threads;
	public int new_posts;	
	public int threads;
	public int users;
	
	public static RecoCmsBoardResult parse(String json) throws XiciException{
		try {
			JSONObject Responsejson = new JSONObject(json);
			
			RecoCmsBoardResult result = new RecoCmsBoardResult();
			// optString gives an empty string when next is absent.
			result.next = Responsejson.optString("next");
			JSONArray datajson = Responsejson.optJSONArray("data");
			JSONObject starsJson;
			// A missing data array makes length() throw a NullPointerException, which is reported
			// as CODE_EXCEPTION_UNKNOW.
			int num = datajson.length();
			for(int i=0;i<num;i++){
				JSONObject boardjson = datajson.optJSONObject(i);
				RecoCmsBoard item = new RecoCmsBoard();			
				item.id = boardjson.optInt("id");
				item.name = boardjson.optString("name");
				item.logo = boardjson.optString("logo");
				item.description = boardjson.optString("description");				
				// Both checks are needed, because a stats key holding JSON null would otherwise
				// fail the cast. Such boards keep all four counters at 0.
				if (boardjson.has("stats") && !boardjson.isNull("stats")){
					starsJson = (JSONObject)boardjson.opt("stats");
					item.new_threads = starsJson.optInt("new_threads");
					item.new_posts = starsJson.optInt("new_posts");	
					item.threads = starsJson.optInt("threads");
					item.users = starsJson.optInt("users");
				}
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
	
	public static class RecoCmsBoardResult {
		public String next;
		public List<RecoCmsBoard> list = new ArrayList<RecoCmsBoard>();
	}
}
