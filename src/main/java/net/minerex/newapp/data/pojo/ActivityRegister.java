/*
 * Extracts the sign-up code from a registration response after the inherited CheckError runs on
 * its "info" object.
 */
package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends Basedata{
	public String sign_code;

	public static ActivityRegister parse(String data) throws XiciException{
		try {
			JSONObject Responsejson = new JSONObject(data);
			JSONObject infojson = Responsejson.optJSONObject("info");
			CheckError(infojson);
			ActivityRegister obj = new ActivityRegister();
			// Reads the object from getResultJson, then its "data", then "sign_code". If "data" is
			// missing, the chain throws NullPointerException, which is reported as
			// CODE_EXCEPTION_UNKNOW; a missing "sign_code" only yields "".
			obj.sign_code = getResultJson(infojson).optJSONObject("data").optString("sign_code");
			return obj;

		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			if (e instanceof XiciException) {
				throw (XiciException)e;
			}
			throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
		}
	}
}
