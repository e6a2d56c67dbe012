/*
 * Shows a list of activities backed by a local database. A cursor loader from ActivitiesDao feeds
 * ActiviesCursorAdapter2, while the network fetch in doGetActivities writes parsed results into
 * the DAO on a background task instead of handing them to the adapter. The list then changes
 * through onLoadFinished when the loader delivers a cursor. The page field is shared by the load
 * methods and the response handler: it picks the bulk insert mode and the first-page flag passed
 * to onFinishRequest. Tapping a row logs an analytics event and opens that activity's thread.
 */
package net.minerex.newapp.ui.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.ActivitiesDao;
import net.minerex.newapp.data.pojo.Activities;
import net.minerex.newapp.data.pojo.Banner;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.TaskUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.ActiviesCursorAdapter2;
import net.minerex.newapp.ui.base.BaseListViewFragment;
import net.minerex.newapp.ui.find.ActivitesSquareActivity;
import net.minerex.newapp.ui.thread.FloorListActivity;

public class ActiviesFragment extends BaseListViewFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private View footer;
    private Activities mActivities;
    private static final int GET_ACTIVIES = 1;
    private ActivitiesDao activitiesDao;
    /**
     * Starts at 1 and is reset to 1 by loadfirst; doGetActivities compares it with 1 both when
     * inserting and when reporting completion.
     */
    private int page = 1;

    @Override
    protected void buildListAdapter() {
        mAdapter = new ActiviesCursorAdapter2(getActivity(), null);
    }

    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {
        // The item is read from the adapter's current cursor at this position, so it reflects what
        // the loader last delivered.
        Activities activities = ((ActiviesCursorAdapter2) mAdapter).getActivitiesItem(position);
        // Analytics event parameters: the activity's link, location and title are sent under these
        // keys.
        HashMap<String,String> map = new HashMap<>();
        map.put("URL",activities.link);
        map.put("位置",activities.location);
        map.put("标题",activities.title);
        MobclickAgent.onEvent(getActivity(),"v2_index_activity_list",map);
        // Written fully qualified because the simple name Thread would otherwise resolve to
        // java.lang.Thread.
        net.minerex.newapp.data.pojo.Thread thread = new net.minerex.newapp.data.pojo.Thread();
        // Only the thread id and title are filled in before being passed to FloorListActivity.
        thread.tid = activities.thread_id;
        thread.title = activities.title;
        Intent intent = FloorListActivity.getIntent(getActivity(), 0, thread, 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    @Override
    protected void loadfirst() {
        // With page back at 1, the next fetch uses insert mode 0 and reports itself to
        // onFinishRequest as a first-page load.
        page = 1;
        doGetActivities();
    }

    @Override
    protected void loadnext() {
        // The page value is left unchanged here, so the request uses whatever page currently
        // holds.
        doGetActivities();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View insideview = super.onCreateView(inflater, container, savedInstanceState);
        return insideview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("");
        // Must come before initLoader, because the loader manager calls onCreateLoader, which
        // calls getCursorLoader on this DAO.
        activitiesDao = new ActivitiesDao(XiciApp.getContext());
        getLoaderManager().initLoader(0, null, this);
        BaseListSetAdaper();
        //----第一次加载
        if (first) {
            loadfirst();
            first = false;
        }
    }

    private void GetBanner() {
        ApiClient.get_banner(getActivity(), "home", new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Banner.BannerResult result = Banner.parse(content);
                    if (result != null) {
                        if (result.list.size() > 0 && !XiciApp.closeheadvad) {
                            MobclickAgent.onEvent(getActivity(),"v2_index_banner");
                            AddHeader(result.list.get(0).pic_url, result.list.get(0).link_url +"?xiciapp=1");
                        }
                        BaseListSetAdaper();
                    } else {
                        onFinishRequest();
                    }
                } catch (XiciException e) {
                    OnApiException(e);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mSwipeLayout.setRefreshing(false);
                onAPIFailure();
                onFinishRequest(page == 1, true, false);
            }
        });
    }

    private void doGetActivities() {
        ApiClient.activitesHome(getActivity(), new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    final Activities.ActivitiesResult result = Activities.parse(content);
                    if (result != null) {
                        // The database insert runs off the main thread; the displayed rows come
                        // from the loader's cursor, not from this result.
                        TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                // Example: with page 1, bulkInsert receives mode 0; any page of 2
                                // or more would receive mode 1.
                                if (page <= 1) {
                                    activitiesDao.bulkInsert(result.list,0);
                                } else {
                                    activitiesDao.bulkInsert(result.list,1);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // Runs on the main thread only after the insert has completed, and
                                // is the only call here that passes false as the second argument.
                                onFinishRequest(page == 1, false, false);
                            }
                        });
                    } else {
                        // A null parse result is closed out with the same arguments as the
                        // network-failure path.
                        onFinishRequest(page == 1, true, false);
                    }
                } catch (XiciException e) {
                    // The exception is reported with this request's code, and onFinishRequest is
                    // still called so the request is closed out like a failure.
                    OnApiException(e, GET_ACTIVIES);
                    onFinishRequest(page == 1, true, false);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                onAPIFailure();
                onFinishRequest(page == 1, true, false);
            }
        });
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The cursor for loader id 0 comes entirely from the DAO, so the adapter shows only what
        // has been stored there.
        return activitiesDao.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ((ActiviesCursorAdapter2) mAdapter).swapCursor(cursor);
        // Called right after the swap so the empty view matches the new cursor.
        showEmptyifNeed();
        if (first) {
            first = false;
            loadfirst();
        }
        // Repeated after the possible loadfirst call above, so the empty state is checked again
        // once that request has been started.
        showEmptyifNeed();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((ActiviesCursorAdapter2) mAdapter).swapCursor(null);
    }

    @Override
    public void onClick(View v) {
        // Only the find-more view id is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.board_findmore:
                MobclickAgent.onEvent(getActivity(),"v2_index_activity_more");
                Intent intent = new Intent(getActivity(),
                        ActivitesSquareActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The context menu registration on the list view is removed when the fragment is
        // destroyed.
        unregisterForContextMenu(getListView());
    }

}
