/*
 * Parses the start-screen picture answer into a SplashPic, or into null when there is none to
 * show.
 */
package net.minerex.newapp.data.pojo;

import android.text.TextUtils;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONObject;

/**
 * The picture shown at start: result {"img_url":"..","link_url":"..","name":".."}.
 */
public class SplashPic extends Basedata {

	private static final long serialVersionUID = 1L;

	public String img_url;
	public String link_url;
	public String name;

	/** Null when the server has no picture. */
	public static SplashPic parse(String json) throws XiciException {
		JSONObject result = XiciResult.result(XiciResult.checkedInfo(json));
		// result() never returns null, and optString gives "" for a missing key. So a missing
		// result, a missing img_url and an empty one all return null.
		if (TextUtils.isEmpty(result.optString("img_url"))) {
			return null;
		}
		SplashPic pic = new SplashPic();
		pic.img_url = result.optString("img_url");
		pic.link_url = result.optString("link_url");
		pic.name = result.optString("name");
		return pic;
	}
}
