/*
 * Shows, in a refreshable list, either the accounts one user follows or that user's followers,
 * chosen by the type argument. onCreate reads id, type and name from the arguments that
 * newInstance attached, and onActivityCreated sets the host toolbar's title and starts the first
 * load. loadfirst and loadnext each call one of two request methods that share the next cursor and
 * mResult. The first page replaces the adapter's data, later pages append to it, and
 * onFinishRequest is told whether a non-empty cursor remains.
 */
package net.minerex.newapp.ui.attention;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Follow;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.OtherFollowRecycleViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

public class OtherFollowListFragment extends BaseRecycleFragment {
    /**
     * Account whose list is fetched; it is passed unchanged to both request calls.
     */
    private String mId;
    // 1: the user's follows, otherwise the user's followers
    private int mType;
    /**
     * Display name, used only to build the toolbar title.
     */
    private String mName;
    /**
     * Paging cursor from the last successful page. It is empty before the first load and whenever
     * the server returns an empty cursor, which means there are no more pages.
     */
    private String next = "";
    private Follow.FollowResult mResult;

    /**
     * The bundle must carry the keys id, type and name, which onCreate reads. A missing type reads
     * as 0, which selects the followers request.
     */
    public static OtherFollowListFragment newInstance(Bundle bundle) {
        OtherFollowListFragment fragment = new OtherFollowListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void buildListAdapter() {
        // mType is given to the adapter as well as deciding which request is made.
        mAdapter = new OtherFollowRecycleViewAdapter(getActivity(), mType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mId = bundle.getString("id");
        mType = bundle.getInt("type");
        mName = bundle.getString("name");
    }


    @Override
    protected void loadfirst() {
        // Resetting the cursor means next holds no position from the previous list until the first
        // page arrives.
        next = "";
        if (mType == 1) {
            getFollowData(true);
        } else {
            getFollowMineData(true);
        }
    }

    @Override
    protected void loadnext() {
        if (mType == 1) {
            getFollowData(false);
        } else {
            getFollowMineData(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar is looked up in the host activity's layout, so that layout must contain
        // screen_default_toolbar. The title is mName followed by a suffix chosen by mType.
        Toolbar mbar = (Toolbar) getActivity().findViewById(R.id.screen_default_toolbar);
        if (mType == 1) {
            mbar.setTitle(mName + "的关注");
        } else {
            mbar.setTitle(mName + "的粉丝");
        }
        // Posting to the swipe layout defers the spinner and the first load until the view's
        // message queue runs them.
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

    private void getFollowData(final boolean isFirst) {
        // For the first page isFirst sends an empty cursor; otherwise the stored next continues
        // the list.
        ApiCityClient.get_other_follow(getContext(), mId, (isFirst ? "" : next), new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    mResult = Follow.parse(response);
                    if (mResult != null) {
                        // The cursor is stored before the adapter changes, so the next loadnext
                        // asks for the page after this one.
                        next = mResult.next;
                        if (isFirst) {
                            ((OtherFollowRecycleViewAdapter) mAdapter).setDate(mResult);
                        } else {
                            ((OtherFollowRecycleViewAdapter) mAdapter).addDate(mResult);
                        }
                        // The third argument is true while more pages exist: a cursor such as abc
                        // gives true and an empty cursor gives false. The second argument is true
                        // only in the XiciException branch.
                        onFinishRequest(isFirst, false, !next.equals(""));
                    } else {
                        // A null parse result leaves next and the adapter untouched but still ends
                        // the request, with true as the third argument.
                        onFinishRequest(isFirst, false, true);
                    }
                } catch (XiciException e) {
                    onFinishRequest(isFirst, true, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Network and HTTP failures go to the base handler and next is not changed, so a
                // repeated loadnext asks for the same page again.
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }

    private void getFollowMineData(final boolean isFirst) {
        // Same flow as getFollowData but calls get_follow_other, and runs whenever mType is not 1.
        ApiCityClient.get_follow_other(getContext(), mId, (isFirst ? "" : next), new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    mResult = Follow.parse(response);
                    if (mResult != null) {
                        next = mResult.next;
                        if (isFirst) {
                            ((OtherFollowRecycleViewAdapter) mAdapter).setDate(mResult);
                        } else {
                            ((OtherFollowRecycleViewAdapter) mAdapter).addDate(mResult);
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
        });
    }
}
