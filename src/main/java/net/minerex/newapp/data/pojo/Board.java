/*
 * Parses the forum API's board list into Board objects, taking each entry's boardid and boardname.
 */
package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A board (or a favourite thread, shown as one): result {"data":[{"boardid":1,"boardname":".."}]}.
 */
public class Board extends Basedata {

	private static final long serialVersionUID = 1L;

	public int boardUrl;
	public String boardName;

	/** Null when the answer has no result. */
	public static List<Board> parse(String json) throws XiciException {
		JSONObject info = XiciResult.checkedInfo(json);
		JSONObject result = getResultJson(info);
		// An answer without result gives null, while a result without data gives an empty list.
		if (result == null) {
			return null;
		}
		List<Board> boards = new ArrayList<Board>();
		JSONArray data = result.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			// Entries that are not JSON objects are skipped. Missing fields become 0 and an empty
			// string.
			if (item == null) {
				continue;
			}
			Board board = new Board();
			board.boardUrl = item.optInt("boardid");
			board.boardName = item.optString("boardname");
			boards.add(board);
		}
		return boards;
	}
}
