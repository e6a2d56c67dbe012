/*
 * Turns one page of a thread's JSON answer into a FloorListResult. The page values (bid, bname,
 * title, pages) go on the result, and each object in "data" becomes a Floor, added to list in
 * server order. An error answer throws XiciException from checkedInfo before anything is read.
 */
package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A floor (post) of a thread: its number, type, author, time, text split into pieces, and its images.
 */
public class Floor extends Basedata {

	private static final long serialVersionUID = 1L;

	public int index;
	public int type;
	public String text;
	public String username;
	public long userid;
	public String createtime;
	/**
	 * parseList adds the whole text as the only piece, so a listed floor holds exactly one entry
	 * here.
	 */
	public List<String> textList = new ArrayList<String>();
	/**
	 * parseList fills neither thumbnail nor thumbnail_size, so both stay empty for floors read
	 * from a page.
	 */
	public List<String> thumbnail = new ArrayList<String>();
	public List<ThumbnailSize> thumbnail_size = new ArrayList<ThumbnailSize>();

	/**
	 * A page of a thread's floors: result {"bid":1,"bname":"..","title":"..","pages":n,"data":[{"index":1,
	 * "type":0,"text":"..","username":"..","userid":1,"createtime":"yyyy-MM-dd HH:mm:ss"}]}.
	 */
	public static FloorListResult parseList(String json) throws XiciException {
		JSONObject result = XiciResult.result(XiciResult.checkedInfo(json));
		FloorListResult r = new FloorListResult();
		r.bid = result.optInt("bid");
		r.bname = result.optString("bname");
		r.title = result.optString("title");
		// A missing pages reads as 0, which is optInt's default.
		r.pages = result.optInt("pages");
		JSONArray data = result.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			// Entries that aren't objects are skipped, so list can be shorter than data: 20
			// entries with one null give 19 floors.
			if (item == null) {
				continue;
			}
			Floor floor = new Floor();
			floor.index = item.optInt("index");
			floor.type = item.optInt("type");
			floor.text = item.optString("text");
			floor.textList.add(floor.text);
			floor.username = item.optString("username");
			floor.userid = item.optLong("userid");
			floor.createtime = item.optString("createtime");
			r.list.add(floor);
		}
		return r;
	}

	public static class FloorListResult {
		public int bid;
		public String bname;
		public String title;
		public int pages;
		public List<Floor> list = new ArrayList<Floor>();
	}
}
