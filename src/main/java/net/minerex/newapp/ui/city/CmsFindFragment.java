/*
 * Shows one explore page. When no result is held in memory, a cached copy is shown first and then
 * a fresh copy is requested, parsed and handed whole to the adapter. The response carries no
 * paging, so a first load and a next load make the same request and replace the data. Each
 * successful parse is saved under the fixed cache name for the next start.
 */
package net.minerex.newapp.ui.city;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CmsExplore;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.CmsFindRecycleViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

public class CmsFindFragment extends BaseRecycleFragment {
    /**
     * Fixed name shared by every instance, so all of them read and write the same cached page.
     */
    private static final String CACHE_NAME = "cmsfind";
    private CmsExplore.CmsExploreResult mResult;

    @Override
    protected void buildListAdapter() {
        mAdapter = new CmsFindRecycleViewAdapter(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        // With a result already in memory the view is refilled and no request is made; only the
        // other branch posts a refresh.
        if (mResult != null) {
            ((CmsFindRecycleViewAdapter) mAdapter).setData(mResult);
        } else {
            try {
                mResult = CmsExplore.parse(getTemp(CACHE_NAME));
                if (mResult != null) {
                    ((CmsFindRecycleViewAdapter) mAdapter).setData(mResult);
                }
            } catch (XiciException e) {
                e.printStackTrace();
            } finally {
                // Because it sits in finally, the refresh is posted even when the cached text
                // fails to parse.
                mSwipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeLayout.setRefreshing(true);
                        loadfirst();
                    }
                });
            }

        }
    }

    @Override
    protected void loadfirst() {
        getData();
    }

    @Override
    protected void loadnext() {
        // There is no cursor, so asking for more reloads the same page and replaces it.
        getData();
    }

    private void getData() {
        ApiCityClient.get_explore(getContext(), new XiciResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    mResult = CmsExplore.parse(arg0);
                    if (mResult != null) {
                        saveTemp(arg0, CACHE_NAME);
                        ((CmsFindRecycleViewAdapter) mAdapter).setData(mResult);
                        // The first argument is always true because each response replaces the
                        // list instead of adding to it. A null parse is reported as an error.
                        onFinishRequest(true, false, true);
                    } else {
                        onFinishRequest(true, true, true);
                    }
                } catch (XiciException e) {
                    onFinishRequest(true, true, true);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                onFailureRequest(i, headers, s, throwable);
            }
        });
    }
}
