/*
 * Shows a paged list of specials. Each fetched page is written to the local database through
 * SpecialDao, and the list reads rows from a cursor loader over that dao, so the screen updates
 * from stored rows rather than straight from the response. `page` starts at 1 on the first load
 * and goes up only after a page of 20 or more items. The first page is inserted with mode 0 and
 * later pages with mode 1. The base class's `first` flag is checked and cleared in both
 * onActivityCreated and onLoadFinished, so whichever sees it first starts the initial fetch.
 */
package net.minerex.newapp.ui.find;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.SpecialDao;
import net.minerex.newapp.data.pojo.Special;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.TaskUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.SpecialCursorAdapter;
import net.minerex.newapp.ui.base.BaseListViewFragment;
import net.minerex.newapp.ui.web.NewWebViewActivity;

public class SpecialFragment extends BaseListViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Page number for the next request. loadfirst resets it to 1, and onPostExecute advances it.
     */
    private int page = 1;
    // request id passed to OnApiException
    private static final int GET_SPECIAL = 1;
    /**
     * Must be set before initLoader, because onCreateLoader reads it.
     */
    private SpecialDao currentDao;

    @Override
    protected void buildListAdapter() {
        // Starts without a cursor; onLoadFinished swaps one in.
        mAdapter = new SpecialCursorAdapter(getActivity(), null);
    }

    @Override
    protected void loadfirst() {
        page = 1;
        doGetSpecial();
    }


    /**
     * Opens the clicked special in the web view.
     */
    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {
        // The item is read from the adapter's current cursor. "?xiciapp=1" is appended to the
        // stored url before it is opened.
        Special sqecial = ((SpecialCursorAdapter) mAdapter).getSpecialItem(position);
        NewWebViewActivity.start(getActivity(), sqecial.url+"?xiciapp=1", sqecial.title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentDao = new SpecialDao(XiciApp.getContext());
        BaseListSetAdaper();
        // Loader 0 with this fragment as callbacks; its cursor reaches the adapter through
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        if (first) {
            loadfirst();
            first = false;
        }
    }

    private void doGetSpecial() {
        ApiClient.getSpecial(getActivity(), page, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    final Special.SpecialResult result = Special.parse(content);
                    if (result != null) {
                        TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                // Runs on a background thread. Page 1 uses insert mode 0 and later
                                // pages use mode 1, so a refresh and a next page are stored
                                // differently.
                                if (page <= 1) {
                                    currentDao.bulkInsert(result.lists, 0);
                                } else {
                                    currentDao.bulkInsert(result.lists, 1);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // Runs on the UI thread after the insert. More pages are allowed
                                // only for a full page: 20 items allows more and moves page 1 to
                                // 2, while 7 items stops paging and leaves page unchanged.
                                onFinishRequest(page == 1, false, result.lists.size() >= 20);
                                if (result.lists.size() >= 20)
                                    page++;
                            }
                        });

                    } else {
                        // A null parse result ends the request as an error with no more pages.
                        onFinishRequest(page == 1, true, false);
                    }
                } catch (XiciException e) {
                    // GET_SPECIAL tells the shared handler which request failed; the request is
                    // then ended as an error.
                    OnApiException(e, GET_SPECIAL);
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
    protected void loadnext() {
        // Requests the current value of page, which onPostExecute already advanced after a full
        // page.
        doGetSpecial();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The dao supplies the loader, so stored rows reach the list through onLoadFinished.
        return currentDao.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ((SpecialCursorAdapter) mAdapter).swapCursor(cursor);
        // Runs after every swap, so the empty view follows the stored rows.
        showEmptyifNeed();
        if (first) {
            first = false;
            loadfirst();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((SpecialCursorAdapter) mAdapter).swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterForContextMenu(getListView());
    }
}
