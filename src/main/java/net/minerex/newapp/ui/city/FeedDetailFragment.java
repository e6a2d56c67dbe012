/*
 * Shows one feed with its paged comments, and applies likes, new comments and comment deletions on
 * screen before the matching request is sent. Loading starts in onActivityCreated, which calls
 * loadfirst. getFeedDetail fetches the feed, resets the comment cursor and requests the first
 * comment page through getFeedComments; loadnext calls getFeedComments for later pages. The field
 * next carries the paging cursor between requests. result is the feed object that the adapter, the
 * like methods and the comment methods all change in place.
 */
package net.minerex.newapp.ui.city;

import android.os.Bundle;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.FeedCommentItem;
import net.minerex.newapp.data.pojo.FeedComments;
import net.minerex.newapp.data.pojo.FeedDetail;
import net.minerex.newapp.data.pojo.LikeUser;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.FeedDetailAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

/**
 * 动态详情界面的fragment
 *
 */

public class FeedDetailFragment extends BaseRecycleFragment {

    /**
     * Cursor sent with each comment request; it is cleared again after every successful feed load,
     * so the first page follows a reload.
     */
    private String next = "";
    private String feedId;
    private FeedDetail result;
    private Handler handler;
    private List<FeedCommentItem> replyList;
    /**
     * Comments added through addCommentItem since the last page load; it is created in
     * onActivityCreated, which must run before loadnext or addCommentItem.
     */
    private List<FeedCommentItem> addLocalComment;
    /**
     * The id selects the feed for every request. The handler is passed on to the adapter and
     * receives message 6 when a loaded feed has no comments.
     */
    public static FeedDetailFragment newInstance(String bid, Handler handler) {
        FeedDetailFragment fragment = new FeedDetailFragment();
        fragment.feedId = bid;
        fragment.handler = handler;
        return fragment;
    }

    @Override
    protected void buildListAdapter() {
        // The adapter is built from whatever result and replyList hold at this moment; data loaded
        // later reaches it through setFeedDetail, setFeedComments and addFeedComments.
        mAdapter = new FeedDetailAdapter(getActivity(), result, replyList, handler);

    }

    @Override
    protected void loadfirst() {
        getFeedDetail(true);
    }

    @Override
    protected void loadnext() {
        // Locally added comments are removed from the adapter's list before the next page is
        // fetched, so the list holds only comments from the server when that page is appended. The
        // tracking list then starts over.
        if (addLocalComment.size() > 0){
            ((FeedDetailAdapter)mAdapter).getAllFeedComments().removeAll(addLocalComment);
            addLocalComment = new ArrayList<>();
        }
        getFeedComments(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addLocalComment = new ArrayList<>();
        // Posting to the swipe layout queues both the refresh indicator and the first load to run
        // on its message queue, rather than inside onActivityCreated itself.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                loadfirst();
            }
        });
    }

    private void getFeedDetail(final boolean isFirst){
        // With a null or empty id nothing can be loaded: a toast is shown, the hosting activity is
        // finished and no request is sent.
        if (feedId == null || feedId.equals("")){
            UIUtil.showToast(getContext(), "动态ID有误");
            getActivity().finish();
            return;
        }
        ApiCityClient.get_city_feeds_detial(getContext(), feedId, new XiciResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Status 410 closes the screen with a toast. Status 417 calls getcitytoken first;
                // 417 and every other status then end the load with the flags true and false.
                if (statusCode == 410) {
                    UIUtil.showToast(getActivity(), "动态被外星人叼走了");
                    getActivity().finish();
                } else if(statusCode == 417) {
                    getcitytoken();
                    onFinishRequest(isFirst, true, false);
                } else {
                    onFinishRequest(isFirst, true, false);
                }
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The cursor is cleared and the first comment page is requested before the feed is
                // parsed, so comments load even when parsing fails.
                next = "";
                getFeedComments(true);
                try {
                    result = FeedDetail.parse(content);
                    // Only a parsed feed replaces what the adapter shows. When its comments_count
                    // is 0, message 6 goes to the handler before the adapter receives the new
                    // feed.
                    if (result != null) {
                        if (result.comments_count == 0){
                            handler.sendEmptyMessage(6);
                        }
                        ((FeedDetailAdapter)mAdapter).setFeedDetail(result);
                    }
                } catch (XiciException e) {
                    e.printStackTrace();
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }

    public void deleteFeedComment(String replyId){
        // The count is lowered and position 0 is redrawn before the id is checked. An empty or
        // null replyId therefore still changes the shown count, but sends no request.
        getFeedBean().comments_count--;
        mAdapter.notifyItemChanged(0);
        if (replyId == null || replyId.equals("")){
            return;
        }
        ApiCityClient.delete_city_feeds_comments(getContext(), replyId, new XiciResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }

    public void addCommentItem(FeedCommentItem item) throws NullPointerException{
        // The item goes into both the adapter's list and addLocalComment, so loadnext can take it
        // out again before the next page is appended.
        getFeedBean().comments_count ++;
        addLocalComment.add(item);
        ((FeedDetailAdapter)mAdapter).getAllFeedComments().add(item);
        mAdapter.notifyDataSetChanged();
        // While the list smooth-scrolls to the new last item, paging is switched off if it was on
        // and switched back on 3000 ms later. If paging was already off, it stays off.
        if (isHasMore()){
            setHasMore(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setHasMore(true);
                }
            }, 3000);
        }
        mListView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
    }

    public void pointZanFeed(){
        // A logged-out user is sent to login and nothing changes; otherwise you_liked decides
        // between adding and removing the user's like.
        if (!XiciApp.islogined()){
            startLoginActivity(0, "");
            return;
        } else {
            // The like is shown at once: likes_count goes up, you_liked becomes 1, and a LikeUser
            // built from the current account is appended before the request is sent.
            if(getFeedBean().you_liked == 0) {
                MobclickAgent.onEvent(getActivity(), "v3_onecity_content_add_like");
                getFeedBean().likes_count ++;
                getFeedBean().you_liked = 1;
                LikeUser user = new LikeUser();
                user.screen_name = XiciApp.getAccount().username;
                user.user_id = String.valueOf(XiciApp.getAccount().getUserid());
                user.avatar = FrescoImgUtils.getavatarurl(XiciApp.getAccount().getUserid());
                // A feed without likes comes with no list.
                if (getFeedBean().likeuser_list == null) {
                    getFeedBean().likeuser_list = new ArrayList<LikeUser>();
                }
                getFeedBean().likeuser_list.add(user);
                mAdapter.notifyItemChanged(0);
                ApiCityClient.add_city_feeds_like(getActivity(), feedId, new XiciResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        onFailureRequest(statusCode, headers, responseString, throwable);
                    }
                });
            }else {
                // Removal looks for the first entry whose user_id, parsed as a long, equals the
                // current user id. If the loop ends with i equal to the list size, nothing matched
                // and the list stays as it is. Example: with ids 12 and 34 and current user 34, i
                // stops at 1 and that entry is removed.
                getFeedBean().you_liked = 0;
                getFeedBean().likes_count--;
                List<LikeUser> likeUsers = getFeedBean().likeuser_list;
                int i;
                for (i=0; i < likeUsers.size(); i++) {
                    if(Long.parseLong(likeUsers.get(i).user_id) == XiciApp.getAccount().getUserid()) {
                        break;
                    }
                }
                if (i<likeUsers.size()) {
                    getFeedBean().likeuser_list.remove(i);
                }
                mAdapter.notifyItemChanged(0);
                ApiCityClient.delete_city_feeds_like(getActivity(), feedId, new XiciResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        onFailureRequest(statusCode, headers, responseString, throwable);
                    }
                });
            }
        }
    }

    public void showLoading(){
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
            }
        });
    }
    private void getFeedComments(final boolean isFirst) {
        ApiCityClient.get_city_feeds_comments(getContext(), feedId, next, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    FeedComments.FeedCommentResult result = FeedComments.parse(content);
                    // next must not be null, and an empty next means no further pages.
                    replyList = result.comment_list;
                    next = result.next;
                    if (result.comment_list != null) {
                        // The first page replaces the adapter's comments and later pages are
                        // appended to them. A null comment_list leaves the adapter unchanged, but
                        // next is still updated.
                        if (isFirst){
                            ((FeedDetailAdapter)mAdapter).setFeedComments(replyList);
                        } else {
                            ((FeedDetailAdapter)mAdapter).addFeedComments(replyList);
                        }
                    }
                    // More pages exist only when next is non-empty: a next of "" passes false, and
                    // any other value passes true.
                    onFinishRequest(isFirst, false, !next.equals(""));
                } catch (XiciException e) {
                    e.printStackTrace();
                    // On a parse error next keeps its previous value and the load ends with the
                    // flags true and false, as a failed feed request does.
                    onFinishRequest(isFirst, true, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Returns the shared feed object, which is null until a feed has been parsed; the like and
     * comment methods change it in place through this getter.
     */
    public FeedDetail getFeedBean(){
        return result;
    }
}
