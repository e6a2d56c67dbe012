package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain answer of the server: whether it succeeded, its message, and for a verification code
 * whether it was sent by SMS (isCall 0) or by a voice call (1).
 */
public class XiciResult extends Basedata {

	private static final long serialVersionUID = 1L;

	public boolean success;
	public String msg;
	public int isCall;

	/** The "info" object of a forum API answer, after CheckError. */
	protected static JSONObject checkedInfo(String json) throws XiciException {
		if (json == null) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		}
		try {
			JSONObject info = new JSONObject(json).optJSONObject("info");
			CheckError(info);
			return info;
		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		}
	}

	/** A forum result that is non-null, so optional fields read as empty. */
	protected static JSONObject result(JSONObject info) {
		JSONObject result = getResultJson(info);
		return result == null ? new JSONObject() : result;
	}

	/** The message of a city API error body {"msg":"..."}; empty when the body holds none. */
	public static XiciResult city_fail(String body) throws XiciException {
		XiciResult result = new XiciResult();
		result.msg = "";
		if (body != null) {
			try {
				result.msg = new JSONObject(body).optString("msg");
			} catch (JSONException e) {
				// Not JSON: no message.
			}
		}
		return result;
	}

	/** A request that only succeeds or fails: throws the server's error. */
	public static XiciResult simpleparse(String json) throws XiciException {
		XiciResult result = new XiciResult();
		result.msg = checkedInfo(json).optString("msg");
		result.success = true;
		return result;
	}

	/** A verification code sent: result {"is_call":0|1}. */
	public static XiciResult msgCodeParse(String json) throws XiciException {
		JSONObject info = checkedInfo(json);
		XiciResult result = new XiciResult();
		result.success = true;
		result.msg = info.optString("msg");
		result.isCall = result(info).optInt("is_call");
		return result;
	}

	/** Throws when the user name can't be used. */
	public static XiciResult checkUsernema(String json) throws XiciException {
		return simpleparse(json);
	}

	public static XiciResult userthirdbindparse(String json) throws XiciException {
		return simpleparse(json);
	}

	public static XiciResult CollectDelparse(String json) throws XiciException {
		return simpleparse(json);
	}

	public static XiciResult sendMailparse(String json) throws XiciException {
		return simpleparse(json);
	}
}
