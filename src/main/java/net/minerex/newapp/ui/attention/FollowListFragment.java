/*
 * Shows a paged list of follow relationships in a swipe-to-refresh list. The type argument picks
 * between two endpoints: type 1 loads the accounts the user follows, and any other type loads the
 * user's followers. Both loaders follow the same flow. An empty cursor requests the first page and
 * replaces the adapter's data, while a saved cursor requests the next page and appends to it.
 * After each response the server's next cursor is stored in next for the following call.
 */
package net.minerex.newapp.ui.attention;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Follow;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.FollowRecycleViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

public class FollowListFragment extends BaseRecycleFragment {

    private String mId;
    /**
     * Selects the endpoint, the toolbar title and the adapter's mode: 1 means followed accounts,
     * and any other value means followers.
     */
    private int mType;
    private String mName;

    private Follow.FollowResult mResult;
    /**
     * Paging cursor from the last parsed response; empty means the next request starts from the
     * first page.
     */
    private String next = "";
    private CoordinatorLayout mCoordinatorLayout;

    public static FollowListFragment newInstance(Bundle args) {
        FollowListFragment fragment = new FollowListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void buildListAdapter() {

        // mType and mCoordinatorLayout must already be set from onCreate, because both are handed
        // to the adapter when it is built.
        mAdapter = new FollowRecycleViewAdapter(getActivity(), mType, mCoordinatorLayout);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the fragment resumes, paging restarts from page one and the shown list is
        // replaced.
        loadfirst();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The coordinator layout is looked up in the hosting activity's views, not this
        // fragment's, so the activity must contain follow_coordinator.
        mCoordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.follow_coordinator);

        // Arguments must be supplied through newInstance; without them getArguments() returns null
        // and these reads fail.
        Bundle bundle = getArguments();
        mId = bundle.getString("id");
        mType = bundle.getInt("type");
        mName = bundle.getString("name");

    }

    @Override
    protected void loadfirst() {
        // Clearing the cursor first means a refresh always restarts at page one, even after
        // several pages were loaded.
        next = "";
        if (mType == 1) {
            getFollowData(true);
        } else {
            getFollowMineData(true);
        }
    }


    @Override
    protected void loadnext() {
        // Continues from the cursor saved by the previous successful response.
        if (mType == 1) {
            getFollowData(false);
        } else {
            getFollowMineData(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Toolbar mbar = (Toolbar) getActivity().findViewById(R.id.screen_default_toolbar);
        // The toolbar belongs to the hosting activity, and its title follows the same type switch
        // as the endpoint choice.
        if (mType == 1) {
            mbar.setTitle("我的关注");
        } else {
            mbar.setTitle("我的粉丝");
        }

        // Posting to the swipe layout defers the spinner and the first load until the layout has
        // been attached and can show it.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                //加载最新
                mSwipeLayout.setRefreshing(true);
                loadfirst();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getFollowData(final boolean isFirst) {
        // An empty cursor asks for the first page; otherwise the saved cursor continues after the
        // last loaded page.
        ApiCityClient.get_my_follow(this.getContext(), isFirst ? "" : next, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                try {
                    mResult = Follow.parse(content);
                    if (mResult != null) {
                        // The cursor is stored before the adapter is updated, so a later loadnext
                        // continues after this page.
                        next = mResult.next;
                        // The first page replaces the adapter's contents, and later pages are
                        // appended to them.
                        if (isFirst) {
                            ((FollowRecycleViewAdapter) mAdapter).setDate(mResult);
                        } else {
                            ((FollowRecycleViewAdapter) mAdapter).addDate(mResult);
                        }
                        // The last argument reports whether the server returned a non-empty
                        // cursor: a response with a next token gives true, and an empty next gives
                        // false.
                        onFinishRequest(isFirst, false, !next.equals(""));
                    } else {
                        onFinishRequest(isFirst, false, true);
                    }
                } catch (XiciException e) {
                    // A response that fails to parse is reported with the error flag set and
                    // leaves the cursor unchanged.
                    onFinishRequest(isFirst, true, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                onFailureRequest(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFinish() {
                // Whatever the outcome of the request, the adapter's showEmpty is called when the
                // handler finishes.
                super.onFinish();

                ((FollowRecycleViewAdapter) mAdapter).showEmpty();
            }
        });
    }

    private void getFollowMineData(final boolean isFirst) {
        // Follows the same flow as getFollowData but calls the followers endpoint, so a change to
        // one loader usually has to be made in the other as well.
        ApiCityClient.get_follow_my(this.getContext(), isFirst ? "" : next, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    mResult = Follow.parse(content);
                    if (mResult != null) {
                        next = mResult.next;
                        if (isFirst) {
                            ((FollowRecycleViewAdapter) mAdapter).setDate(mResult);
                        } else {
                            ((FollowRecycleViewAdapter) mAdapter).addDate(mResult);
                        }
                        onFinishRequest(isFirst, false, !next.equals(""));
                    } else {
                        onFinishRequest(isFirst, false, true);
                    }
                } catch (XiciException e) {
                    onFinishRequest(isFirst, true, true);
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
                ((FollowRecycleViewAdapter) mAdapter).showEmpty();
            }
        });

    }

}
