/*
 * Parses a banner response from its "info" object into a list of picture and link URL pairs, after
 * CheckError runs on it.
 */
package net.minerex.newapp.data.pojo;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner extends Basedata{
	private static final long serialVersionUID = -4951167711088464605L;
	public String pic_url;
	public String link_url;
	public static BannerResult parse(String data) throws XiciException {
		try {
			JSONObject Responsejson = new JSONObject(data);
			JSONObject infojson = Responsejson.optJSONObject("info");
			CheckError(infojson);
			JSONObject resultjson = getResultJson(infojson);
			BannerResult result = new BannerResult();
			JSONArray datajson = resultjson.optJSONArray("data");
			// A data array holding a single null, which serializes as "[null]", counts as no
			// banners: it is logged and an empty list is returned. Any other array is parsed
			// element by element, and an element that is not an object throws
			// NullPointerException, reported as CODE_EXCEPTION_UNKNOW. An array such as
			// [{"pic_url":"a"}] gives one Banner with link_url "".
			if (TextUtils.equals(datajson.toString(), "[null]")) {
				Log.d("devlog", "[null]");
			} else {
				int num = datajson.length();
				for (int i = 0; i < num; i++) {
					Banner obj = new Banner();
					JSONObject bannerjson = datajson.optJSONObject(i);
					obj.pic_url = bannerjson.optString("pic_url");
					obj.link_url = bannerjson.optString("link_url");
					result.list.add(obj);
				}
			}
			return result;
		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			if (e instanceof XiciException) {
				throw (XiciException)e;
			}
			throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
		}
	}
	public static class BannerResult {
		public List<Banner> list = new ArrayList<Banner>();
	}
}
