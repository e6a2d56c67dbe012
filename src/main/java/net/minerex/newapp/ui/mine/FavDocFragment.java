/*
 * Shows the user's favorited posts from a local database cursor instead of straight from network
 * responses. Results of ApiClient.user_fav_list_doc are parsed into Board rows and written through
 * BoardDao on a background task. The cursor loader reads them back into FavThreadCursorAdapter,
 * and its first delivery starts the first network fetch. Tapping a row opens the post in
 * FloorListActivity. A confirmed long press removes the favorite on the server and then reloads
 * the list.
 */
package net.minerex.newapp.ui.mine;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.BoardDao;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.ControlTab;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.TaskUtils;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.FavThreadCursorAdapter;
import net.minerex.newapp.ui.base.BaseListViewFragment;
import net.minerex.newapp.ui.thread.FloorListActivity;

/**
 * 收藏列表
 */

public class FavDocFragment extends BaseListViewFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemLongClickListener {


    /**
     * Used as the loader id and also as the action tag passed to onFinishRequest and
     * OnApiException for the remove request.
     */
    private final static int DOC_COLLECT_ACTION = 2;
    /**
     * Created in onActivityCreated before initLoader, because onCreateLoader and the background
     * insert both use it.
     */
    private BoardDao boadrdDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    protected void buildListAdapter() {
        // Starts with no cursor; onLoadFinished later swaps in the loader's cursor.
        mAdapter = new FavThreadCursorAdapter(getActivity(), null);
    }

    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {
        // A favorite is opened as a thread: boardUrl serves as the thread id and boardName as the
        // title.
        Board board = ((FavThreadCursorAdapter) mAdapter).getBoardItem(position);
        net.minerex.newapp.data.pojo.Thread t = new net.minerex.newapp.data.pojo.Thread();
        t.tid = board.boardUrl;
        t.title = board.boardName;
        FloorListActivity.start(getActivity(), 0, t, 0);

    }


    @Override
    protected void loadfirst() {
        // The first load and the next load make the same request; page is an inherited field and
        // is not changed in this class.
        doGetUserFavList();
    }

    @Override
    protected void loadnext() {
        doGetUserFavList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("你还没有收藏过帖子~");
        empty_button.setText("胡同口看看");
        empty_button.setVisibility(View.VISIBLE);
        empty_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a ControlTab(0) event and closes the hosting activity, so the empty-list
                // button leads away from this screen.
                EventBus.getDefault().post(new ControlTab(0));
                getActivity().finish();
            }
        });
        boadrdDao = new BoardDao(XiciApp.getContext());
        getListView().setOnItemLongClickListener(this);
        BaseListSetAdaper();
        // initLoader calls onCreateLoader at once when no loader with this id exists, so boadrdDao
        // must already be set.
        getLoaderManager().initLoader(DOC_COLLECT_ACTION, null, this);
        MobclickAgent.onEvent(getActivity(), "my_collect");
    }


    private void doGetUserFavList() {
        ApiClient.user_fav_list_doc(getActivity(), new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // Board.parse may throw XiciException, which is handled below; a null list
                    // ends the request with the same flags used for failures.
                    final List<Board> result = Board.parse(content);
                    if (result != null) {
                        TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                // The first page and later pages pass different values (0 and 1)
                                // as bulkInsert's third argument. The trailing 1 matches the 1
                                // given to getCursorLoader.
                                if (page <= 1) {
                                    boadrdDao.bulkInsert(result, getAccountId(), 0, 1);
                                } else {
                                    boadrdDao.bulkInsert(result, getAccountId(), 1, 1);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // Runs on the UI thread only after the insert has finished, so the
                                // request ends after the rows are written.
                                onFinishRequest(page == 1, false, false);
                            }
                        });
                    } else {
                        onFinishRequest(page == 1, true, false);
                    }
                } catch (XiciException e) {
                    OnApiException(e);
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
        // Queries rows for the current account with the same trailing 1 used when inserting.
        return boadrdDao.getCursorLoader(getAccountId(), 1);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ((FavThreadCursorAdapter) mAdapter).swapCursor(cursor);
        // Called both before and after the first-load check, so the empty state is updated again
        // after loadfirst starts its request.
        showEmptyifNeed();
        // Only the first delivery starts a fetch, so cached rows show first and later deliveries
        // do not send more requests.
        if (first) {
            first = false;
            loadfirst();
        }
        showEmptyifNeed();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((FavThreadCursorAdapter) mAdapter).swapCursor(null);
    }

    /**
     * Shared handler for remove-favorite requests. CollectDelparse is called only so that it can
     * throw XiciException for a failed removal. On success it shows a toast, refreshes the options
     * menu, ends the action and reloads from the first page.
     */
    private AsyncHttpResponseHandler favHandler = new XiciResponseHandler() {
        @Override
        public void onSuccess(String content) {
            try {
                XiciResult.CollectDelparse(content);
                UIUtil.showToast(getActivity(), "已取消收藏");
                getActivity().supportInvalidateOptionsMenu();
                onFinishRequest(DOC_COLLECT_ACTION);
                loadfirst();
            } catch (XiciException e) {
                OnApiException(e, DOC_COLLECT_ACTION);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            onAPIFailure();
            onFinishRequest(DOC_COLLECT_ACTION);
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long presses on header or footer rows do nothing; the adapter index is the list position
        // minus the header count.
        if (isPositionBetweenHeaderViewAndFooterView(position)) {
            final Board board = ((FavThreadCursorAdapter) mAdapter).getBoardItem(position - getListView().getHeaderViewsCount());
            if (board != null) {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.affrim_delete_title)
                        .content(R.string.affrim_delete_fav)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                MobclickAgent.onEvent(getActivity(), "unfav");
                                // The favorite is removed by its boardUrl, the same value used as
                                // the thread id when it is opened.
                                ApiClient.doc_collectdel(getActivity(), board.boardUrl, favHandler);
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }
                        })
                        .show();
            }
        }
        // Returning true consumes the long press for every position, including header and footer
        // rows.
        return true;
    }

}
