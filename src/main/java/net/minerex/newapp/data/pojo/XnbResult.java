package net.minerex.newapp.data.pojo;

import android.text.TextUtils;

import net.minerex.newapp.support.request.XiciException;

/**
 * The image store's answers: the upload token (msg = token) and an uploaded image (msg = its url).
 */
public class XnbResult extends XiciResult {

	private static final long serialVersionUID = 1L;

	/** result {"token":".."}. */
	public static XnbResult tokenparse(String json) throws XiciException {
		return read(json, "token");
	}

	/** result {"url":".."}. */
	public static XnbResult uploadparse(String json) throws XiciException {
		return read(json, "url");
	}

	private static XnbResult read(String json, String key) throws XiciException {
		XnbResult result = new XnbResult();
		result.msg = result(checkedInfo(json)).optString(key);
		if (TextUtils.isEmpty(result.msg)) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		}
		result.success = true;
		return result;
	}
}
