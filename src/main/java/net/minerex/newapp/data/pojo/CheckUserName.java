/*
 * Parses a user-name check response from its top-level "data" object, without the "info" and
 * CheckError step that other parsers use. registered and captcha become 1 when true and 0
 * otherwise, so a response of {"data":{"registered":true}} gives registered 1 and captcha 0.
 */
package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserName extends Basedata{
	
	/**
	 * 判断用户名的
	 */
	private static final long serialVersionUID = -7578143182652539549L;
	public int registered;
	public int captcha;
	
	public static CheckUserName parse(String data) throws XiciException {
		try {
			JSONObject Responsejson = new JSONObject(data);
			// A response without "data" leaves datajson null, so the next line throws
			// NullPointerException, which is reported as CODE_EXCEPTION_UNKNOW.
			JSONObject datajson = Responsejson.optJSONObject("data");
			CheckUserName obj = new CheckUserName();
			if (datajson.optBoolean("registered")) {
				obj.registered = 1;
			}
			else {
				obj.registered = 0;
			}
			if (datajson.optBoolean("captcha")) {
				obj.captcha = 1;
			}
			else {
				obj.captcha = 0;
			}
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
