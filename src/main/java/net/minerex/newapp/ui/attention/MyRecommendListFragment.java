/*
 * Lists the users who joined with the current user's referral code, paged through the affiliates
 * endpoint with a cursor. loadfirst clears the cursor and replaces the list, while loadnext
 * continues from the cursor saved by the previous response. Each successful page also fills a
 * header in the hosting activity with the referral count passed in the arguments.
 */
package net.minerex.newapp.ui.attention;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Follow;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.MyRecommendRecycleViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

public class MyRecommendListFragment extends BaseRecycleFragment implements View.OnClickListener {

    private Follow.FollowResult mResult;
    /**
     * Paging cursor from the last parsed response; empty means the next request starts at the
     * first page.
     */
    private String next = "";

    private TextView textHeadView;
    private String affiliates;

    public static MyRecommendListFragment newinstance(String affiliates) {
        MyRecommendListFragment fragment = new MyRecommendListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("affiliates", affiliates);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void buildListAdapter() {

        mAdapter = new MyRecommendRecycleViewAdapter(getActivity());

    }

    @Override
    protected void loadfirst() {
        // Clearing the cursor means a refresh always restarts at page one.
        next = "";

        getData(true);
    }


    @Override
    protected void loadnext() {
        getData(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header text view is looked up in the hosting activity's layout, so the view must
        // exist there when this fragment is created.
        textHeadView = (TextView) getActivity().findViewById(R.id.my_recommend_count);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The count is read from the arguments once. The header shows this value, not a number
        // taken from the response.
        affiliates = getArguments().getString("affiliates");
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

    @Override
    public void onStop() {
        super.onStop();
    }


    private void getData(final boolean isFirst) {
        // An empty cursor asks for the first page; otherwise the saved cursor continues after the
        // last loaded page.
        ApiCityClient.get_affiliates(this.getContext(), isFirst ? "" : next, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    mResult = Follow.parse(content);
                    if (mResult != null) {
                        next = mResult.next;
                        // The header text is rewritten with the same count on every successful
                        // page.
                        textHeadView.setText("你已成功邀请" + affiliates + "位用户加入西祠喔!");
                        if (isFirst) {
                            ((MyRecommendRecycleViewAdapter) mAdapter).setData(mResult);
                        } else {
                            ((MyRecommendRecycleViewAdapter) mAdapter).addData(mResult);
                        }
                        // The last argument reports whether the server returned a non-empty
                        // cursor: a next token gives true, and an empty next gives false.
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
        });
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

}
