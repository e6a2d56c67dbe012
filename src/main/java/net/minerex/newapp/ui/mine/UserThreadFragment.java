/*
 * Shows a paged list of the threads posted by one user, kept in a local database table.
 * doGetMineThreads fetches a page over the network, and a background task stores the threads
 * through ThreadDao. The CursorLoader from onCreateLoader then delivers the stored rows to
 * MineThreadCursorAdapter in onLoadFinished. The first loader delivery triggers loadfirst, so
 * cached rows are swapped in before the network refresh starts. loadnext reuses the same fetch
 * with the page counter, which advances only after a page of at least 20 threads. A userid of 0 in
 * the arguments means the signed-in account.
 */
package net.minerex.newapp.ui.mine;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.ThreadDao;
import net.minerex.newapp.support.interface_class.LoadCompleteListener;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.TaskUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.MineThreadCursorAdapter;
import net.minerex.newapp.ui.base.BaseListViewFragment;
import net.minerex.newapp.ui.thread.FloorListActivity;

public class UserThreadFragment extends BaseListViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The same board id is used when inserting rows, when querying them in onCreateLoader, and
     * when opening a thread, so all three match the same rows.
     */
    private static final int MINE_BOARDID = 0;
    private LoadCompleteListener loadCompleteListener;
    private ThreadDao threadDao;
    /**
     * This is the next page to request. It starts at 1, is reset to 1 by loadfirst, and is
     * advanced only in onPostExecute.
     */
    private int page = 1;
    private int totlepage = 1;
    private long userid;
    private String username;

    /**
     * The user id and name are stored in arguments so they survive fragment recreation;
     * onActivityCreated reads them back.
     */
    public static UserThreadFragment newinstance(long userid, String username) {
        UserThreadFragment fragment = new UserThreadFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("userid", userid);
        bundle.putString("username", username);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setLoadCompleteListener(LoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }

    @Override
    protected void buildListAdapter() {
        mAdapter = new MineThreadCursorAdapter(getActivity(), null);
    }

    @Override
    protected void listViewItemClick(AdapterView arg0, View arg1, int position,
                                     long id) {
        net.minerex.newapp.data.pojo.Thread thread = ((MineThreadCursorAdapter) mAdapter).getThreadItem(position);
        thread.createtime = "";
        FloorListActivity.start(getActivity(), MINE_BOARDID, thread, 0);
    }

    @Override
    protected void loadfirst() {
        // Resetting to 1 makes the fetch request the first page and makes the insert take the
        // branch that passes 0 as the last bulkInsert argument.
        page = 1;
        doGetMineThreads();
    }

    @Override
    protected void loadnext() {
        // page is not changed here; it relies on onPostExecute having advanced it after the
        // previous full page.
        doGetMineThreads();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userid = getArguments().getLong("userid");
        username = getArguments().getString("username");
        // A 0 id falls back to the account id, so the comparison below then picks the message for
        // the user's own empty list.
        if (userid == 0) {
            userid = getAccountId();
        }
        if (userid == getAccountId()) {
            setEmptyText("你还没有发过帖子~");
        } else {
            setEmptyText("这家伙很懒，走过路过一言未发。");
        }

        // The DAO must exist before initLoader, because onCreateLoader calls
        // threadDao.getCursorLoader.
        threadDao = new ThreadDao(XiciApp.getContext());
        BaseListSetAdaper();
        getLoaderManager().initLoader(0, null, this);

    }

    /**
     * 网络获取
     */
    private void doGetMineThreads() {
        ApiClient.user_threads(getActivity(), userid, page, new XiciResponseHandler() {

            @Override
            public void onSuccess(final String arg0) {
                super.onSuccess(arg0);
                try {
                    // mineThreadsparse may throw XiciException. The catch below reports the
                    // exception and ends the request as an error with no further pages.
                    final net.minerex.newapp.data.pojo.Thread.MineThreadsResult result = net.minerex.newapp.data.pojo.Thread.mineThreadsparse(arg0);
                    if (result != null) {
                        if (loadCompleteListener != null) {
                            // The listener receives result.count before the rows are stored.
                            loadCompleteListener.loadCompleter(result.count);
                        }
                        // The database write runs off the main thread, and the list state is
                        // updated in onPostExecute only after the write completes.
                        TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... params) {
                                // The first page passes 0 as the last bulkInsert argument and
                                // every later page passes 1.
                                if (page <= 1) {
                                    threadDao.bulkInsert(result.threads, userid, MINE_BOARDID, 0, 0);
                                } else {
                                    threadDao.bulkInsert(result.threads, userid, MINE_BOARDID, 0, 1);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // The third argument says whether more pages may exist. For
                                // example, 20 threads on page 1 gives true and page becomes 2,
                                // while 12 threads gives false and page stays 1.
                                onFinishRequest(page == 1, false,
                                        result.threads.size() >= 20);
                                if (result.threads.size() >= 20) {
                                    page += 1;
                                }
                            }
                        });
                    } else {
                        // A null parse result ends the request as an error with no more pages.
                        onFinishRequest(page == 1, true, false);
                    }
                } catch (XiciException e) {
                    OnApiException(e);
                    onFinishRequest(page == 1, true, false);
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                // A network failure ends the request in the same way as a parse error.
                onAPIFailure();
                onFinishRequest(page == 1, true, false);
            }

        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // The loader id and arguments are ignored. Rows are filtered by userid and MINE_BOARDID,
        // the same keys the insert uses.
        return threadDao.getCursorLoader(userid, MINE_BOARDID);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        ((MineThreadCursorAdapter) mAdapter).swapCursor(cursor);
        // The first flag comes from the base class. Only the first cursor delivery starts the
        // network load; later deliveries just swap the cursor.
        if (first) {
            first = false;
            loadfirst();
        }
        // The empty view is re-evaluated after every cursor swap.
        showEmptyifNeed();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        ((MineThreadCursorAdapter) mAdapter).swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterForContextMenu(getListView());
    }
}
