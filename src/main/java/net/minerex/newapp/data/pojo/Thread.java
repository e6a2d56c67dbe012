/*
 * Parses a user's thread list into a MineThreadsResult: the total count, and one Thread for each
 * object in "data". Inside this package the name Thread means this class, not java.lang.Thread.
 */
package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A forum thread. A user's threads: result {"count":n,"data":[{"tid":1,"title":"..","createtime":".."}]}.
 */
public class Thread extends Basedata {

	private static final long serialVersionUID = 1L;

	public long tid;
	public String title;
	public String createtime;

	/** Null when the answer has no result. */
	public static MineThreadsResult mineThreadsparse(String json) throws XiciException {
		// An error answer has already thrown from checkedInfo, so null here means only that the
		// answer had no result.
		JSONObject result = getResultJson(XiciResult.checkedInfo(json));
		if (result == null) {
			return null;
		}
		MineThreadsResult r = new MineThreadsResult();
		// count is taken from the server as given, so it can differ from threads.size(), which
		// skips non-object entries.
		r.count = result.optInt("count");
		JSONArray data = result.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item == null) {
				continue;
			}
			Thread thread = new Thread();
			// A missing tid reads as 0.
			thread.tid = item.optLong("tid");
			thread.title = item.optString("title");
			thread.createtime = item.optString("createtime");
			r.threads.add(thread);
		}
		return r;
	}

	public static class MineThreadsResult {
		public int count;
		public List<Thread> threads = new ArrayList<Thread>();
	}
}
