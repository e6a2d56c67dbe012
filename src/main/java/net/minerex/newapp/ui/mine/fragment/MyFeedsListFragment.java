/*
 * Shows the signed-in user's own feed posts in a pull-to-refresh list, paged by a cursor string
 * from the server. getFeeds sends an empty cursor for the first page and the stored next for later
 * pages. It then replaces or appends the adapter data and tells the base class whether more pages
 * exist. After every request, success or failure, it sends the Handler given to newInstance
 * message 1 when the last parsed result is missing or has no items, and 0 otherwise.
 */
package net.minerex.newapp.ui.mine.fragment;

import android.os.Bundle;
import android.os.Handler;

import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.CityCircleRecyclerViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

public class MyFeedsListFragment extends BaseRecycleFragment {
    private String next = "";
    /**
     * Set only through newInstance and read in every onFinish.
     */
    private Handler handler;
    private Feed.FeedResult result;

    public static MyFeedsListFragment newInstance(Handler handler) {
        MyFeedsListFragment fragment = new MyFeedsListFragment();
        fragment.handler = handler;
        return fragment;
    }

    @Override
    protected void buildListAdapter() {
        mAdapter = new CityCircleRecyclerViewAdapter(getActivity(),"MyFeed");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting defers the spinner and the first load until the swipe layout has been laid out.
        mSwipeLayout.post(new Runnable() {
            @Override public void run() {
                mSwipeLayout.setRefreshing(true);

                loadfirst();
            }
        });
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
        ApiCityClient.get_my_feeds(getContext(), isFirst ? "":next ,new XiciResponseHandler(){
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
                        // The last argument is true when the server returned a non-empty cursor.
                        onFinishRequest(isFirst,false,!next.equals(""));
                    }else{
                        // A null parse result and a parse error are both reported as a failed
                        // request.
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
                super.onFinish();
                ((CityCircleRecyclerViewAdapter)mAdapter).showEmpty();
                // result is a field, so after a failed request this still checks the last page
                // that parsed.
                if(result == null || result.list == null || result.list.size()==0){
                    handler.sendEmptyMessage(1);
                }else{
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }
}
