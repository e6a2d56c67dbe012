/*
 * Shows another user's feed posts, chosen by the user id passed to newInstance, in a cursor-paged
 * pull-to-refresh list. The first page goes out with an empty cursor and replaces the adapter
 * data, while later pages send the stored next and append. Each success tells the base class
 * whether a further page exists. A null or unparsable response is reported as a failed request.
 */
package net.minerex.newapp.ui.mine.fragment;

import android.os.Bundle;

import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.CityCircleRecyclerViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

/**
 * 其他用户
 */
public class OtherFeedsListFragment extends BaseRecycleFragment {
    private String next = "";
    /**
     * Server id of the user whose feeds are listed; it is sent with every page request.
     */
    private String userId;
    private Feed.FeedResult allList;
    private Feed.FeedResult result;

    public static OtherFeedsListFragment newInstance(String userId) {
        OtherFeedsListFragment fragment = new OtherFeedsListFragment();
        fragment.userId = userId;
        return fragment;
    }

    @Override
    protected void buildListAdapter() {
        mAdapter = new CityCircleRecyclerViewAdapter(getActivity(),"");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the spinner waits for layout; the first load starts straight away.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);

            }
        });

        loadfirst();
    }

    @Override
    protected void loadfirst() {
        getFeeds(true);
    }

    @Override
    protected void loadnext() {
        getFeeds(false);
    }


    private void getFeeds(final boolean isFirst) {
        ApiCityClient.get_other_feeds(getContext(), userId, isFirst ? "":next  ,new XiciResponseHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    result = Feed.parse(response);
                    if(result !=null){
                        // next is kept between calls so loadnext continues from where this page
                        // ended.
                        next = result.next;
                        if(isFirst){
                            ((CityCircleRecyclerViewAdapter) mAdapter).setDate(result);
                        }else{
                            ((CityCircleRecyclerViewAdapter)mAdapter).addDate(result);
                        }
                        // The last argument is true only when a non-empty cursor came back.
                        onFinishRequest(isFirst,false,!(next.equals("")));
                        // Keeps the adapter's merged data after each page.
                        allList = ((CityCircleRecyclerViewAdapter) mAdapter).getDate();
                    }else{
                        onFinishRequest(isFirst,true,true);
                    }
                } catch (XiciException e) {
                    onFinishRequest(isFirst,true,true);

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
            @Override
            public void onFinish() {
                // Runs after both success and failure so the adapter can show its empty state.
                super.onFinish();
                ((CityCircleRecyclerViewAdapter)mAdapter).showEmpty();
            }
        });
    }
}
