/*
 * Reads one image's id, url, width and height from a JSON "data" object into a LoadImage.
 */
package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadImage extends Basedata {

	public String id;
	public String url;
	public int width;
	public int height;
	
	public static LoadImage parse(String json) throws XiciException {
		try {

			// The get calls throw JSONException when a key is missing or has the wrong type, so
			// any incomplete response ends as CODE_EXCEPTION_JSON.
			JSONObject data = new JSONObject(json).getJSONObject("data");
			LoadImage returnBean = new LoadImage();
			returnBean.id = data.getString("id");
			returnBean.url = data.getString("url");
			returnBean.width = data.getInt("width");
			returnBean.height = data.getInt("height");
			return returnBean;

		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			if (e instanceof XiciException) {
				throw (XiciException) e;
			} else {
				throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
			}
		}
	}
}
