/*
 * Shows one paged list of the user's city activities, either joined (type 1) or organised (type
 * 0). After the host activity is created it starts the swipe-refresh spinner and loads the first
 * page. The base class's loadfirst and loadnext both end in getData, which calls ApiCityClient
 * with an empty cursor for a first page or the stored next cursor otherwise. Each parsed reply
 * replaces or extends the adapter's data and then reports to onFinishRequest; the next cursor is
 * state carried from one call to the next.
 */
package net.minerex.newapp.ui.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;

import net.minerex.newapp.data.pojo.CityActivity;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.CityActivityAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

/**
 * 组织或参加的活动列表页面
 */

public class MineCityActivityFragment extends BaseRecycleFragment {

    /**
     * Menu item id checked in onOptionsItemSelected; choosing it opens AddCityActivity.
     */
    public static final int SEND_ACTIVITY = 0;

    /**
     * 1 参加, 0 组织; kept in the arguments, so a restored list keeps its own type.
     */
    private int mType;
    /**
     * Paging cursor from the last parsed reply; an empty string means no further page, and it is
     * ignored whenever a first page is requested.
     */
    private String next = "";

    private CityActivity.CityActivitiesResult mResult;

    public static MineCityActivityFragment newInstance(int type){
        MineCityActivityFragment f = new MineCityActivityFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the list falls back to type 0.
        mType = getArguments() == null ? 0 : getArguments().getInt("type");
    }


    @Override
    protected void buildListAdapter(){
        mAdapter = new CityActivityAdapter(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case SEND_ACTIVITY:
                startActivity(new Intent(getActivity(), AddCityActivity.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting defers the work until the view's queued layout has run, so setRefreshing(true)
        // shows the spinner before the first load starts.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                loadfirst();
            }
        });
    }

    @Override
    protected void loadfirst() {
        getData(true);
    }

    @Override
    protected void loadnext() {
        getData(false);
    }

    private void getData(final boolean isFirst) {
        // An analytics event is recorded on every request, next-page loads included, with one
        // event name per type.
        if (mType == 1) {
            MobclickAgent.onEvent(getActivity(), "v3_topic_my_joined");
        }
        if (mType == 0) {
            MobclickAgent.onEvent(getActivity(), "v3_topic_my_orgnized");
        }
        // A first load sends "" so the server starts from the top, whatever cursor an earlier load
        // left behind.
        ApiCityClient.get_my_activities(getContext(), isFirst ? "" : next, mType, new XiciResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                try {
                    mResult = CityActivity.parse(responseString);
                    if (null != mResult) {
                        next = mResult.next;
                        if (isFirst) {
                            ((CityActivityAdapter)mAdapter).setDate(mResult);
                        } else {
                            ((CityActivityAdapter)mAdapter).addDate(mResult);
                        }
                        // The third flag is true while the cursor is non-empty; for example a next
                        // of "" passes false, which marks the list as fully loaded.
                        onFinishRequest(isFirst, false, !next.equals(""));
                    } else {
                        // A null parse result leaves the adapter and the cursor as they were and
                        // still reports the third flag as true.
                        onFinishRequest(isFirst, false, true);
                    }
                } catch (XiciException e) {
                    // On a parse error the cursor keeps its previous value, so a later loadnext
                    // asks for the same page again; the second flag is true only on this path.
                    onFinishRequest(isFirst, true, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Network and HTTP failures go to the base class's onFailureRequest instead of
                // onFinishRequest.
                onFailureRequest(statusCode, headers, responseString, throwable);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                ((CityActivityAdapter)mAdapter).showEmpty();
            }
        });
    }
}
