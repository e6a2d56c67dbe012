/*
 * Shows a city feed list with a block of city activities, filling it first from the cached first
 * page and then from the network. loadfirst clears the paging cursor and starts two independent
 * requests, one for the feed page and one for the activities, while loadnext asks for the next
 * page with the cursor stored from the last response. After each feed load allList points at the
 * adapter's own data. Feed change events then arrive on the main thread, find the matching item by
 * id, and either delete it or copy its like and comment fields. The sort and cache name travel in
 * the arguments, so a recreated fragment keeps them.
 */
package net.minerex.newapp.ui.city;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CityActivity;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.CityCircleWithTopicAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class CityTopicFragment extends BaseRecycleFragment {
    /**
     * Stays empty until a sort is set, and onActivityCreated skips the cache read while it is
     * empty.
     */
    private String CACHE_NAME = "";
    /**
     * Paging cursor from the last feed response; an empty value means there is no further page.
     */
    private String next = "";
    private String sort = "";
    /**
     * Last parsed page, whether it came from the cache or the network.
     */
    private Feed.FeedResult result;
    /**
     * The adapter's full list after a feed load, kept so a recreated view can be refilled without
     * a request. It is null until the first successful load, and change events are ignored while
     * it is null.
     */
    private Feed.FeedResult allList;
    private CityActivity.CityActivitiesResult activitiesResults;
    /**
     * Sentinel the id search returns when no item matches; onPostExecute treats it as no match.
     */
    public static final int NO_DELETE_DATA = 10000;

    /**
     * The sort "time" gives the cache name "feed_list_time". The sort also goes into the
     * arguments, because a fragment the system recreates through the default constructor starts
     * with both fields empty and onActivityCreated reads the sort back.
     */
    public static CityTopicFragment newInstance() {
        CityTopicFragment fragment = new CityTopicFragment();
        fragment.sort = "time";
        fragment.CACHE_NAME = "feed_list_" + fragment.sort;
        Bundle args = new Bundle();
        args.putString("sort", fragment.sort);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void buildListAdapter() {
        mAdapter = new CityCircleWithTopicAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getString("sort") != null) {
            sort = args.getString("sort");
            CACHE_NAME = "feed_list_" + sort;
        }
        // The guard keeps a second register call from throwing when onActivityCreated runs again
        // on the same instance, which stays registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A kept instance already holds the loaded list and activities, so they go straight into
        // the new adapter. Otherwise the first page that getFeeds saved under CACHE_NAME is shown
        // until the network answers.
        if (allList != null) {
            ((CityCircleWithTopicAdapter) mAdapter).setDate(allList);
            if (activitiesResults != null) {
                ((CityCircleWithTopicAdapter) mAdapter).setTopicActivities(activitiesResults);
            }
        } else {
            try {
                if (!CACHE_NAME.equals("")) {
                    result = Feed.parse(getTemp(CACHE_NAME));
                    if (result != null) {
                        ((CityCircleWithTopicAdapter) mAdapter).setDate(result);
                    }
                }
            } catch (XiciException e) {
                e.printStackTrace();
            }
        }
        // Posting to the swipe layout delays the spinner and the first load until the view is laid
        // out, and the refresh runs in both branches.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                loadfirst();
            }
        });
    }

    /**
     * EventBus delivers posted Feed objects here on the main thread. The id search runs in the
     * background on a copy of the list: for ids [a, b, c] and a change to b it returns 1, and it
     * returns NO_DELETE_DATA when no id matches.
     */
    public void onEventMainThread(final Feed change_feed) {
        if (allList == null) {
            return;
        }
        final List<Feed> items = new ArrayList<Feed>(allList.list);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int pos;
                for (pos = 0; pos < items.size(); pos++) {
                    if (items.get(pos).id.equals(change_feed.id)) {
                        return pos;
                    }
                }
                return NO_DELETE_DATA;
            }

            @Override
            protected void onPostExecute(Integer position) {
                super.onPostExecute(position);
                // The list can change while the search runs, so the position is checked again
                // against the current size and id before it is used.
                if (NO_DELETE_DATA != position && position < allList.list.size()
                        && allList.list.get(position).id.equals(change_feed.id)) {
                    if (change_feed.delete) {
                        // The boxed position picks remove(Object), which removes nothing: allList is the
                        // adapter's own list, and removeItem below takes the row out once.
                        allList.list.remove(position);
                        ((CityCircleWithTopicAdapter) mAdapter).removeItem(position);
                    } else {
                        // Only these four fields are copied into the kept item, and the adapter is
                        // then told to update that row.
                        allList.list.get(position).likes_count = change_feed.likes_count;
                        allList.list.get(position).likeuser_list = change_feed.likeuser_list;
                        allList.list.get(position).you_liked = change_feed.you_liked;
                        allList.list.get(position).comments_count = change_feed.comments_count;
                        ((CityCircleWithTopicAdapter) mAdapter).changeItem(change_feed, position);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The cursor is cleared first so the feed request starts at the first page, and the activities
     * block is fetched alongside it.
     */
    @Override
    public void loadfirst() {
        next = "";
        getFeeds(true);
        getCitySquare();
    }

    @Override
    public void loadnext() {
        getFeeds(false);
    }

    private void getCitySquare() {
        // A failed or unparsable response leaves the current activities in place.
        ApiCityClient.get_city_square(getContext(), new XiciResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    activitiesResults = CityActivity.parse(arg0);
                    if (activitiesResults != null) {
                        ((CityCircleWithTopicAdapter) mAdapter).setTopicActivities(activitiesResults);
                    }
                } catch (XiciException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
            }
        });
    }

    private void getFeeds(final boolean isFirst) {
        // A first load sends an empty cursor; later loads send the cursor from the previous
        // response.
        ApiCityClient.get_city_feeds(getContext(), isFirst ? "" : next, sort,
                XiciApp.mLocalLongitude, XiciApp.mLocalLatitude, new XiciResponseHandler() {

                    @Override
                    public void onSuccess(String arg0) {
                        super.onSuccess(arg0);
                        try {
                            result = Feed.parse(arg0);
                            if (result != null) {
                                next = result.next;
                                // Only the first page is cached, so the cache holds the top of the
                                // list, and later pages are appended to the adapter.
                                if (isFirst) {
                                    saveTemp(arg0, CACHE_NAME);
                                    ((CityCircleWithTopicAdapter) mAdapter).setDate(result);
                                } else {
                                    ((CityCircleWithTopicAdapter) mAdapter).addDate(result);
                                }
                                // The last argument says whether another page exists, taken from a
                                // non-empty cursor.
                                onFinishRequest(isFirst, false, !next.equals(""));
                                // Re-read after every set or add, so allList and the adapter share
                                // one list for the event handler.
                                allList = ((CityCircleWithTopicAdapter) mAdapter).getDate();
                            } else {
                                // A null parse is reported with false in the second argument,
                                // unlike a parse exception.
                                onFinishRequest(isFirst, false, true);
                            }
                        } catch (XiciException e) {
                            onFinishRequest(isFirst, true, true);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        super.onFailure(i, headers, s, throwable);
                        // A 417 status triggers getcitytoken before the request is reported as
                        // failed.
                        if (i == 417) {
                            getcitytoken();
                        }
                        onFinishRequest(isFirst, true, true);
                    }
                });
    }

}
