/*
 * Parses a list of special items from the info and result wrapper into Special objects that carry
 * type, title, summary text, url, docid and image. When info.result is missing or JSON null, the
 * parser returns null instead of an empty result, so callers must check for null.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Special extends Basedata{

	private static final long serialVersionUID = -1201044926530441735L;
	
	public int type;
	public String title;
	public String summy;
	public String url;
	public String docid;
	public String img;
	
	public static SpecialResult parse(String json) throws XiciException{
		try {
			JSONObject infojson = new JSONObject(json).optJSONObject("info");
			CheckError(infojson);
			// isNull is true both for an absent key and for an explicit JSON null. The check runs
			// after CheckError.
			if(infojson.isNull("result")){
				return null;
			}else{
				JSONObject resultjson = getResultJson(infojson);
				SpecialResult result = new SpecialResult();
				JSONArray datajson = resultjson.optJSONArray("data");
				int num = datajson.length();
				for(int i=0;i<num;i++){
					Special obj = new Special();
					JSONObject objjson = datajson.optJSONObject(i);
					obj.type = objjson.optInt("type");
					obj.title = objjson.optString("title");
					obj.summy = objjson.optString("summy");
					obj.url = objjson.optString("url");
					obj.docid = objjson.optString("docid");
					obj.img = objjson.optString("img");
					result.lists.add(obj);
				}
				return result;
			}
			
			
		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			if(e instanceof XiciException){
				throw (XiciException)e;
			}else{
				// Any other failure is also reported here with CODE_EXCEPTION_JSON, not
				// CODE_EXCEPTION_UNKNOW.
				throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
			}		
		}
		
	}
	
	public static class SpecialResult {
		public List<Special> lists = new ArrayList<Special>();
	}
}
