/*
 * Shows a sorted city feed list in a pull-to-refresh recycler view, loaded page by page, and keeps
 * its rows in step with edited or deleted feeds posted on EventBus. On activity creation it shows
 * any list it already holds or else a cached first page, then starts a fresh first-page load.
 * getFeeds fetches pages with the device coordinates and the saved cursor. It replaces the adapter
 * data for the first page and appends later pages. allList is read back from the adapter after
 * each successful page and is what the event handler searches. A feed passed to setOwnFeedToFirst
 * is placed on top at the next first-page load.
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
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.support.interface_class.TopBarGestureListener;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.CityCircleRecyclerViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

/**
 * 城市圈Feed列表，按sort展示数据
 */
public class CityCircleListFragment extends BaseRecycleFragment {
    /**
     * Paging cursor from the last response. loadfirst resets it to empty, and it is sent only for
     * later pages. When it is empty after a load, no more pages exist.
     */
    private String next = "";
    /**
     * Sort key sent with each request and given to the adapter; "popularity" also logs an
     * analytics event on first-page loads.
     */
    private String sort = "";
    /**
     * Sentinel index meaning the changed feed was not found; any real position differs from it.
     */
    public static final int NO_DELETE_DATA = 10000;
    /**
     * Name under which the raw first-page response is saved and read back; when it is empty,
     * onActivityCreated skips reading the cache.
     */
    private String CACHE_NAME="";
    /**
     * Set by setOwnFeedToFirst and cleared by startMovetoFirst once the next first page is shown.
     */
    private boolean needMoveToFirst = false;
    private Feed feed;
    /**
     * Last parsed page, from the cache or the network; startMovetoFirst edits it in place.
     */
    private Feed.FeedResult result;
    /**
     * Adapter data read back after each successful page. It is null until one arrives, and later
     * it is reused instead of the cache when the view is created again.
     */
    private Feed.FeedResult allList;

    /**
     * Created in onActivityCreated; the toolbar touch listener reads this field when a touch
     * arrives.
     */
    GestureDetector gd;

    /**
     * Caching is on, so the cache name is "feed_list_" plus the sort, e.g. "feed_list_popularity".
     */
    public static CityCircleListFragment newInstance(String sort) {
        CityCircleListFragment fragment = new CityCircleListFragment();
        fragment.sort = sort;
        fragment.CACHE_NAME="feed_list_"+sort;
        return (fragment);
    }
    /**
     * Same as the one-argument factory, except that needCache false leaves the cache name empty so
     * no cached page is read.
     */
    public static CityCircleListFragment newInstance(String sort,boolean needCache) {
        CityCircleListFragment fragment = new CityCircleListFragment();
        fragment.sort = sort;
        if (needCache){
            fragment.CACHE_NAME="feed_list_"+sort;
        }else {
            fragment.CACHE_NAME="";
        }
        return (fragment);
    }



    @Override
    protected void buildListAdapter() {
        // The adapter gets the same sort key as the requests.
        mAdapter = new CityCircleRecyclerViewAdapter(getActivity(),sort);

    }

    /**
     * Wires toolbar gestures, registers for feed events, shows any data at hand, then starts a
     * refresh.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A failure while finding the toolbar or building the detector is printed and skipped, so
        // the list still loads.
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
        // Undone in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        // Data held from an earlier load wins over the disk cache, which is read only when no page
        // has been held yet.
        if (allList!=null){
            ((CityCircleRecyclerViewAdapter)mAdapter).setDate(allList);
        }else{
            try {
                if (!CACHE_NAME.equals("")){
                    // A cache that fails to parse is printed, and the list stays empty until the
                    // network answers.
                    result = Feed.parse(getTemp(CACHE_NAME));
                    if (result!=null){
                        ((CityCircleRecyclerViewAdapter)mAdapter).setDate(result);
                    }
                }
            } catch (XiciException e) {
                e.printStackTrace();
            }
        }

        // Posted to the swipe layout so the spinner and the first load start from its queue rather
        // than inside onActivityCreated.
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
        // Finds the changed feed's index by id in the background, then applies the change on the
        // main thread. Example: with ids [a, b, c] and a change to b, position is 1.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                if (allList == null) {
                    // No page has loaded yet, so there is nothing to update.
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
                // Only the first entry with a matching id is handled.
                if (NO_DELETE_DATA != position) {
                    // A deleted feed's row is taken out. Otherwise only like and comment data are
                    // copied onto the held entry and the row is redrawn.
                    if (change_feed.delete) {
                        allList.list.remove(position);
                        ((CityCircleRecyclerViewAdapter)mAdapter).removeItem(position);
                    } else{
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
        // Pairs with the registration in onActivityCreated so events stop once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadfirst() {
        // Clearing the cursor first makes a refresh always start at page one.
        next = "";
        getFeeds(true);
    }

    @Override
    public void loadnext() {
        getFeeds(false);
    }

    /**
     * 获取城市圈Feed
     *
     * @param isFirst 是否加载第一页
     */
    private void getFeeds(final boolean isFirst) {
        // First-page requests send an empty cursor and later ones send next; longitude and
        // latitude come from XiciApp.
        ApiCityClient.get_city_feeds(getContext(), isFirst ? "" : next, sort,XiciApp.mLocalLongitude, XiciApp.mLocalLatitude, new XiciResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);

                try {
                    result = Feed.parse(arg0);
                    if (result!=null){
                        // Saved before branching so that loadnext continues from this page.
                        next = result.next;
                        if (isFirst){
                            if (sort.equals("popularity")){
                                MobclickAgent.onEvent(getActivity(), "v3_onecity_hot");
                            }
                            // Only first-page responses are cached, as the raw string, so a later
                            // start can show them before the network answers.
                            saveTemp(arg0,CACHE_NAME);
                            // With an own feed pending, startMovetoFirst shows the page in place
                            // of the plain setDate.
                            if (needMoveToFirst){
                                startMovetoFirst();
                            }else{
                                ((CityCircleRecyclerViewAdapter)mAdapter).setDate(result);
                            }

                        }else{

                            ((CityCircleRecyclerViewAdapter)mAdapter).addDate(result);
                        }
                        // The third argument tells the base class whether more pages exist: true
                        // only while next is non-empty.
                        onFinishRequest(isFirst, false, !next.equals(""));
                        // Refreshed after every successful page, so the event handler searches all
                        // loaded rows.
                        allList = ((CityCircleRecyclerViewAdapter)mAdapter).getDate();
                    }else{
                        // A null parse result ends loading without an error and leaves paging
                        // allowed.
                        onFinishRequest(isFirst, false, true);
                    }
                } catch (XiciException e) {
                    // A parse failure is reported to the base class as an error.
                    onFinishRequest(isFirst, true, true);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                // Network failures go to the base class handler.
                onFailureRequest(i, headers, s, throwable);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure so the adapter can decide whether to show its
                // empty view.
                super.onFinish();
                ((CityCircleRecyclerViewAdapter)mAdapter).showEmpty();
            }
        });
    }

    /**
     * 设置自己的feed，下次加载第一页时移到首位。
     *
     * @param feed 自己的Feed实体
     */
    public void setOwnFeedToFirst(Feed feed) {
        // The feed is not moved now, only at the next first-page load.
        this.needMoveToFirst = true;
        this.feed=feed;
    }

    private void startMovetoFirst(){
        // If the own feed is already first, the list is kept as received. Otherwise matching
        // entries are removed and the feed is inserted at index 0. For example, ids [a, b, own]
        // become [own, a, b], and an empty page becomes [own].
        if (result != null && result.list != null && (result.list.isEmpty() || !result.list.get(0).id.equals(feed.id))) {
            for (int i = 0; i < result.list.size(); i++) {
                if (result.list.get(i).id.equals(feed.id)) {
                    result.list.remove(i);
                }
            }
            result.list.add(0, feed);
        }

        ((CityCircleRecyclerViewAdapter)mAdapter).setDate(result);
        // Cleared so later refreshes show pages as received.
        needMoveToFirst = false;
    }

}
