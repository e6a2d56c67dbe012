/*
 * Paged list of the user's activities: the ones they created or the ones they joined, chosen by
 * the isCreate flag. After the activity is created, a posted task starts the refresh spinner and
 * calls loadfirst, which clears the paging cursor. loadnext goes on from the cursor the last
 * response left in next. Both request methods share one pattern: parse, replace or append the
 * adapter data, report to BaseRecycleFragment through onFinishRequest with a has-more flag, and
 * call showEmpty when the request finishes.
 */
package net.minerex.newapp.ui.mine.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.List;

import net.minerex.newapp.data.pojo.Active;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.MineActiveListAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

public class MineActiveFragment extends BaseRecycleFragment {

    /**
     * Argument key for the flag that chooses the created list over the joined list.
     */
    private static final String ARG_IS_CREATE = "isCreate";

    private boolean isCreate;
    private List<Active> activeList;
    /**
     * Server paging cursor: empty asks for the first page, and an empty value after a response
     * means no more pages.
     */
    private String next = "";

    public static MineActiveFragment newInstance(boolean isCreate) {
        MineActiveFragment fragment = new MineActiveFragment();
        // The flag is set on the instance and kept in the arguments, so a recreated instance
        // restores it. An instance made with the plain constructor and no arguments has it false
        // and lists joined activities.
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_CREATE, isCreate);
        fragment.setArguments(args);
        fragment.isCreate = isCreate;
        return fragment;
    }

    public MineActiveFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the flag is in place before the base class's own onCreate
        // runs.
        if (getArguments() != null) {
            isCreate = getArguments().getBoolean(ARG_IS_CREATE, false);
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted to the layout's message queue, so the spinner and first load run on a later turn
        // of the main thread.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                loadfirst();
            }
        });
    }

    @Override
    protected void buildListAdapter() {
        // The adapter gets the mode that isCreate holds at the time this is called.
        mAdapter = new MineActiveListAdapter(getActivity(),isCreate);
    }

    @Override
    protected void loadfirst() {
        // With the cursor cleared the request gets the first page, and isFirst true makes it
        // replace the adapter data.
        next = "";
        if (isCreate) {
            getActiveCreate(true);
        } else {
            getActiveJoined(true);
        }
    }

    @Override
    protected void loadnext() {
        // Uses the cursor stored by the last successful response.
        if (isCreate) {
            getActiveCreate(false);
        } else {
            getActiveJoined(false);
        }
    }

    private void getActiveCreate(final boolean isFirst) {
        ApiCityClient.get_active_my_create(getActivity(), next, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // A null result or a XiciException both report an error with
                    // onFinishRequest(isFirst, true, true), leaving the adapter data as it was.
                    Active.ActiveResult activeResult = Active.parseResult(content);
                    if (activeResult != null) {
                        activeList = activeResult.activeList;
                        next = activeResult.next;
                        if (isFirst) {
                            ((MineActiveListAdapter) mAdapter).setData(activeList);
                        } else {
                            ((MineActiveListAdapter) mAdapter).addData(activeList);
                        }
                        // The has-more flag is true only for a non-empty cursor: next "abc" allows
                        // another loadnext, "" marks the last page.
                        onFinishRequest(isFirst, false, !next.equals(""));
                    } else {
                        onFinishRequest(isFirst, true, true);
                    }

                } catch (XiciException e) {
                    onFinishRequest(isFirst, true, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error_data, Throwable error) {
                super.onFailure(statusCode, headers, error_data, error);
                // HTTP failures go to the base class's onFailureRequest.
                onFailureRequest(statusCode, headers, error_data, error);
            }

            @Override
            public void onFinish() {
                // Runs after every request, success or failure, so the adapter can show its empty
                // state.
                super.onFinish();
                ((MineActiveListAdapter) mAdapter).showEmpty();
            }
        });
    }

    private void getActiveJoined(final boolean isFirst) {
        // Same flow as getActiveCreate, against the joined-activities endpoint.
        ApiCityClient.get_active_my_joined(getActivity(), next, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Active.ActiveResult activeResult = Active.parseResult(content);
                    if (activeResult != null) {
                        activeList = activeResult.activeList;
                        next = activeResult.next;
                        if (isFirst) {
                            ((MineActiveListAdapter) mAdapter).setData(activeList);
                        } else {
                            ((MineActiveListAdapter) mAdapter).addData(activeList);
                        }
                        onFinishRequest(isFirst, false, !next.equals(""));
                    } else {
                        onFinishRequest(isFirst, true, true);
                    }

                } catch (XiciException e) {
                    onFinishRequest(isFirst, true, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error_data, Throwable error) {
                super.onFailure(statusCode, headers, error_data, error);
                onFailureRequest(statusCode, headers, error_data, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ((MineActiveListAdapter) mAdapter).showEmpty();
            }
        });
    }
}
