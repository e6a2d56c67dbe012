/*
 * Shows a paged list of activities, either for a category key or for one board, by reading rows
 * from a local table through a cursor loader while network requests fill that table. Loading a
 * page calls the API with the key, the three filter strings, the board id and the page number. The
 * parsed list is bulk-inserted on a background task, with mode 0 for the first page and 1 for
 * later pages, and the loader's cursor then reaches the adapter. The host activity, when it
 * implements iActivitySquare, supplies the category key per tab position and keeps a per-position
 * first-load flag that decides whether a fresh load runs. Sort choices in the options menu call
 * ApiClient.cancel, restart the loader and schedule a reload through a handler.
 */
package net.minerex.newapp.ui.find;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.Activities_Square_Dao;
import net.minerex.newapp.data.pojo.Activities;
import net.minerex.newapp.data.pojo.ActivityCategory;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.TaskUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.CategoryTabStrip;
import net.minerex.newapp.ui.adapter.ActiviesCursorAdapter;
import net.minerex.newapp.ui.base.BaseListViewFragment;
import net.minerex.newapp.ui.mine.MineMessageActivity;
import net.minerex.newapp.ui.mine.QRCodeActivity;
import net.minerex.newapp.ui.thread.DocPutActivity;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.thread.ThreadListActivity;

/**
 * 活动广场
 */
public class SquareFragment extends BaseListViewFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys; their values are read back in onActivityCreated and by comefrom(), so they
     * must match what the two factory methods write.
     */
    private static final String ARG_POSITION = "position";
    private static final String BOARD_ID = "board_id";
    private static final String BOARD_NAME = "board_name";

    private static final int GET_SQUARE_ACTIVIES = 1;

    private static final String COME_FROM = "comefrom";

    /**
     * 0 for the activity square, 1 for a board's page: decides the adapter mode and the menu. Kept
     * in the arguments, so each instance has its own.
     */
    private int comefrom() {
        return getArguments().getInt(COME_FROM);
    }

    private View CurrentView;
    private View view;
    /**
     * Next page to request, 1-based; loadfirst resets it to 1, and it advances only after a full
     * page has been stored.
     */
    private int page = 1;
    private int mPoint;
    /**
     * An empty id selects the category query in onCreateLoader; a non-empty one must parse as an
     * integer wherever the board fab and the shortcut use it.
     */
    private String mBoard_ID = "";
    private String mBoard_Name;
    private String key = "";

    private Activities_Square_Dao activitiesDao;

    /**
     * Builds a square tab with an empty board id and mode 0, so the loader queries by the host's
     * category key.
     */
    public static SquareFragment newInstance(int position) {
        SquareFragment f = new SquareFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(BOARD_ID, "");
        b.putInt(COME_FROM, 0);
        f.setArguments(b);
        return f;
    }

    /**
     * Builds a board page with mode 1, so the board menu is inflated and the loader queries by
     * bid.
     */
    public static SquareFragment newInstance_board(int position, String bid, String bname) {
        SquareFragment f = new SquareFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(BOARD_ID, bid);
        b.putString(BOARD_NAME, bname);
        b.putInt(COME_FROM, 1);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base list view is wrapped inside this fragment's own layout by adding it to
        // square_container at full width and height.
        CurrentView = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        view = inflater.inflate(R.layout.activities_square_list_fragment, container, false);
        ((FrameLayout) view.findViewById(R.id.square_container)).addView(CurrentView, lp);
        return view;
    }

    /**
     * Contract for the host activity: getKey maps a tab position to the category key that is sent
     * to the API and used by the loader, and setFirst/getFirst keep, per position, whether the tab
     * still needs its first network load.
     */
    public interface iActivitySquare {
        String gethdsj();

        String gethdzt();

        String gethdpx();

        String getKey(int pos);

        void setFirst(int pos, boolean f);

        boolean getFirst(int pos);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before any request, since doGetActivities compares each result's size to it to
        // decide whether more pages exist.
        pagesize = 15;
        // The DAO must exist before initLoader below, because onCreateLoader reads from it;
        // setUserVisibleHint also treats a non-null DAO as the sign that this setup has run.
        activitiesDao = new Activities_Square_Dao(XiciApp.getContext());
        mPoint = (Integer) getArguments().get(ARG_POSITION);
        mBoard_ID = getArguments().getString(BOARD_ID);
        mBoard_Name = getArguments().getString(BOARD_NAME);
        // The key must be set before initLoader, because onCreateLoader passes it to the category
        // query; without such a host it stays empty.
        if (getActivity() instanceof iActivitySquare) {
            key = ((iActivitySquare) getActivity()).getKey(mPoint);
        }
        BaseListSetAdaper();
        // The tab position doubles as the loader id, and every restartLoader call in this class
        // uses the same id to replace this query.
        getLoaderManager().initLoader(mPoint, null, this);
        // Sort options stored under "hdpx"; onCreateOptionsMenu reads them later and skips them
        // when null.
        px_list = (List<ActivityCategory>) Hawk.get("hdpx");
        // The board fab is wired only for a ThreadListActivity host; its click parses the board
        // id, so that id must be numeric.
        if (getActivity() instanceof ThreadListActivity) {
            getActivity().findViewById(R.id.board_fab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DocPutActivity.start(getActivity(), Integer.parseInt(mBoard_ID), mBoard_Name, 1);
                }
            });
        }
    }

    @Override
    protected void onFinishRequest(boolean isRefreshFromTop, boolean error, boolean hasemore) {
        super.onFinishRequest(isRefreshFromTop, error, hasemore);
    }

    /**
     * Filter strings passed to the API; of these, only hdpx is changed in this class, by the sort
     * menu items.
     */
    String hdsj = "";
    String hdzt = "";
    String hdpx = "";
    private CategoryTabStrip tabs;

    /**
     * Fetches the current page; the result goes to the database rather than to the adapter, so the
     * list updates through the loader's cursor.
     */
    private void doGetActivities() {
        // The spinner is forced on only for the first page, and only if a pull-to-refresh has not
        // already shown it.
        if (!mSwipeLayout.isRefreshing() && page == 1) {
            mSwipeLayout.setRefreshing(true);
        }

        ApiClient.getActivites(getActivity(), key, hdsj, hdzt, hdpx, mBoard_ID, page, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    final Activities.ActivitiesResult result = Activities.parse(content);
                    // A null parse result counts as an error and ends the request without writing
                    // anything.
                    if (result != null) {
                        TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                // The insert runs off the main thread, and the finish callback
                                // waits for it in onPostExecute, so the list state is updated only
                                // after the rows are stored.
                                if (page <= 1) {
                                    activitiesDao.bulkInsert(result.list, key, mBoard_ID, 0);
                                } else {
                                    activitiesDao.bulkInsert(result.list, key, mBoard_ID, 1);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // The flags describe the page just stored, so they are computed
                                // before page advances; with pagesize 15, a result of 15 items
                                // reports more data and moves page from 1 to 2, while 14 items
                                // reports the end and leaves page unchanged, so a later loadnext
                                // asks for the same page.
                                SquareFragment.this.onFinishRequest(page == 1, false, result.list.size() >= pagesize);
                                if (result.list.size() >= pagesize) {
                                    page++;
                                }
                            }
                        });
                    } else {
                        SquareFragment.this.onFinishRequest(page == 1, true, false);
                    }

                } catch (XiciException e) {
                    // API errors are reported with code 1 and then end the request as a failure,
                    // so onFinishRequest runs in every outcome.
                    SquareFragment.this.OnApiException(e, 1);
                    SquareFragment.this.onFinishRequest(page == 1, true, false);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // A network failure leaves page unchanged, so the next loadnext asks for the same
                // page again.
                SquareFragment.this.onAPIFailure();
                SquareFragment.this.onFinishRequest(page == 1, true, false);
            }
        });

    }


    /**
     * Starts over from page 1; it is also called after the first cursor arrives and by the delayed
     * sort message.
     */
    @Override
    protected void loadfirst() {
        page = 1;
        doGetActivities();
    }

    @Override
    protected void loadnext() {
        doGetActivities();
    }

    @Override
    protected void listViewItemClick(AdapterView parent, View v, int position, long id) {
        // The clicked row is read from the adapter's cursor, and only its thread id and title are
        // copied into the Thread passed to the floor list.
        Activities activities = ((ActiviesCursorAdapter) mAdapter).getActivitiesItem(position);
        net.minerex.newapp.data.pojo.Thread thread = new net.minerex.newapp.data.pojo.Thread();
        thread.tid = activities.thread_id;
        thread.title = activities.title;
        Intent intent = FloorListActivity.getIntent(getActivity(), 0, thread, 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    @Override
    protected void buildListAdapter() {
        mAdapter = new ActiviesCursorAdapter(getActivity(), null, comefrom());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Chooses the query by board id: empty means the category key, otherwise the board; the
        // choice uses the field values at the moment the loader is created or restarted.
        return TextUtils.isEmpty(mBoard_ID) ? activitiesDao.getCursorLoaderByCategory(key)
                : activitiesDao.getCursorLoaderByBOARD(mBoard_ID);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ((ActiviesCursorAdapter) mAdapter).swapCursor(cursor);
        // On the first cursor the cached rows are shown, page 1 is then requested once, and the
        // host is told the first load is done, so later loader results do not fetch again.
        if (first) {
            loadfirst();
            first = false;
            if (getActivity() instanceof iActivitySquare) {
                ((iActivitySquare) getActivity()).setFirst(mPoint, first);
            }
        }
        showEmptyifNeed();
    }

    /**
     * Releases the adapter's cursor when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((ActiviesCursorAdapter) mAdapter).swapCursor(null);
    }

    @Override
    public void onDestroy() {
        // Drops a pending delayed reload so that loadfirst does not run after the fragment is
        // destroyed.
        handler.removeMessages(MSG_NEW);
        super.onDestroy();
        unregisterForContextMenu(getListView());
    }

    /**
     * Requires a host that implements iActivitySquare, because the cast is unchecked; restarting
     * the loader delivers a new cursor, and onLoadFinished fetches from the network only if the
     * host still marks this position as first.
     */
    public void doRefresh() {
        first = ((iActivitySquare) getActivity()).getFirst(mPoint);
        getLoaderManager().restartLoader(mPoint, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The DAO check skips calls that arrive before onActivityCreated, when the key and the
        // loader are not yet set up; a tab that becomes visible restarts its loader only while its
        // first load is still pending.
        if (getUserVisibleHint() && activitiesDao != null) {
            if (getActivity() instanceof iActivitySquare) {
                first = ((iActivitySquare) getActivity()).getFirst(mPoint);
            }
            if (first) {
                getLoaderManager().restartLoader(mPoint, null, this);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Board pages get the board menu; square tabs get one sort item per px_list entry, except
        // for the "all" key, which gets none.
        if (comefrom() == 1) {
            inflater.inflate(R.menu.board_huodong_actions, menu);
        } else {
            Log.d("devuser", String.valueOf(key));
            if (!TextUtils.equals(key, "all")) {
                if (null != px_list) {
                    for (int i = 0; i < px_list.size(); i++) {
                        // Item ids start at 20, so the first two entries get ids 20 and 21, which
                        // onOptionsItemSelected maps to "hot" and "latest"; each title is the
                        // entry's value followed by a fixed suffix.
                        menu.add(0, i + 20, 0, "").setTitle(px_list.get(i).value + "活动").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called by each sort choice before the loader restart and the delayed reload.
     */
    private void reSetList() {
        ApiClient.cancel(getActivity(), true);
    }

    private List<ActivityCategory> px_list;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Each sort choice sets hdpx, restarts the loader and replaces any pending MSG_NEW
            // with one due in 200 ms, so quick repeated taps lead to a single loadfirst with the
            // last order chosen.
            case 20:
                hdpx = "hot";
                reSetList();
                getLoaderManager().restartLoader(mPoint, null, this);
                handler.removeMessages(MSG_NEW);
                handler.sendEmptyMessageDelayed(MSG_NEW, 200);
                break;
            case 21:
                hdpx = "latest";
                reSetList();
                getLoaderManager().restartLoader(mPoint, null, this);
                handler.removeMessages(MSG_NEW);
                handler.sendEmptyMessageDelayed(MSG_NEW, 200);
                break;
            // Opens the message screen when logged in, and the login screen otherwise.
            case R.id.action_xiaoxi:
                if (XiciApp.islogined()) {
                    startActivity(new Intent(getActivity(), MineMessageActivity.class));
                } else {
                    startLoginActivity(0, "");
                }
                break;
            case R.id.action_sort_new:
                hdpx = "latest";
                reSetList();
                getLoaderManager().restartLoader(mPoint, null, this);
                handler.removeMessages(MSG_NEW);
                handler.sendEmptyMessageDelayed(MSG_NEW, 200);
                break;
            case R.id.action_sort_hot:
                hdpx = "hot";
                reSetList();
                getLoaderManager().restartLoader(mPoint, null, this);
                handler.removeMessages(MSG_NEW);
                handler.sendEmptyMessageDelayed(MSG_NEW, 200);
                break;
            case R.id.action_popular:
                QRCodeActivity.start(getActivity(), "", mBoard_ID, mBoard_Name, null);
                break;
            case R.id.action_desktop_activity:
                addShortcut();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addShortcut() {
        // Requests a home-screen shortcut through the launcher's install broadcast, named after
        // the board, with "duplicate" set to false.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, mBoard_Name);
        shortcut.putExtra("duplicate", false);
        Intent shortcutIntent = new Intent("net.minerex.newapp.board.shortcut");
        shortcutIntent.putExtra("boardname", mBoard_Name);
        // The board id is parsed here, so a non-numeric id throws before the broadcast is sent;
        // the inner intent carries the board name and id and uses CLEAR_TOP.
        shortcutIntent.putExtra("boardid", Integer.parseInt(mBoard_ID));
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.logo);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        getActivity().sendBroadcast(shortcut);
        Toast.makeText(getActivity(), "已添加快捷方式\"" + mBoard_Name + "\"到桌面", Toast.LENGTH_SHORT).show();
    }

    private static final int MSG_NEW = 1;
    FragmentTransaction transaction;
    /**
     * Receives the delayed MSG_NEW posted by the sort choices and reloads from page 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEW:
                    loadfirst();
                    break;
            }
        }
    };

}
