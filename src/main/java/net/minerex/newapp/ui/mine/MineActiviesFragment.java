/*
 * Lists the activities the current user has joined, fetched in pages of 10. Each response from
 * ApiClient.getMineJoinActivity is written to MineJoinActivitiesDao on a background task, keyed by
 * the user id. A cursor loader feeds that data to the adapter, and its first delivery starts the
 * first fetch. The page counter resets to 1 in loadfirst and advances only when a full page
 * arrives. Tapping a row opens its thread in FloorListActivity.
 */
package net.minerex.newapp.ui.mine;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.MineJoinActivitiesDao;
import net.minerex.newapp.data.pojo.MineJoinActivities;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.TaskUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.MineJoinActivitiesCursorAdapter;
import net.minerex.newapp.ui.base.BaseListViewFragment;
import net.minerex.newapp.ui.thread.FloorListActivity;

public class MineActiviesFragment  extends BaseListViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private MineJoinActivitiesDao activitiesDao;

    /**
     * Action tag passed to OnApiException when parsing fails.
     */
    private static final int GET_ACTIVIES = 0x01;
    /**
     * Request page number: starts at 1, reset by loadfirst, and incremented only after a full
     * page.
     */
    private int page = 1;


    @Override
    protected void buildListAdapter() {
        mAdapter = new MineJoinActivitiesCursorAdapter(getActivity(), null);
    }

    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {
        // An activity is opened as a thread using its thread_id and title.
        MineJoinActivities activities = ((MineJoinActivitiesCursorAdapter)mAdapter).getActivitiesItem(position);
        net.minerex.newapp.data.pojo.Thread thread = new net.minerex.newapp.data.pojo.Thread();
        thread.tid = activities.thread_id;
        thread.title = activities.title;
        Intent intent = FloorListActivity.getIntent(getActivity(), 0,thread,0);
        // The intent is started with FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    @Override
    protected void loadfirst() {
        page = 1;
        doGetMineJoinActivities();
    }

    @Override
    protected void loadnext() {
        doGetMineJoinActivities();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before super.onActivityCreated, so the page size is already 10 while the base class
        // sets up.
        pagesize = 10;
        super.onActivityCreated(savedInstanceState);
        setEmptyText("你还没有参加过活动~");
        activitiesDao = new MineJoinActivitiesDao(XiciApp.getContext());
        BaseListSetAdaper();
        // Loader id 0; onCreateLoader ignores the id and always queries by user id.
        getLoaderManager().initLoader(0, null, this);
    }


    private void doGetMineJoinActivities() {
        // The refresh spinner is started only for the first page and only if it is not already
        // running.
        if (!mSwipeLayout.isRefreshing() && page == 1) {
            mSwipeLayout.setRefreshing(true);
        }
        // The user id and access token come from the global account, turned into strings for the
        // request.
        ApiClient.getMineJoinActivity(getActivity(), String.valueOf(XiciApp.account.userid), String.valueOf(XiciApp.account.accesstoken),page, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    final MineJoinActivities.MineJoinActivitiesResult result = MineJoinActivities.parse(content);
                    // A total of zero is handled like a failed request, so an account with no
                    // activities shows the empty state.
                    if (result != null && result.total > 0) {
                        TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                if (page <= 1) {
                                    // Page 1 and later pages pass different values (0 and 1) to
                                    // bulkInsert. The user id goes through String.valueOf and
                                    // Long.parseLong, which throws NumberFormatException if the id
                                    // is not numeric.
                                    activitiesDao.bulkInsert(result.list, 0,Long.parseLong(String.valueOf(XiciApp.account.userid)));
                                } else {
                                    activitiesDao.bulkInsert(result.list,1,Long.parseLong(String.valueOf(XiciApp.account.userid)));
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // More pages are assumed when a full page arrives: 10 rows set it
                                // true and page becomes 2, while 7 rows set it false and page
                                // stays.
                                onFinishRequest(page == 1, false, result.list.size() >= pagesize);
                                if (result.list.size() >= pagesize) {
                                    page++;
                                }
                            }
                        });
                    } else {
                        onFinishRequest(page == 1, true, false);
                    }
                } catch (XiciException e) {
                    OnApiException(e, GET_ACTIVIES);
                    onFinishRequest(page == 1, true, false);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                onAPIFailure();
                onFinishRequest(page == 1, true, false);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Same user id conversion as the insert, so the loader reads the rows written for this
        // account.
        return activitiesDao.getCursorLoader(Long.parseLong(String.valueOf(XiciApp.account.userid)));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ((MineJoinActivitiesCursorAdapter) mAdapter).swapCursor(cursor);
        // Only the first cursor delivery starts the network fetch; later deliveries just redraw
        // from the database.
        if (first) {
            first = false;
            loadfirst();
        }
        showEmptyifNeed();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((MineJoinActivitiesCursorAdapter) mAdapter).swapCursor(null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterForContextMenu(getListView());
    }

}
