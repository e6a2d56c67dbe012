/*
 * Builds an ActiveBoard from a JSON object, using 0 for a missing id and "" for a missing name or
 * logo; a null argument throws NullPointerException.
 */
package net.minerex.newapp.data.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveBoard extends Basedata {
	public int id;
	public String name;
	public String logo;

	public static ActiveBoard parse(JSONObject jsonBoard) throws JSONException {
		ActiveBoard board = new ActiveBoard();
		board.id = jsonBoard.optInt("id");
		board.name = jsonBoard.optString("name");
		board.logo = jsonBoard.optString("logo");
		return board;
	}
}
