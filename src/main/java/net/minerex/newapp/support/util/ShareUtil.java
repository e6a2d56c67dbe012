/*
 * Parses a share URL's parameters through StringUtil.URLRequest and fills a local ShareInfo from
 * the title and url entries, using the title again as the description.
 */
package net.minerex.newapp.support.util;

import android.content.Context;

import java.util.Map;

public class ShareUtil {

	public static void jsShare(Context context, String shareurl) {
		Map<String, String> map = StringUtil.URLRequest(shareurl);
		if (map != null) {
			if (map.size() > 0) {
				String title = map.get("title");
				String url = map.get("url");
				ShareInfo shareInfo = new ShareInfo();
				// Missing or empty parameters become empty strings, so the setters never receive
				// null.
				shareInfo.setTitle(StringUtil.isEmpty(title) ? "" : title);
				shareInfo.setLink(StringUtil.isEmpty(url) ? "" : url);
				shareInfo.setDesc(StringUtil.isEmpty(title) ? "" : title);
			}
		}
	}
}
