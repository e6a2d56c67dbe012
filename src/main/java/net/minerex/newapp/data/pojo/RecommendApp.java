/*
 * Parses a list of recommended apps from the info and result wrapper into RecommendAppItem
 * objects. RecommendApp itself only hosts the parser and holds no item data. CheckError runs on
 * info before getResultJson is read.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendApp extends Basedata {

	private static final long serialVersionUID = -1391958713177162557L;
	
	public static RecommendAppResult parse(String json) throws XiciException{
		try {
			JSONObject infojson = new JSONObject(json).optJSONObject("info");
			CheckError(infojson);
			JSONObject resultjson = getResultJson(infojson);
			RecommendAppResult result = new RecommendAppResult();
			JSONArray datajson = resultjson.optJSONArray("data");
			// There is no total check here, so every array entry is read and an empty array gives
			// an empty list. A missing array fails as CODE_EXCEPTION_UNKNOW.
			int num = datajson.length();
			for(int i=0;i<num;i++){
				RecommendAppItem obj = new RecommendAppItem();
				JSONObject objjson = datajson.optJSONObject(i);
				obj.name = objjson.optString("name");
				obj.summy = objjson.optString("summy");
				obj.pic_url = objjson.optString("pic_url");
				obj.link_url = objjson.optString("link_url");
				result.recommendApplist.add(obj);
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
	
	public static class RecommendAppResult {
		public List<RecommendAppItem> recommendApplist = new ArrayList<RecommendAppItem>();
	}

}
