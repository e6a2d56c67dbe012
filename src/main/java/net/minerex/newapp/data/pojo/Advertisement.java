/*
 * Serializable holder for one advertisement, filled from a JSON object by parse with "" or 0 for
 * missing keys; a null argument throws NullPointerException.
 */
package net.minerex.newapp.data.pojo;

import java.io.Serializable;

import org.json.JSONObject;

public class Advertisement implements Serializable{
	private static final long serialVersionUID = 8997358289919074878L;
	public String img_url;
	public String name;
	public String link_url;
	public int type;
	public String summary;

	public static Advertisement parse(JSONObject json) {
		Advertisement obj = new Advertisement();
		obj.img_url = json.optString("img_url");
		obj.name = json.optString("name");
		obj.link_url = json.optString("link_url");
		obj.type = json.optInt("type");
		// summary is taken from the "summy" key.
		obj.summary = json.optString("summy");
		return obj;
	}
}
