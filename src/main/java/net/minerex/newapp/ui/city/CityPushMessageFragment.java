/*
 * Shows the user's push messages in a pull-to-refresh list loaded page by page with a server
 * cursor. It also offers a clear-all action behind a confirmation snackbar. The first load starts
 * from onActivityCreated. loadfirst resets the cursor and replaces the adapter data, and loadnext
 * appends using the cursor saved from the last page. mResult holds the last parsed page and is
 * what the clear action empties.
 */
package net.minerex.newapp.ui.city;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CityPushMessage;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.PushMessageRecycleViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

/**
 * 消息推送列表的fragment
 */
public class CityPushMessageFragment extends BaseRecycleFragment{
    /**
     * Cursor for the next page; empty before the first load and when no more pages exist.
     */
    private String next="";
    /**
     * Last parsed page; null until one loads or when parsing returns null.
     */
    private CityPushMessage.CityPushMessageResult mResult;
    @Override
    protected void buildListAdapter() {
        mAdapter= new PushMessageRecycleViewAdapter(getActivity());
    }

    @Override
    protected void loadfirst() {
        next="";
        getData(true);
    }

    @Override
    protected void loadnext() {
        getData(false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred to the swipe layout's queue so the spinner and first load start after
        // onActivityCreated returns.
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }
    /**
     * Only action_clear is handled here; every item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear:
                // Nothing is cleared until the user taps the confirm action; the snackbar stays
                // until it is dismissed.
                Snackbar.make(getView(), "确认清空所有消息?", Snackbar.LENGTH_INDEFINITE)
                        .setAction("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getActivity(),"v3_msg_notification_clear");
                                // The adapter is emptied before the server answers. On failure,
                                // only onFailureRequest runs and the list stays empty. mResult is
                                // null while no page has loaded.
                                remove();
                                if (mResult != null) {
                                    mResult.list.clear();
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }).show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /*删除所有推送的消息*/
    private void remove(){
        ((PushMessageRecycleViewAdapter)mAdapter).setDate(null);
        // Success needs no further step beyond the base handler.
        ApiCityClient.remove_my_message(getContext(), new XiciResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                onFailureRequest(i, headers, s, throwable);
            }
        });
    }


    private void getData(final boolean isFirst){
        // The first page sends an empty cursor, and later pages send the saved one.
        ApiCityClient.get_my_message(getContext(), isFirst ? "" : next, new XiciResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    mResult=CityPushMessage.parse(arg0);
                    if (mResult!=null){
                        // Saved before the adapter update so the next loadnext continues from this
                        // page.
                        next = mResult.next;
                        if (isFirst) {
                            ((PushMessageRecycleViewAdapter) mAdapter).setDate(mResult);
                        } else {
                            ((PushMessageRecycleViewAdapter) mAdapter).addDate(mResult);
                        }
                        // Paging stays enabled only while the cursor is non-empty.
                        onFinishRequest(isFirst, false, !next.equals(""));
                    }else{
                        // A null parse result ends loading without an error.
                        onFinishRequest(isFirst, false, true);
                    }
                } catch (XiciException e) {
                     // Parse errors reach the base class as an error.
                     onFinishRequest(isFirst, true, true);
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                onFailureRequest(i, headers, s, throwable);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure so the adapter can show its empty state.
                super.onFinish();
                ((PushMessageRecycleViewAdapter) mAdapter).showEmpty();
            }
        });
    }

}
