/*
 * Reads an "avatar" string from the result part of an "info" response after CheckError runs on it.
 */
package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarResult extends Basedata{
	public String avatar;
	public long userid;
	private static final long serialVersionUID = 7048371414987133510L;
	
	public static AvatarResult parse(String data) throws XiciException{
		try{
			JSONObject Responsejson = new JSONObject(data);
			JSONObject infojson = Responsejson.optJSONObject("info");
			CheckError(infojson);
			JSONObject resultjson = getResultJson(infojson);
			AvatarResult result = new AvatarResult();
			result.avatar = resultjson.optString("avatar");
			return result;
		}catch(JSONException e){
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		}
	}
	
	
}
