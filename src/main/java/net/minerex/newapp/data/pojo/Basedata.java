package net.minerex.newapp.data.pojo;

import java.io.Serializable;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONObject;

/**
 * Base of the server's answers. The forum API wraps each answer as
 * {"info":{"code":0,"msg":"","result":...}}; a code other than 0 is an error carrying msg.
 */
public class Basedata implements Serializable {

	private static final long serialVersionUID = 1L;

	protected static void CheckError(JSONObject info) throws XiciException {
		if (info == null) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		}
		int code = info.optInt("code", 0);
		if (code != 0) {
			throw new XiciException(code, info.optString("msg"));
		}
	}

	protected static JSONObject getResultJson(JSONObject info) {
		return info.optJSONObject("result");
	}
}
