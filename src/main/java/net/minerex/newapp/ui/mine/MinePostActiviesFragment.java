/*
 * Lists the activities the signed-in user has organised, fed from a local table that a server
 * request fills page by page. doGetMinePostActivities fetches one page, parses it, and inserts the
 * rows into MinePostActivitiesDao on a background task. A cursor loader keyed by the user id then
 * delivers the table to the adapter through swapCursor, so the list updates from the database and
 * not from the response. The page counter starts at 1, is reset by loadfirst, and moves forward
 * only after a full page of 10 arrives. Tapping a row opens that activity's thread in
 * FloorListActivity.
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
import net.minerex.newapp.data.dao.MinePostActivitiesDao;
import net.minerex.newapp.data.pojo.MinePostActivities;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.TaskUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.MinePostActivitiesCursorAdapter;
import net.minerex.newapp.ui.base.BaseListViewFragment;
import net.minerex.newapp.ui.thread.FloorListActivity;

public class MinePostActiviesFragment extends BaseListViewFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private static final int GET_ACTIVIES = 1;
    private MinePostActivitiesDao activitiesDao;
    private int page = 1;
    /**
     * The user id and token are read from XiciApp.account once, when the fragment instance is
     * created, and every request and loader of this instance uses those values.
     */
    private String mUid = String.valueOf(XiciApp.account.userid), mToken =  XiciApp.account.accesstoken;

    @Override
    protected void buildListAdapter() {
        mAdapter = new MinePostActivitiesCursorAdapter(getActivity(),null);
    }

    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {

        // The adapter maps the list position to a row object. Only the thread id and title are
        // copied into a new Thread, which is all this screen passes to FloorListActivity.
        MinePostActivities activities = ((MinePostActivitiesCursorAdapter) mAdapter).getActivitiesItem(position);

        net.minerex.newapp.data.pojo.Thread thread = new  net.minerex.newapp.data.pojo.Thread();
        thread.tid = activities.thread_id;
        thread.title = activities.title;

        Intent intent = FloorListActivity.getIntent(getActivity(),0,thread,0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);

    }

    @Override
    protected void loadfirst() {
        page = 1;
        doGetMinePostActivities();
    }

    @Override
    protected void loadnext() {
        doGetMinePostActivities();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Page size 10 matches the threshold of 10 used after each response to decide whether more
        // pages exist.
        pagesize = 10;

        activitiesDao = new MinePostActivitiesDao(XiciApp.getContext());
        BaseListSetAdaper();
        // The loader is started before the first request, so rows inserted by that request reach
        // the list through the cursor. The first flag is cleared here, so onLoadFinished does not
        // start a second first load.
        getLoaderManager().initLoader(0,null,this);
        if (first) {
            loadfirst();
            first=false;
        }
    }

    private void doGetMinePostActivities(){

        // Both branches end in onFinishRequest with page == 1 as the first argument, so the base
        // list can tell a refresh from a load-more. The error and empty paths both pass true,
        // false.
        ApiClient.getMinePostActivity(getActivity(), mUid, mToken, page, new XiciResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    final MinePostActivities.MinePostActivitiesResult result1 = MinePostActivities.parse(result);
                    result1.list.size();

                    // A page that parses but reports total 0 is treated like a failure: nothing is
                    // written and there is no next page.
                    if (result1 != null && result1.total >0) {

                        TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                // The first page calls bulkInsert with 0 and later pages call it
                                // with 1, always for the current user id, so the same rows are
                                // written in one of two modes depending on the page.
                                if (page <= 1)
                                    activitiesDao.bulkInsert(result1.list, 0,Long.parseLong(mUid));
                                else {
                                    activitiesDao.bulkInsert(result1.list,
                                            1,Long.parseLong(mUid));
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // Page is read before it is incremented. Example: page 1 returns
                                // 10 items → onFinishRequest(true, false, true) and page becomes
                                // 2. Page 2 then returns 7 → onFinishRequest(false, false, false)
                                // and page stays 2.
                                onFinishRequest(page == 1, false, result1.list.size() >= 10);
                                if (result1.list.size() >= 10)
                                    page++;
                            }
                        });

                    }else {
                        onFinishRequest(page == 1,true,false);
                    }

                } catch (XiciException e) {
                    // Parse errors reach the shared API error handler with code 1, then end the
                    // request like a failure so the loading state is cleared.
                    OnApiException(e, 1);
                    onFinishRequest(page == 1,true,false);
                }


            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);

                onAPIFailure();
                onFinishRequest(page == 1,true,false);
            }
        });

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader is built for the numeric user id parsed from mUid, so it only shows that
        // user's rows.
        return activitiesDao.getCursorLoader(Long.parseLong(mUid));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        ((MinePostActivitiesCursorAdapter) mAdapter).swapCursor(data);

        // This is a second entry point for the first load, used only if first is still set at this
        // point. Whichever of the two places sees it first clears it.
        if (first) {
            first = false;
            loadfirst();
        }
        setEmptyText("你还没有组织过活动~");
        showEmptyifNeed();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((MinePostActivitiesCursorAdapter) mAdapter).swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterForContextMenu(getListView());
    }
}
