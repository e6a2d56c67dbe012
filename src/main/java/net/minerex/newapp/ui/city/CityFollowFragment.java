/*
 * Shows the feeds of followed users in a pull-to-refresh recycler view, loaded page by page with a
 * server cursor. It also keeps rows in step with edited or deleted feeds posted on EventBus. The
 * sort is fixed, there is no disk cache, and there is no reordering. On activity creation it shows
 * any list it already holds and starts a first-page load. Each successful page replaces or extends
 * the adapter data, and allList is then read back from the adapter for the event handler to
 * search.
 */
package net.minerex.newapp.ui.city;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.support.interface_class.TopBarGestureListener;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.CityCircleRecyclerViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

/**
 * 关注的人的Feed展示页
 */
public class CityFollowFragment extends BaseRecycleFragment {
    /**
     * Cursor for the next page. loadfirst empties it, and it is empty after a load when no more
     * pages exist.
     */
    private String next = "";
    /**
     * Passed only to the adapter; the follow request does not send a sort.
     */
    private String sort = "follow";
    /**
     * Sentinel index meaning the changed feed is not in the list.
     */
    public static final int NO_DELETE_DATA = 10000;

    private Feed.FeedResult result;
    /**
     * Adapter data read back after each successful page; null until one arrives.
     */
    private Feed.FeedResult allList;

    /**
     * Created in onActivityCreated and read by the toolbar touch listener when a touch arrives.
     */
    GestureDetector gd;
    /**
     * No arguments are needed because the sort is fixed.
     */
    public static CityFollowFragment newInstance() {
        CityFollowFragment fragment = new CityFollowFragment();
        return (fragment);
    }

    @Override
    protected void buildListAdapter() {
        mAdapter = new CityCircleRecyclerViewAdapter(getActivity(), sort);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Toolbar setup errors are printed and skipped so loading still starts.
        try{
            getActivity().findViewById(R.id.screen_default_toolbar).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gd.onTouchEvent(event);
                }
            });
            gd = new GestureDetector(getActivity(),new TopBarGestureListener(getListView()));
        }catch (Exception e){
            e.printStackTrace();
        }
        // The check stops a second onActivityCreated on the same instance from registering twice,
        // which EventBus refuses.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Held data is shown at once. Without it the list stays empty until the first page
        // arrives, since nothing is cached.
        if (allList!=null){
            ((CityCircleRecyclerViewAdapter)mAdapter).setDate(allList);
        }
        // Deferred to the swipe layout's queue so the spinner and load start after
        // onActivityCreated returns.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                loadfirst();
            }
        });
    }

    /**
     * 同步被修改或删除的Feed到列表
     */
    public void onEventMainThread(final Feed change_feed) {
        // Searches by id in the background and applies the change on the main thread. With no list
        // or no match, NO_DELETE_DATA leaves everything as it is.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                if (allList == null) {
                    return NO_DELETE_DATA;
                }
                for (int i = 0; i < allList.list.size(); i++) {
                    if (allList.list.get(i).id.equals(change_feed.id)) {
                        return i;
                    }
                }
                return NO_DELETE_DATA;
            }

            @Override
            protected void onPostExecute(Integer position) {
                super.onPostExecute(position);
                if (NO_DELETE_DATA != position) {
                    if (change_feed.delete) {
                        // The boxed position picks remove(Object), which removes nothing: allList is the
                        // adapter's own list, and removeItem below takes the row out once.
                        allList.list.remove(position);
                        ((CityCircleRecyclerViewAdapter)mAdapter).removeItem(position);
                    } else{
                        // For an edit, only like and comment fields are copied onto the held entry
                        // before the row is redrawn with the changed feed.
                        allList.list.get(position).likes_count = change_feed.likes_count;
                        allList.list.get(position).likeuser_list = change_feed.likeuser_list;
                        allList.list.get(position).you_liked = change_feed.you_liked;
                        allList.list.get(position).comments_count = change_feed.comments_count;
                        ((CityCircleRecyclerViewAdapter)mAdapter).changeItem(change_feed, position);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadfirst() {
        // Resetting the cursor makes a refresh start at page one.
        next = "";
        getMyFollowFeeds(true);
    }

    @Override
    public void loadnext() {
        getMyFollowFeeds(false);
    }

    /**
     * 我的关注Feed
     *
     * @param isFirst 是否加载第一页
     */
    private void getMyFollowFeeds(final boolean isFirst) {
        // Only the cursor is sent: empty for the first page, next otherwise.
        ApiCityClient.get_my_follow_feeds(getContext(), isFirst ? "" : next, new XiciResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);

                try {
                    result = Feed.parse(arg0);
                    if (result != null) {
                        // Saved before branching so loadnext continues from this page.
                        next = result.next;
                        if (isFirst) {
                            // Analytics event logged for first-page loads only.
                            MobclickAgent.onEvent(getActivity(), "v3_onecity_friends");
                            ((CityCircleRecyclerViewAdapter) mAdapter).setDate(result);
                            allList = ((CityCircleRecyclerViewAdapter) mAdapter).getDate();
                        } else {
                            ((CityCircleRecyclerViewAdapter) mAdapter).addDate(result);
                            allList = ((CityCircleRecyclerViewAdapter) mAdapter).getDate();
                        }
                        // More pages stay allowed only while the server returns a non-empty
                        // cursor.
                        onFinishRequest(isFirst, false, !next.equals(""));
                    } else {
                        // A null result ends loading without an error and keeps paging enabled.
                        onFinishRequest(isFirst, false, true);
                    }
                } catch (XiciException e) {
                    // Parse errors reach the base class as failures.
                    onFinishRequest(isFirst, true, true);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                onFailureRequest(i, headers, s, throwable);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure so the adapter can show its empty state.
                super.onFinish();
                ((CityCircleRecyclerViewAdapter) mAdapter).showEmpty();
            }
        });
    }

}
