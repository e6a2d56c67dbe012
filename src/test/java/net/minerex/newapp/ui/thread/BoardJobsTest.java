/*
 * Tests the board parts of the app: the main screen's board tab for a guest and for a signed-in
 * user, the user's own boards and another user's, a board's page of events, and board search.
 * Every test starts as a guest and signs in midway where needed. Results are checked through the
 * intents screens start, mostly via board(), which reads the Board extra from a ThreadListActivity
 * intent. rows() waits for the asynchronously filled list before anything is read or tapped.
 */
package net.minerex.newapp.ui.thread;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;

import net.minerex.newapp.R;
import net.minerex.newapp.ScreenTestBase;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.ui.board.BoardSearchActivity;
import net.minerex.newapp.ui.main.NewMainActivity;
import net.minerex.newapp.ui.mine.MineBoardsActivity;
import net.minerex.newapp.ui.mine.OtherBoardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The board tab, my boards and a user's boards, a board's page, board search. */
public class BoardJobsTest extends ScreenTestBase {

    /**
     * Clearing the account makes each test start as a guest, whatever an earlier test signed in.
     * The welcome setting is set as MineTestBase.signedIn also does before a main screen launches.
     */
    @Before
    public void guest() {
        XiciApp.account = null;
        SettingUtil.setShowWelcome(true);
    }

    /** Asserts that the intent opens the given screen and returns it. */
    static Intent opens(Class<?> screen, Intent intent) {
        // Fails the test when the intent is for another screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Board board(Intent boardPage) {
        // The board page receives its Board as the serializable extra "board". The intent must
        // first be for ThreadListActivity.
        return (Board) opens(ThreadListActivity.class, boardPage).getSerializableExtra("board");
    }

    /** Waits for the list under root to hold n rows (its footer not counted) and returns it. */
    static ListView rows(View root, int n) {
        ListView list = (ListView) root.findViewById(android.R.id.list);
        // The adapter stays null until data arrives, and a footer wraps it in a
        // HeaderViewListAdapter, so the wrapped count is compared. For example, 2 boards plus a
        // footer give a wrapper count of 3 and an inner count of 2.
        waitFor(() -> {
            ListAdapter a = list.getAdapter();
            return a != null && (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount() == n;
        });
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(AbsListView list, int i) {
        // The row view is built by the adapter rather than taken from the list's children, so it
        // works even before layout. Position and id are both i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * As a guest the tab shows the login prompt and recommended boards. After sign-in it lists the
     * user's two boards.
     */
    @Test
    public void boardTabShowsRecommendedBoardsToGuestsAndOwnBoardsToUsers() {
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity main = controller.get();
        ((CommonTabLayout) main.findViewById(R.id.tl_2)).setCurrentTab(2);
        View tab = main.findViewById(R.id.forum_circle_content);
        assertEquals(View.VISIBLE, ((View) tab.getParent()).findViewById(R.id.login_txt).getVisibility());
        RecyclerView reco = (RecyclerView) tab.findViewById(R.id.recycle_list);
        // Waits for at least four items and for position 1 to be bound, since its view holder is
        // null until laid out.
        waitFor(() -> reco.getAdapter().getItemCount() >= 4 && reco.findViewHolderForAdapterPosition(1) != null);
        View second = reco.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("秦淮美食", text(second, R.id.board_name));
        second.performClick();
        assertEquals("秦淮美食", board(nextStarted(main)).boardName);

        login("南京小明", "test1234");
        // Pausing and resuming is how the test gets the tab to take up the new sign-in; the settle
        // lets that start before rows waits.
        controller.pause().resume();
        settle(100);
        ListView mine = rows(main.findViewById(R.id.forum_circle_content), 2);
        assertEquals("南京生活", text(mine.getAdapter().getView(0, null, mine), R.id.boardname));
        tap(mine, 1);
        // Row 1 of the user's boards is 秦淮美食, whose boardUrl 102 the search test also shows.
        assertEquals(102, board(nextStarted(main)).boardUrl);
    }

    @Test
    public void myBoardsOpenPostingAndAUsersBoardsOpenTheBoard() {
        login("南京小明", "test1234");
        MineBoardsActivity mineBoards = launch(MineBoardsActivity.class);
        // On my boards a tap opens posting in that board rather than its page, with the board's id
        // and name passed as bid and bname.
        tap(rows(mineBoards.findViewById(R.id.container), 2), 1);
        Intent post = opens(DocPutActivity.class, nextStarted(mineBoards));
        assertEquals(102, post.getIntExtra("bid", 0));
        assertEquals("秦淮美食", post.getStringExtra("bname"));

        // This userId yields one board, 读书会, which opens as board 103.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), OtherBoardActivity.class)
                .putExtra("userId", "10002").putExtra("userName", "秦淮小红");
        OtherBoardActivity others = launch(OtherBoardActivity.class, other);
        ListView list = rows(others.findViewById(R.id.container), 1);
        assertEquals("读书会", text(list.getAdapter().getView(0, null, list), R.id.boardname));
        tap(list, 0);
        assertEquals(103, board(nextStarted(others)).boardUrl);
    }

    @Test
    public void unknownUsersBoardsShowTheServersMessage() {
        login("南京小明", "test1234");
        Intent other = new Intent(RuntimeEnvironment.getApplication(), OtherBoardActivity.class)
                .putExtra("userId", "99999").putExtra("userName", "无名");
        OtherBoardActivity others = launch(OtherBoardActivity.class, other);
        waitFor(() -> "用户未找到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(others.findViewById(R.id.container), 0).getCount());
    }

    /**
     * A guest sees no posting button. A signed-in user sees the board's event, opens it, posts in
     * the board and adds a home-screen shortcut.
     */
    @Test
    public void boardPageListsItsEventsOpensThemAndPostsInTheBoard() {
        Board outdoor = new Board();
        outdoor.boardUrl = 104;
        outdoor.boardName = "户外活动";
        ThreadListActivity guestPage = launch(ThreadListActivity.class,
                ThreadListActivity.getIntent(RuntimeEnvironment.getApplication(), outdoor, 0));
        // Without an account the posting button is hidden.
        assertEquals(View.GONE, guestPage.findViewById(R.id.board_fab).getVisibility());

        login("南京小明", "test1234");
        ThreadListActivity page = launch(ThreadListActivity.class,
                ThreadListActivity.getIntent(RuntimeEnvironment.getApplication(), outdoor, 0));
        assertEquals("户外活动", page.getSupportActionBar().getTitle().toString());
        ListView list = rows(page.findViewById(R.id.container), 1);
        assertEquals("中山陵秋季徒步", text(list.getAdapter().getView(0, null, list), R.id.title));
        tap(list, 0);
        Intent floors = opens(FloorListActivity.class, nextStarted(page));
        // The full name is needed because a plain Thread would mean java.lang.Thread.
        assertEquals("中山陵秋季徒步", ((net.minerex.newapp.data.pojo.Thread) floors.getSerializableExtra("thread")).title);

        // The posting button passes the page's board id as bid, here 104.
        page.findViewById(R.id.board_fab).performClick();
        assertEquals(104, opens(DocPutActivity.class, nextStarted(page)).getIntExtra("bid", 0));

        shadowOf(page).clickMenuItem(R.id.action_desktop_activity);
        // The shortcut is sent as a broadcast. The first one recorded is taken, so no other
        // broadcast may be sent earlier in this test.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // EXTRA_SHORTCUT_INTENT holds the intent the shortcut will launch, which carries the board
        // id as boardid.
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("net.minerex.newapp.board.shortcut", shortcut.getAction());
        assertEquals(104, shortcut.getIntExtra("boardid", 0));
    }

    /**
     * An empty keyword gives a toast, an unmatched one shows the empty text, and 美食 finds one
     * board, which then opens its page.
     */
    @Test
    public void boardSearchFindsBoardsAndOpensOne() {
        BoardSearchActivity search = launch(BoardSearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.forum_search_edit);
        // Calling onEditorAction with the search action acts as the keyboard's search key.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.forum_search_empty), ShadowToast.getTextOfLatestToast());

        keyword.setText("没有这个版");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView empty = (TextView) search.findViewById(R.id.forum_empty);
        // The empty text is set only once the server answers, so it is awaited.
        waitFor(() -> search.getString(R.string.forum_search_none).contentEquals(empty.getText()));

        keyword.setText("美食");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) search.findViewById(R.id.forum_list);
        // The result list fills asynchronously; exactly one match is expected.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("秦淮美食", text(list.getAdapter().getView(0, null, list), R.id.circle_name));
        tap(list, 0);
        Board found = board(nextStarted(search));
        assertEquals(102, found.boardUrl);
        assertEquals("秦淮美食", found.boardName);
    }
}
