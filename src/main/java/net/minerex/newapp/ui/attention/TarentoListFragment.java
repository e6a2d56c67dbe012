/*
 * Lists recommended accounts to follow and lets the user jump to the friend feed. The list
 * refreshes automatically once the activity is created and again from the change menu action, and
 * each load replaces the adapter's data with a new recommendation set. A tap on the bottom bar
 * fetches the user's follow feeds. If there are entries, the AccountSelect row for this user and
 * menu_tcq is saved with value 2, posted on EventBus, and 500 ms later ControlTab(1) is posted and
 * NewMainActivity is started; if there are none, a toast is shown.
 */
package net.minerex.newapp.ui.attention;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.ControlTab;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.data.pojo.Follow;
import net.minerex.newapp.data.pojo.RecoFollow;
import net.minerex.newapp.db.DataAccessProxy;
import net.minerex.newapp.model.AccountSelect;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.TarentoRecycleViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;
import net.minerex.newapp.ui.main.NewMainActivity;

import org.apache.http.Header;

public class TarentoListFragment extends BaseRecycleFragment implements View.OnClickListener {

    /**
     * Cursor copied from each recommendation result; the requests in this class always send an
     * empty cursor.
     */
    private String next = "";
    private DataAccessProxy mProxy;
    /**
     * Stays 0 when no user is logged in, so selections are then stored under userid 0.
     */
    private long cityUserId = 0;
    /**
     * Type key of the AccountSelect rows this screen reads and writes, paired with the userid.
     */
    private String mSelectType = "menu_tcq";
    private Follow.FollowResult mFollwResult;
    /**
     * Loaded once in onCreate by getAccountSelect, which inserts a default row when none exists.
     */
    private List<AccountSelect> mSelectlist;
    /**
     * The bottom bar is part of the activity's layout, not the fragment's view, so it is looked up
     * through getActivity.
     */
    private LinearLayout buttom_view;

    @Override
    protected void buildListAdapter() {
        mAdapter = new TarentoRecycleViewAdapter(getActivity());
    }

    @Override
    protected void loadfirst() {
        next = "";
        getRecoFollowData(true);
    }

    /**
     * Empty because every recommendation load reports no further pages to onFinishRequest.
     */
    @Override
    protected void loadnext() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProxy = new DataAccessProxy(getActivity(), "xici_new.db", 2);
        if (XiciApp.islogined()) {
            cityUserId = XiciApp.getAccountId();
        }
        // mProxy and cityUserId must be set before this call, because getAccountSelect queries and
        // may insert with them.
        mSelectlist = getAccountSelect();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buttom_view = (LinearLayout) getActivity().findViewById(R.id.bottom_button);
        // Clicks on the bottom bar reach getData through onClick.
        buttom_view.setOnClickListener(this);
        // Deferred to the swipe layout's queue, so the spinner shows and the first load starts
        // once the view is attached.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the change action, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.tarento_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_change:
                // The change action reloads the recommendations from scratch and replaces the list
                // shown.
                next = "";
                getRecoFollowData(true);
                break;
            default:
                break;
        }
        // Every item, whether handled here or not, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }


    private void getData() {
        ApiCityClient.get_my_follow_feeds(getContext(), "", new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    Feed.FeedResult result = Feed.parse(response);
                    if (result != null && result.list != null && result.list.size() > 0) {
                        AccountSelect accountSelect;
                        // Reuses the first stored row for this user and type. If the list is
                        // empty, a new row is built and inserted, so the event below carries a
                        // selection with value 2 in both cases.
                        if (mSelectlist != null && mSelectlist.size() > 0) {
                            accountSelect = mSelectlist.get(0);
                            accountSelect.setValue("2");
                            mProxy.update(accountSelect);
                        } else {
                            accountSelect = new AccountSelect();
                            accountSelect.setUserid(String.valueOf(cityUserId));
                            accountSelect.setType(mSelectType);
                            accountSelect.setValue("2");
                            mProxy.insert(accountSelect);
                        }
                        // CityFragment reads the stored selection again on this event and shows
                        // the friend feed.
                        EventBus.getDefault().post(accountSelect);
                        // new Handler() binds to the calling thread's Looper. The tab switch and
                        // the activity start run 500 ms later; the start is skipped once the user
                        // has left this screen.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                EventBus.getDefault().post(new ControlTab(1));
                                if (isAdded()) {
                                    Intent intent = new Intent(getContext(), NewMainActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }, 500);
                    } else {
                        // An empty feed leaves the selection and the tab unchanged and only shows
                        // a toast.
                        UIUtil.showToast(getContext(), "好友圈暂无动态");
                    }
                } catch (XiciException e) {
                    // Parse errors are printed and cause neither a toast nor a tab switch.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }

    private void getRecoFollowData(final boolean isFirst) {
        // An empty cursor is always sent, whatever isFirst is, so every call returns a fresh
        // recommendation set that setData replaces as a whole.
        ApiCityClient.get_recommended_followings(getContext(), "", new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    RecoFollow.RecoFollowResult getResult = RecoFollow.parse(response);
                    if (getResult != null) {
                        next = getResult.next;
                        ((TarentoRecycleViewAdapter) mAdapter).setData(getResult);
                    }
                    // False is passed for more data even when the parse result is null, so the
                    // list never asks for another page.
                    onFinishRequest(isFirst, false, false);
                } catch (XiciException e) {
                    // A XiciException is reported with true for both flags.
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
        // Only the bottom bar registers this listener; any other id falls through.
        switch (v.getId()) {
            case R.id.bottom_button:
                getData();
                break;
        }
    }

    private List<AccountSelect> getAccountSelect() {
        // Finds rows keyed by the current userid and mSelectType; with no login these are userid 0
        // and menu_tcq.
        List<AccountSelect> list = mProxy.query(AccountSelect.class, "select * from AccountSelect where userid=? and type=?", new String[]{String.valueOf(cityUserId), mSelectType});
        // A null or empty result inserts a default row with value 2 and then queries again, so the
        // returned list comes from the database rather than the in-memory object.
        if (list == null || list.size() <= 0) {
            AccountSelect accountSelect = new AccountSelect();
            accountSelect.setUserid(String.valueOf(cityUserId));
            accountSelect.setType(mSelectType);
            accountSelect.setValue("2");
            mProxy.insert(accountSelect);
            list = mProxy.query(AccountSelect.class, "select * from AccountSelect where userid=? and type=?", new String[]{String.valueOf(cityUserId), mSelectType});
        }
        return list;
    }

}
