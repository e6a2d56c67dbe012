/*
 * Reads an update-check reply into a VersionInfo. The fields are filled only when status is true;
 * otherwise the method throws CODE_EXCEPTION_UNKNOW.
 */
package net.minerex.newapp.data.pojo;

import java.io.Serializable;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo implements Serializable {
	private static final long serialVersionUID = -4657960308806177438L;
	
	public boolean is_have_new;
	public boolean is_must_update;
	public String app_version;
	public String log;
	public String download;
	
	public static VersionInfo parse(String json) throws XiciException {
	    VersionInfo info;
		try {
			JSONObject responsejson = new JSONObject(json.toString());
			info = new VersionInfo();
			
			boolean status = responsejson.optBoolean("status");
			
			if(status){
				JSONObject datajson = responsejson.optJSONObject("data");
				info.is_have_new = datajson.optInt("is_have_new") == 1;
				// optString turns a numeric 1 into "1", so the flag is true for either the number
				// or the string 1; any other value means false.
				info.is_must_update = "1".equals(datajson.optString("is_must_update")) ? true : false;
				info.app_version = datajson.optString("app_version");
				info.log = datajson.optString("log");
				info.download = datajson.optString("download");
				
			}else{
				throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
			}
		} catch (JSONException e){
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		}
		return info;
    }   
}
