/*
 * Parses search results into Circle objects, one for each JSON object in result.data, copying its
 * id, its name without highlighting and its tags.
 */
package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A circle (board) found by a search: its id, its name without search highlighting, and its tags.
 */
public class Circle extends Basedata {

	private static final long serialVersionUID = 1L;

	public int id;
	public String bd_name_no_highlight;
	public List<String> tags;

	/** Boards found: result {"data":[{"id":1,"bd_name_no_highlight":"..","tags":[".."]}]}; null without result. */
	public static List<Circle> parse(String json) throws XiciException {
		JSONObject result = getResultJson(XiciResult.checkedInfo(json));
		if (result == null) {
			return null;
		}
		List<Circle> circles = new ArrayList<Circle>();
		JSONArray data = result.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			// Non-object entries are skipped, so the list can be shorter than data.
			if (item == null) {
				continue;
			}
			Circle circle = new Circle();
			// A missing id becomes 0.
			circle.id = item.optInt("id");
			circle.bd_name_no_highlight = item.optString("bd_name_no_highlight");
			// tags is never null: an entry without a tags array gets an empty list, and each
			// element is read as a string.
			circle.tags = new ArrayList<String>();
			JSONArray tags = item.optJSONArray("tags");
			for (int j = 0; tags != null && j < tags.length(); j++) {
				circle.tags.add(tags.optString(j));
			}
			circles.add(circle);
		}
		return circles;
	}
}
