package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONObject;

/**
 * The answer to a new thread or reply: result {"floor":{"index":n,"type":1,"text":".."}}.
 */
public class DocAddResult extends Basedata {

	private static final long serialVersionUID = 1L;

	/** The new floor; null when the server sent none. */
	public Floor floor;

	public static DocAddResult parse(String json) throws XiciException {
		DocAddResult result = new DocAddResult();
		JSONObject floorjson = XiciResult.result(XiciResult.checkedInfo(json)).optJSONObject("floor");
		if (floorjson != null) {
			Floor floor = new Floor();
			floor.index = floorjson.optInt("index");
			floor.type = floorjson.optInt("type");
			floor.text = floorjson.optString("text");
			floor.textList.add(floor.text);
			result.floor = floor;
		}
		return result;
	}
}
