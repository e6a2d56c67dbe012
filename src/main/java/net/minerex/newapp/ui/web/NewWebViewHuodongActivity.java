package net.minerex.newapp.ui.web;

import android.content.Context;
import android.text.TextUtils;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CmsPost;

/**
 * Event page: the in-app browser opened for event posts (open_type 3), titled "活动详情" when the
 * caller gives no title.
 */
public class NewWebViewHuodongActivity extends NewWebViewActivity {

    public static void start(Context context, String url, String title) {
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.web_huodong_title);
        }
        launch(context, intent(context, NewWebViewHuodongActivity.class, url, title));
    }

    public static void start(Context context, CmsPost post) {
        start(context, post.url, post.title);
    }
}
