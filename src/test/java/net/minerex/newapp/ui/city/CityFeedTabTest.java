/*
 * Exercises the main screen's 同城 tab against the stub server. Each test logs in as a seeded user,
 * posts feeds through the API, opens the tab afresh with cityTab(), and waits on rows of the tab's
 * RecyclerView. Helpers inherited from CityScreens find rows by their content text and read shown
 * texts by view id, so most assertions compare lists of strings. The tests cover the topic feed
 * with paging and cache, the friends and nearby feeds, the top bar's double tap, likes, long-press
 * copy and deletion.
 */
package net.minerex.newapp.ui.city;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.ui.attention.TarentoActivity;
import net.minerex.newapp.ui.login2.LoginActivity;
import net.minerex.newapp.ui.main.CityFragment;
import net.minerex.newapp.ui.main.NewMainActivity;
import net.minerex.newapp.ui.mine.MineFeedsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The 同城 tab: its three feeds, the choice between them, the top bar's double tap, likes, deleting one's own feed. */
public class CityFeedTabTest extends CityScreens {

    /**
     * Reads the title of the feed the tab shows, from the activity held in the field main, which
     * each cityTab() call replaces.
     */
    private String title() {
        return text(main, R.id.title);
    }

    private static String feedTexts(CityFragment tab) {
        return texts(list(tab), R.id.content).toString();
    }

    @Test
    public void topicFeedShowsTopicsAndPagesAndIsCached() {
        login("秦淮小红", "hello5678");
        for (int i = 1; i <= 10; i++) post("第" + i + "条", 0, 0);
        XiciApp.logoutAccount();
        // Logging out before opening the tab means the feed is read as a guest.
        CityFragment tab = cityTab();
        // the topics, ten feeds of the first page, the footer; then the next page
        waitFor(() -> list(tab) != null && list(tab).getAdapter().getItemCount() == 1 + 10 + 1);
        // Newest first: the last of the ten posts heads the content texts, and the topic row,
        // which has no R.id.content, is skipped.
        assertEquals("第10条", texts(list(tab), R.id.content).get(0));
        assertEquals("[#晒晒你家附近的秋天#]", texts(list(tab), R.id.topic_title).toString());
        RecyclerView list = list(tab);
        // Scrolling to the footer is what asks for the second page; the item count rising past 12
        // shows that it arrived.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> list.getAdapter().getItemCount() > 1 + 10 + 1);
        // without the server, the first page comes from the cache
        ApiClient.setHost("http://127.0.0.1:1");
        try {
            CityFragment again = cityTab();
            waitFor(() -> list(again) != null && list(again).getAdapter().getItemCount() == 1 + 10 + 1);
            assertEquals("第10条", texts(list(again), R.id.content).get(0));
        } finally {
            // The stub server's address is restored even when an assertion fails, so later tests
            // can reach it.
            ApiClient.setHost("http://127.0.0.1:" + server.port());
        }
    }

    @Test
    public void friendsFeedNeedsLoginAndOffersTarentoWhenEmpty() {
        cityTab();
        main.findViewById(R.id.txt_friend).performClick();
        // Tapping the friends feed as a guest opens the login screen instead of the feed.
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        login("南京小明", "test1234");  // follows nobody
        CityFragment mine = cityTab();
        main.findViewById(R.id.txt_friend).performClick();
        // A user who follows nobody sees an empty list whose button reads 关注达人; tapping it must
        // open TarentoActivity.
        waitFor(() -> texts(list(mine), R.id.empty_btn).contains("关注达人"));
        list(mine).findViewById(R.id.empty_btn).performClick();
        assertEquals(TarentoActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        login("秦淮小红", "hello5678");  // follows 南京小明
        CityFragment hers = cityTab();
        main.findViewById(R.id.txt_friend).performClick();
        settle(300);
        assertEquals("好友圈", title());
        waitFor(() -> feedTexts(hers).contains("有人一起去中山陵爬山吗？"));
        // Only feeds from followed users may appear; the second seeded text must stay out of this
        // user's friends feed.
        assertFalse(feedTexts(hers).contains("今天的鸭血粉丝汤。"));
    }

    @Test
    public void nearbyFeedIsSortedByTheDevicesPositionAndTheChoiceIsKept() {
        login("秦淮小红", "hello5678");
        // post takes longitude before latitude and passes them in that order as the feed's float
        // pair.
        post("就在新街口", 118.78f, 32.04f);
        post("远在北京", 116.4f, 39.9f);
        CityFragment tab = cityTab();
        NewMainActivity first = main;
        main.findViewById(R.id.txt_nearby).performClick();
        settle(300);
        waitFor(() -> texts(list(tab), R.id.content).size() > 2);
        List<String> shown = texts(list(tab), R.id.content);
        assertEquals("附近动态", title());
        assertTrue(shown.toString(), shown.indexOf("就在新街口") < shown.indexOf("远在北京"));
        // Reopening the tab as the same user must show 附近动态 again; after logout the title falls
        // back to 同城圈.
        cityTab();  // the choice is kept for this user, not for another
        assertEquals("附近动态", title());
        // the profile that each main screen asks for has come back before the user logs out
        waitFor(() -> !text(first, R.id.mine_join_time).isEmpty() && !text(main, R.id.mine_join_time).isEmpty());
        XiciApp.logoutAccount();
        cityTab();
        assertEquals("同城圈", title());
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void doubleTapOnTheTopBarTakesTheShownFeedBackUp() {
        login("秦淮小红", "hello5678");
        for (int i = 1; i <= 10; i++) post("第" + i + "条", 118.78f, 32.04f);
        CityFragment tab = cityTab();
        ViewGroup bar = (ViewGroup) tab.getView().findViewById(R.id.app_bar);
        for (int feed : new int[]{0, R.id.txt_nearby, R.id.txt_city_circle}) {  // 同城圈, 附近, 同城圈 again
            if (feed != 0) main.findViewById(feed).performClick();
            settle(300);
            waitFor(() -> list(tab) != null && list(tab).getAdapter().getItemCount() > 10);
            RecyclerView list = list(tab);
            LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Waits until the list has really left its top, so that coming back to position 0 is a
            // visible change.
            waitFor(() -> rows.findFirstVisibleItemPosition() > 0);
            for (int i = 0; i < 4; i++) {  // down, up, down, up, beside the bar's buttons
                // i / 2 * 100 gives event times 0, 0, 100, 100: two taps 100 ms apart, each with
                // its down and up at one instant. They land at a quarter of the bar's width and
                // half the height of its first child.
                bar.dispatchTouchEvent(MotionEvent.obtain(i / 2 * 100, i / 2 * 100, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                        bar.getWidth() / 4f, bar.getChildAt(0).getHeight() / 2f, 0));
            }
            // For each of the three feed choices in turn, the double tap must bring the shown
            // feed's first row back into view.
            waitFor(() -> rows.findFirstVisibleItemPosition() == 0);
        }
    }

    /**
     * Finds the like button inside the row whose content reads text.
     */
    private static TextView zan(CityFragment tab, String text) {
        return (TextView) row(list(tab), text).findViewById(R.id.zan);
    }

    @Test
    public void likeShowsAtOnceAndReachesTheServer() throws Exception {
        login("秦淮小红", "hello5678");
        post("求赞的动态", 0, 0);
        XiciApp.logoutAccount();
        CityFragment guest = cityTab();
        waitFor(() -> row(list(guest), "求赞的动态") != null);
        zan(guest, "求赞的动态").performClick();
        // A guest's like opens the login screen rather than counting.
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        login("南京小明", "test1234");
        CityFragment tab = cityTab();
        waitFor(() -> row(list(tab), "求赞的动态") != null);
        zan(tab, "求赞的动态").performClick();
        settle(25);
        // Checked after only 25 ms, so ' 1' must show at once and not only after the server
        // answers.
        assertEquals(" 1", zan(tab, "求赞的动态").getText().toString());
        settle(500);
        // you_liked on the newest feed, read back from the server, confirms that the like arrived.
        assertEquals(1, newest().you_liked);
        zan(tab, "求赞的动态").performClick();
        settle(500);
        // A second tap takes the like back: the label returns to ' 赞' and the server's count to 0.
        assertEquals(" 赞", zan(tab, "求赞的动态").getText().toString());
        assertEquals(0, newest().likes_count);
    }

    @Test
    public void aRowBoundAgainShowsOnlyItsOwnFeedsLikers() throws Exception {
        login("秦淮小红", "hello5678");
        post("没人赞的", 0, 0);
        post("有人赞的", 0, 0);
        String id = newest().id;
        login("南京小明", "test1234");
        // The like is made through the API, so the guest's list loads with one feed that already
        // has a liker.
        call(h -> ApiCityClient.add_city_feeds_like(RuntimeEnvironment.getApplication(), id, h));
        XiciApp.logoutAccount();
        CityFragment tab = cityTab();
        waitFor(() -> row(list(tab), "有人赞的") != null && row(list(tab), "没人赞的") != null);
        RecyclerView list = list(tab);
        RecyclerView.ViewHolder liked = list.getChildViewHolder(row(list, "有人赞的"));
        int unliked = list.getChildAdapterPosition(row(list, "没人赞的"));
        // the row is bound again, to another feed, before its likers were laid out (as in a fast scroll)
        list.getAdapter().bindViewHolder(liked, liked.getAdapterPosition());
        // Binding first to its own position and then at once to the other row's position, with no
        // settle between, is what leaves the first binding's avatar loading still pending.
        list.getAdapter().bindViewHolder(liked, unliked);
        settle(100);
        // An avatar left from the first binding would show up here as a child of the likers view.
        assertEquals(0, ((ViewGroup) liked.itemView.findViewById(R.id.zan_avatars)).getChildCount());
    }

    @Test
    public void longPressOnAFeedsTextCopiesItAndOpensNothing() {
        login("秦淮小红", "hello5678");
        post("长按复制我", 0, 0);
        XiciApp.logoutAccount();
        CityFragment tab = cityTab();
        waitFor(() -> row(list(tab), "长按复制我") != null);
        View content = row(list(tab), "长按复制我").findViewById(R.id.content);
        // Takes any earlier started intent off the queue, so the null check below sees only what
        // the long press starts.
        nextStarted(main);
        long t = SystemClock.uptimeMillis();
        // Down and up sent 1000 ms apart, with a 1000 ms settle between them, make a press far
        // longer than the platform's long-press timeout.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        settle(1000);
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 2, 2, 0));
        settle(100);
        assertEquals("已经复制文本到剪切板~", ShadowToast.getTextOfLatestToast());
        // No screen may open, so the long press must not also act as a click on the row.
        assertNull(nextStarted(main));
    }

    @Test
    public void ownFeedDeletedFromMyFeeds() {
        login("秦淮小红", "hello5678");
        post("发错了", 0, 0);
        MineFeedsActivity mine = launch(MineFeedsActivity.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycle_list);
        waitFor(() -> row(list, "发错了") != null);
        row(list, "发错了").findViewById(R.id.delete_feed).performClick();
        // Presses the positive button of the deletion dialog.
        confirm();
        settle(500);
        assertNull(row(list, "发错了"));
        CityFragment tab = cityTab();
        // Waits for more than one content row, so the check runs on a loaded list and not on an
        // empty one.
        waitFor(() -> texts(list(tab), R.id.content).size() > 1);
        assertFalse(feedTexts(tab).contains("发错了"));
    }
}
