/*
 * Shows a pageable list of activities in one of two modes, chosen by which factory built the
 * fragment: a recommend page seeded with a given list, or one category's page. Once the activity
 * is created, the seed list (if any) is shown, then a refresh runs loadfirst, which resets the
 * cursor and calls load; loadnext calls load with the cursor it kept. Each response sets the
 * shared next cursor, which decides whether more pages exist and feeds the following request.
 */
package net.minerex.newapp.ui.find;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.data.pojo.Active;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.ActiveListAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

/**
 * One page of the activity tab: the recommended activities (handed in, then refreshed from the
 * recommend list) or the activities of one category. Pages by the city API's next cursor.
 */
public class ActiveListFragment extends BaseRecycleFragment {

    private static final String ARG_LIST = "active_list";
    private static final String ARG_CATEGORY = "category_id";

    private int categoryId;
    private String next = "";

    /** The recommended page, showing the list at once. */
    public static ActiveListFragment newInstance(List<Active> activeList) {
        ActiveListFragment fragment = new ActiveListFragment();
        Bundle b = new Bundle();
        // Bundles need a Serializable value, so the list is copied into an ArrayList; null becomes
        // an empty list, which still selects the recommend mode.
        b.putSerializable(ARG_LIST, activeList == null ? new ArrayList<Active>() : new ArrayList<Active>(activeList));
        fragment.setArguments(b);
        return fragment;
    }

    /** The page of one activity category. */
    public static ActiveListFragment newInstance(int categoryId) {
        ActiveListFragment fragment = new ActiveListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_CATEGORY, categoryId);
        fragment.setArguments(b);
        return fragment;
    }

    private boolean isRecommend() {
        return getArguments().containsKey(ARG_LIST);
    }

    @Override
    protected void buildListAdapter() {
        mAdapter = new ActiveListAdapter(getActivity());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getInt gives 0 when the key is absent, as in recommend mode, where no category is
        // sent.
        categoryId = getArguments().getInt(ARG_CATEGORY);
        if (isRecommend()) {
            List<Active> list = (List<Active>) getArguments().getSerializable(ARG_LIST);
            ((ActiveListAdapter) mAdapter).setData(new ArrayList<Active>(list));
            ((ActiveListAdapter) mAdapter).showEmpty();
            // The seed list shows at once, and paging stays off until the refresh reports its own
            // cursor.
            setHasMore(false);
        }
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
        // Clearing the cursor makes the request fetch the first page again.
        next = "";
        load(true);
    }

    @Override
    protected void loadnext() {
        load(false);
    }

    private void load(final boolean isFirst) {
        XiciResponseHandler handler = new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Active.ActiveResult result = isRecommend() ? Active.parseRcommendResult(content)
                            : Active.parseResult(content);
                    // A null cursor is stored as "", so the check below and the next request never
                    // see null.
                    next = result.next == null ? "" : result.next;
                    if (isFirst) {
                        ((ActiveListAdapter) mAdapter).setData(result.activeList);
                    } else {
                        ((ActiveListAdapter) mAdapter).addData(result.activeList);
                    }
                    // More pages exist only while the cursor is non-empty; a response whose next
                    // is null or "" ends paging after it.
                    onFinishRequest(isFirst, false, !next.equals(""));
                } catch (XiciException e) {
                    // A parse failure replaces or appends nothing and reports with the second flag
                    // set and no further page.
                    onFinishRequest(isFirst, true, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                super.onFailure(statusCode, headers, body, error);
                onFailureRequest(statusCode, headers, body, error);
            }

            @Override
            public void onFinish() {
                // Runs after success and failure alike, so the empty view follows the adapter's
                // final contents.
                super.onFinish();
                ((ActiveListAdapter) mAdapter).showEmpty();
            }
        };
        if (isRecommend()) {
            ApiCityClient.get_recommend_active_list(getActivity(), next, handler);
        } else {
            ApiCityClient.get_active_list(getActivity(), next, categoryId, handler);
        }
    }
}
