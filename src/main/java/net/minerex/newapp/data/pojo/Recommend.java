/*
 * Reads the recommended-boards answer into a RecommendResult. Each object in "data" becomes a
 * Recommend, and its "boards" array becomes RecommendBoard entries; both keep server order. An
 * error answer throws from checkedInfo, and an answer with no result gives null rather than an
 * empty list.
 */
package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of recommended boards:
 * result {"data":[{"name":"..","boards":[{"board_id":"1","board_name":"..","board_url":".."}]}]}.
 */
public class Recommend extends Basedata {

	private static final long serialVersionUID = 1L;

	public String name;
	public List<RecommendBoard> recommendBoardList = new ArrayList<RecommendBoard>();

	/** Null when the answer has no result. */
	public static RecommendResult parse(String json) throws XiciException {
		JSONObject result = getResultJson(XiciResult.checkedInfo(json));
		// Callers must tell null apart from a result without "data", which yields an empty list.
		if (result == null) {
			return null;
		}
		RecommendResult r = new RecommendResult();
		JSONArray data = result.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item == null) {
				continue;
			}
			Recommend recommend = new Recommend();
			recommend.name = item.optString("name");
			// A category whose boards array is missing is still added, with an empty board list.
			JSONArray boards = item.optJSONArray("boards");
			for (int j = 0; boards != null && j < boards.length(); j++) {
				JSONObject b = boards.optJSONObject(j);
				// A non-object board entry is dropped without affecting the rest of its category.
				if (b == null) {
					continue;
				}
				RecommendBoard board = new RecommendBoard();
				// board_id is read as a string, to match the quoted ids in the answer.
				board.board_id = b.optString("board_id");
				board.board_name = b.optString("board_name");
				board.board_url = b.optString("board_url");
				recommend.recommendBoardList.add(board);
			}
			r.list.add(recommend);
		}
		return r;
	}

	public static class RecommendResult {
		public List<Recommend> list = new ArrayList<Recommend>();
	}
}
