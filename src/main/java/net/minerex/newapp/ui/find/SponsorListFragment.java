/*
 * Shows sponsors of type "new" when the type argument is 1 and "popular" otherwise. onCreate reads
 * the type from the arguments. onActivityCreated posts a task that turns on the refresh spinner
 * and calls loadfirst, which requests with an empty cursor and replaces the adapter's data. The
 * response's `next` value is kept and decides whether more pages are reported. loadnext sends no
 * request; it only shows the end footer.
 */
package net.minerex.newapp.ui.find;

import android.os.Bundle;

import com.cundong.recyclerview.LoadingFooter;
import com.cundong.recyclerview.RecyclerViewStateUtils;
import com.umeng.analytics.MobclickAgent;

import net.minerex.newapp.data.pojo.ActiveSponsor;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.SponsorRecycleViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

public class SponsorListFragment extends BaseRecycleFragment {

    private int mType;
    private ActiveSponsor.ActiveSponsorResult mResult;
    /**
     * Paging cursor from the last response. It is sent only on non-first requests, and an empty
     * value means no more pages.
     */
    private String next = "";

    public static SponsorListFragment newInstance(Bundle bundle) {
        SponsorListFragment mSponsorListFragment = new SponsorListFragment();
        mSponsorListFragment.setArguments(bundle);
        return mSponsorListFragment;
    }

    @Override
    protected void buildListAdapter() {
        // mType tells the adapter which sponsor type it shows.
        mAdapter = new SponsorRecycleViewAdapter(getActivity(), mType);
    }

    @Override
    protected void loadfirst() {
        getData(true);
    }

    @Override
    protected void loadnext() {
        // Scrolling to the end only shows the end footer and sends no request.
        RecyclerViewStateUtils.setFooterViewState(getActivity(), mListView, LoadingFooter.State.TheEnd, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance. A missing "type" reads as 0, which selects "popular".
        mType = getArguments().getInt("type");
    }

    private void getData(final boolean isFirst) {
        String type = "";
        // Each call logs an analytics event for its type before the request.
        if (mType == 1) {
            //发出友盟统计
            MobclickAgent.onEvent(getActivity(), "v3_events_new");
            type = "new";
        } else {
            //发出友盟统计
            MobclickAgent.onEvent(getActivity(), "v3_events_popular");
            type = "popular";
        }
        // A first load sends "" instead of next, so it always starts from the beginning.
        ApiCityClient.get_sponsor(getActivity(), isFirst ? "" : next, type, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    ActiveSponsor.ActiveSponsorResult mResult = ActiveSponsor.parseResult(content);
                    if (mResult != null) {
                        // next is stored before the adapter is updated, and it decides the
                        // more-pages flag below.
                        next = mResult.next;
                        if (isFirst) {
                            ((SponsorRecycleViewAdapter) mAdapter).setData(mResult);
                        } else {
                            ((SponsorRecycleViewAdapter) mAdapter).addData(mResult);
                        }
                        // More pages are reported when next is not empty; for example, next ""
                        // gives false.
                        onFinishRequest(isFirst, false, !next.equals(""));
                    } else {
                        // A null result ends the request without an error and still reports more
                        // pages.
                        onFinishRequest(isFirst, false, true);
                    }
                } catch (XiciException e) {
                    // A parse error ends the request like a failed page.
                    e.printStackTrace();
                    onFinishRequest(isFirst, true, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Passes the failure details to the base class's shared failure handling.
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //转圈
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                loadfirst();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
