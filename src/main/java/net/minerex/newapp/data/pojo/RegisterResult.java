package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of a registration step. The server's registration token (result "token") is kept
 * whether or not the step succeeded; a refused step is success false with the server's msg.
 */
public class RegisterResult extends XiciResult {

	private static final long serialVersionUID = 1L;

	public String token;

	public static RegisterResult parse(String json) throws XiciException {
		return fill(new RegisterResult(), json);
	}

	/** A code sent to tel; on success msg says so when the server gives none. */
	public static RegisterResult msgCodeParse(String json, String tel) throws XiciException {
		RegisterResult result = parse(json);
		if (result.success && (result.msg == null || result.msg.length() == 0)) {
			result.msg = "验证码已发送至" + tel;
		}
		return result;
	}

	/** A step of changing the phone: throws the server's error. */
	public static RegisterResult updateResultParse(String json) throws XiciException {
		RegisterResult result = new RegisterResult();
		JSONObject info = checkedInfo(json);
		result.msg = info.optString("msg");
		result.token = result(info).optString("token");
		result.success = true;
		return result;
	}

	protected static <T extends RegisterResult> T fill(T result, String json) throws XiciException {
		if (json == null) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		}
		try {
			JSONObject info = new JSONObject(json).optJSONObject("info");
			if (info == null) {
				throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
			}
			result.success = info.optInt("code", 0) == 0;
			result.msg = info.optString("msg");
			result.token = result(info).optString("token");
			return result;
		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		}
	}
}
