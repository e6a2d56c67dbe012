/*
 * Tests the signed-in user's own lists on the mine screens. Each test signs in through
 * MineTestBase helpers, opens a list screen from the drawer or toolbar, waits for the server's
 * rows, then acts on them. Results are checked both on screen and by calling ApiClient and
 * ApiCityClient directly through call, so a deletion counts only once the server's own answer
 * shows it. Two accounts appear: A, whose data has three threads and two favourites, and 秦淮小红,
 * whose one feed is deleted.
 */
package net.minerex.newapp.ui.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.data.pojo.Thread;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.ui.adapter.FavThreadCursorAdapter;
import net.minerex.newapp.ui.city.FeedDetailActivity;
import net.minerex.newapp.ui.main.NewMainActivity;
import net.minerex.newapp.ui.thread.FloorListActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-5 from the drawer and the toolbar: my feeds, my threads, my favourites, my messages. */
public class ListsJobsTest extends MineTestBase {

    private static final String A = "13800000001", A_PSW = "test1234", A_NAME = "南京小明";

    /** Opens a thread row and returns the thread the reader got. */
    private static Thread open(ListView list, int i) {
        // Lets the list lay out its rows first; getChildAt returns only laid-out rows, so clicking
        // before layout would pass no row view.
        settle(100);
        list.performItemClick(list.getChildAt(i), i, i);
        // The list's context is its hosting activity; started checks that it launched
        // FloorListActivity, and the reader's thread comes from the "thread" extra.
        return (Thread) started((android.app.Activity) list.getContext(), FloorListActivity.class).getSerializableExtra("thread");
    }

    private static void longPress(ListView list, int i) {
        // Calls the long-click listener directly instead of simulating a press, then confirms the
        // dialog it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
        confirm();
    }

    /** The toolbar's 清空, confirmed on its snackbar. */
    private static void clear(MineMessageActivity messages) {
        shadowOf(messages).clickMenuItem(R.id.action_clear);
        // The snackbar only appears after the menu click is handled, so its action is clicked
        // after a short settle.
        settle(100);
        messages.findViewById(R.id.snackbar_action).performClick();
    }

    @Test
    public void myFeedsDeleteTheOnlyOneAndShowNone() throws Exception {
        NewMainActivity main = signedIn("秦淮小红", "hello5678", "秦淮小红");
        MineFeedsActivity feeds = launch(MineFeedsActivity.class, fromDrawer(main, "动态", MineFeedsActivity.class));
        RecyclerView list = (RecyclerView) feeds.findViewById(R.id.recycle_list);
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.delete_feed) != null);
        list.getChildAt(0).findViewById(R.id.delete_feed).performClick();
        confirm();
        // Polls the server until the feed list is empty, so the next launch cannot still get the
        // deleted feed.
        waitFor(() -> call(h -> ApiCityClient.get_my_feeds(APP, "", h)).contains("\"data\":[]"));

        MineFeedsActivity again = launch(MineFeedsActivity.class);
        waitFor(() -> "还没有动态".contentEquals(String.valueOf(again.getSupportActionBar().getSubtitle())));
        assertEquals("您还没有发过动态~", text(again, R.id.empty_text));
    }

    @Test
    public void myThreadsAreStoredAndOpen() {
        NewMainActivity main = signedIn(A, A_PSW, A_NAME);
        MineThreadActivity threads = launch(MineThreadActivity.class, fromDrawer(main, "帖子", MineThreadActivity.class));
        ListView list = (ListView) threads.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 3);
        // Row 1 is the second of the three threads.
        assertEquals("周末去哪儿玩？", open(list, 1).title);
    }

    @Test
    public void favouritesOpenAndAreRemovedByLongPress() {
        NewMainActivity main = signedIn(A, A_PSW, A_NAME);
        FavDocActivity fav = launch(FavDocActivity.class, fromDrawer(main, "收藏", FavDocActivity.class));
        ListView list = (ListView) fav.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 2);
        assertEquals("夫子庙的小吃推荐", open(list, 0).title);

        // Removing the first favourite leaves one row and shows the removal toast.
        longPress(list, 0);
        waitFor(() -> list.getCount() == 1);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        Board left = ((FavThreadCursorAdapter) list.getAdapter()).getBoardItem(0);
        assertEquals("本月共读书目", left.boardName);
        // Removed elsewhere meanwhile: the server refuses and the screen says so.
        call(h -> ApiClient.doc_collectdel(APP, left.boardUrl, h));
        // The screen still lists the favourite removed through the API, so this second removal
        // gets the server's refusal shown as a toast.
        longPress(list, 0);
        waitFor(() -> "收藏不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void messagesOpenTheFeedOrTheProfileAndClearingIsHarmlessBeforeTheyLoad() throws Exception {
        cityToken();
        // Only a city token is set and nobody is signed in, so the screen asks the user to log in
        // and loads nothing.
        MineMessageActivity none = launch(MineMessageActivity.class);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        clear(none); // nothing has loaded: nothing to clear, no harm
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_text).getVisibility());

        login("秦淮小红", "hello5678");
        // Removing the follow before adding it again makes the follow happen anew for this run,
        // whatever earlier runs left; the like that follows gives A a second message.
        call(h -> ApiCityClient.remove_follow(APP, A_NAME, h));
        call(h -> ApiCityClient.add_follow(APP, A_NAME, h));
        Feed newest = Feed.parse(call(h -> ApiCityClient.get_other_feeds(APP, A_NAME, "", h))).list.get(0);
        call(h -> ApiCityClient.add_city_feeds_like(APP, newest.id, h));

        NewMainActivity main = signedIn(A, A_PSW, A_NAME);
        main.findViewById(R.id.mMessage).performClick();
        MineMessageActivity messages = launch(MineMessageActivity.class, started(main, MineMessageActivity.class));
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.recycle_list);
        // Two messages plus the list's footer make three items.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3); // two and the footer
        // Opening the messages brings A's unread badge on the server down to zero.
        waitFor(() -> call(h -> ApiCityClient.get_notice_ping(APP, h)).contains("\"badge\":0"));
        // The first row opens the liked feed by its id; the second opens the follower's profile.
        list.getChildAt(0).findViewById(R.id.message_view).performClick();
        assertEquals(newest.id, started(messages, FeedDetailActivity.class).getStringExtra("feedId"));
        list.getChildAt(1).findViewById(R.id.message_view).performClick();
        started(messages, UserProfileActivity.class);

        clear(messages);
        // Clearing reaches the server, whose message list is then empty.
        waitFor(() -> call(h -> ApiCityClient.get_my_message(APP, "", h)).contains("\"data\":[]"));
    }
}
