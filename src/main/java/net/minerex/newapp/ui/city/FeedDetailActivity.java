package net.minerex.newapp.ui.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CmsPost;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.data.pojo.FeedComments;
import net.minerex.newapp.data.pojo.FeedDetail;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.UMeng5Util;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

import org.apache.http.Header;

/**
 * 动态详情: hosts FeedDetailFragment, answers its handler messages, and has the comment box at the
 * bottom. When the screen closes after a like or a comment change, the feed is posted on EventBus
 * so the feed lists update their row; deleting the feed posts it with delete set.
 */
public class FeedDetailActivity extends BaseActionBarActivity implements View.OnClickListener {

    private static final int MENU_DELETE = 1;
    private static final int MENU_SHARE = 2;

    private String feedId;
    private FeedDetailFragment fragment;
    private EditText commentEdit;
    /** City user id the comment answers; "" answers the feed itself. */
    private String toUserId = "";
    private boolean changed = false;
    private boolean sending = false;
    private boolean observing = false;

    public static void start(Context context, String feedId) {
        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtra("feedId", feedId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, Feed feed) {
        start(context, feed.id);
    }

    public static void start(Context context, CmsPost post) {
        start(context, post.id);
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle data = msg.peekData();
                    if (data != null && data.getString("userId") != null) {
                        replyTo(data.getString("userId"), "回复 " + data.getString("userName") + ":");
                    } else {
                        replyTo("", getString(R.string.feed_comment_hint));
                    }
                    break;
                case 2:
                    changed = true;
                    fragment.deleteFeedComment(msg.getData().getString("commentId"));
                    break;
                case 3:
                    if (fragment.getFeedBean() != null) {
                        if (XiciApp.islogined()) {
                            changed = true;
                        }
                        fragment.pointZanFeed();
                    }
                    break;
                case 5:
                    toUserId = "";
                    commentEdit.setHint(R.string.feed_comment_hint);
                    hideKeyboard();
                    break;
                case 6:
                    commentEdit.setHint("还没有评论，快来抢沙发吧~");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedId = getIntent().getStringExtra("feedId");
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        findViewById(R.id.comment_send).setOnClickListener(this);
        // The fragment keeps the id and the handler in fields only, so a restored copy would have
        // neither: a new one always replaces it.
        fragment = FeedDetailFragment.newInstance(feedId, handler);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list exists from here on. Once the detail arrives, the delete action is shown for
        // the user's own feed.
        if (!observing && fragment.mListView != null && fragment.mListView.getAdapter() != null) {
            observing = true;
            fragment.mListView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    supportInvalidateOptionsMenu();
                }
            });
        }
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_feed_detail;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.feed_detail_title;
    }

    private void replyTo(String userId, String hint) {
        if (!XiciApp.islogined()) {
            startLoginActivity(0, "");
            return;
        }
        toUserId = userId;
        commentEdit.setHint(hint);
        commentEdit.requestFocus();
        showSoftInput();
    }

    @Override
    public void onClick(View v) {
        if (!XiciApp.islogined()) {
            startLoginActivity(0, "");
            return;
        }
        final String text = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            UIUtil.showToast(this, R.string.contentempty);
            return;
        }
        if (text.length() > 700) {
            UIUtil.showToast(this, "字数太多啦~");
            return;
        }
        if (sending || fragment.getFeedBean() == null) {
            return;
        }
        sending = true;
        ApiCityClient.add_city_feeds_comments(this, feedId, text, toUserId, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    fragment.addCommentItem(FeedComments.parse_add(content));
                    changed = true;
                    commentEdit.setText("");
                    toUserId = "";
                    commentEdit.setHint(R.string.feed_comment_hint);
                    hideKeyboard();
                } catch (XiciException e) {
                    UIUtil.showToast(FeedDetailActivity.this, e.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                super.onFailure(statusCode, headers, body, error);
                onFailureRequest(statusCode, headers, body, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                sending = false;
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        FeedDetail detail = fragment == null ? null : fragment.getFeedBean();
        if (detail != null && detail.you_created == 1 && XiciApp.islogined()) {
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "删除");
        }
        if (detail != null) {
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "分享");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FeedDetail detail = fragment.getFeedBean();
        if (item.getItemId() == MENU_SHARE) {
            String image = detail.imagelist == null || detail.imagelist.isEmpty() ? "" : detail.imagelist.get(0).url;
            UMeng5Util.setFeedShare(this, getString(R.string.feed_detail_title), detail.text, detail.share_url, image);
            return true;
        }
        if (item.getItemId() != MENU_DELETE) {
            return super.onOptionsItemSelected(item);
        }
        ApiCityClient.delete_city_feed(this, feedId, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Feed gone = new Feed();
                gone.id = feedId;
                gone.delete = true;
                EventBus.getDefault().post(gone);
                changed = false;
                UIUtil.showToast(FeedDetailActivity.this, "已删除");
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                super.onFailure(statusCode, headers, body, error);
                onFailureRequest(statusCode, headers, body, error);
            }
        });
        return true;
    }

    /** Posts the fields the feed lists copy (likes and comments) once the user changed any. */
    @Override
    public void finish() {
        FeedDetail detail = fragment == null ? null : fragment.getFeedBean();
        if (changed && detail != null) {
            changed = false;
            Feed feed = new Feed();
            feed.id = detail.id;
            feed.likes_count = detail.likes_count;
            feed.likeuser_list = detail.likeuser_list;
            feed.you_liked = detail.you_liked;
            feed.comments_count = detail.comments_count;
            EventBus.getDefault().post(feed);
        }
        super.finish();
    }
}
