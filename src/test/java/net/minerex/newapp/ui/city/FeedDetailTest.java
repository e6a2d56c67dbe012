/*
 * Tests FeedDetailActivity as reached from the 同城 tab. setUp logs in a seeded user; open() taps a
 * feed row, checks that the tap started the detail, and launches it from that intent. Comments are
 * typed into the edit box and sent, and the results are checked both in the detail's list and in
 * what the stub server returns through the API. Going back then shows the tab's row with the new
 * counts. Other tests cover comment paging, sharing, deleting one's own feed, an empty id and a
 * stale city token.
 */
package net.minerex.newapp.ui.city;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.orhanobut.hawk.Hawk;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.FeedCommentItem;
import net.minerex.newapp.data.pojo.FeedDetail;
import net.minerex.newapp.data.pojo.FeedComments;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 动态详情: the feed, its comments, replies, likes, deletes, and what the feed list learns of them. */
public class FeedDetailTest extends CityScreens {

    private static final String FEED = "玄武湖边的银杏黄了。";  // 南京小明's, with 秦淮小红's comment

    @Before
    public void setUp() {
        login("南京小明", "test1234");
    }

    /** Taps the feed in the 同城 tab and opens the detail it asks for. */
    private FeedDetailActivity open(String feed) {
        // cityTab runs once per test, so later opens reuse the same main screen and tab and the
        // list keeps whatever the detail changed.
        if (main == null) cityTab();
        waitFor(() -> row(list(tab), feed) != null);
        row(list(tab), feed).performClick();
        Intent intent = nextStarted(main);
        assertEquals(FeedDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail is launched with the very intent the row tap started, so its feedId extra is
        // the one the list supplied.
        return launch(FeedDetailActivity.class, intent);
    }

    private static RecyclerView comments(FeedDetailActivity detail) {
        return (RecyclerView) detail.findViewById(R.id.recycle_list);
    }

    private static void comment(FeedDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.comment_edit)).setText(text);
        detail.findViewById(R.id.comment_send).performClick();
        // Returns only once the sent comment shows as a row, so back-to-back comments do not
        // overlap.
        waitFor(() -> row(comments(detail), text) != null);
    }

    /** The comments of the feed as the server has them. */
    private static List<FeedCommentItem> serverComments(String feedId) throws Exception {
        return FeedComments.parse(call(h -> ApiCityClient.get_city_feeds_comments(RuntimeEnvironment.getApplication(), feedId, "", h))).comment_list;
    }

    @Test
    public void commentReplyDeleteAndLikeReachTheServerAndTheList() throws Exception {
        FeedDetailActivity detail = open(FEED);
        waitFor(() -> row(comments(detail), "真好看！") != null);
        // Tapping another user's comment sets up a reply to that user, and the hint then names
        // them.
        row(comments(detail), "真好看！").performClick();  // a reply to 秦淮小红
        settle(25);
        assertEquals("回复 秦淮小红:", ((EditText) detail.findViewById(R.id.comment_edit)).getHint().toString());
        comment(detail, "谢谢");
        // Row 0 is the feed itself, and its reply button switches the edit box back to commenting
        // on the feed.
        comments(detail).getChildAt(0).findViewById(R.id.reply).performClick();  // to the feed again
        settle(25);
        comment(detail, "要删的评论");
        row(comments(detail), "要删的评论").performClick();
        confirm();
        settle(300);
        assertNull(row(comments(detail), "要删的评论"));
        List<FeedCommentItem> onServer = serverComments(detail.getIntent().getStringExtra("feedId"));
        // The seeded comment plus the reply make two, so the deleted comment is gone from the
        // server as well. The reply comes second and carries the name it answered.
        assertEquals(2, onServer.size());
        assertEquals("谢谢", onServer.get(1).text);
        assertEquals("秦淮小红", onServer.get(1).to_screen_name);

        comments(detail).getChildAt(0).findViewById(R.id.zan).performClick();
        settle(300);
        // Row 0's like button belongs to the feed; after the tap it reads ' 2'.
        assertEquals(" 2", text(comments(detail).getChildAt(0), R.id.zan));
        detail.onBackPressed();
        // After going back, the tab's row for the same feed must show two comments and two likes.
        waitFor(() -> " 2".equals(text(row(list(tab), FEED), R.id.reply)) && " 2".equals(text(row(list(tab), FEED), R.id.zan)));
    }

    @Test
    public void commentsArePaged() {
        FeedDetailActivity detail = open("有人一起去中山陵爬山吗？");
        waitFor(() -> comments(detail).getChildCount() > 1);
        // Twenty-one new comments overflow a 20-comment page, so the 21st only arrives with the
        // second page.
        for (int i = 1; i <= 21; i++) comment(detail, "第" + i + "楼");
        detail.finish();
        FeedDetailActivity again = open("有人一起去中山陵爬山吗？");
        RecyclerView list = comments(again);
        waitFor(() -> list.getAdapter().getItemCount() == 1 + 20 + 1);  // the feed, a page, the footer
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> row(list, "第21楼") != null);
    }

    @Test
    public void feedIsSharedByItsAddress() throws Exception {
        FeedDetailActivity detail = open(FEED);
        // The menu may not exist at launch, so the test waits for item 2 before clicking it.
        waitFor(() -> shadowOf(detail).getOptionsMenu() != null && shadowOf(detail).getOptionsMenu().findItem(2) != null);
        shadowOf(detail).clickMenuItem(2);
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Chooses the first entry of the share board; the test then reads the log under the tag
        // ShareAction.
        board.clickOnItem(0);
        String url = FeedDetail.parse(call(h -> ApiCityClient.get_city_feeds_detial(RuntimeEnvironment.getApplication(),
                detail.getIntent().getStringExtra("feedId"), h))).share_url;
        // The shared address must equal the share_url the server gives for this feed id, read back
        // through the detail API.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.contains("url=" + url + ","));
    }

    @Test
    public void ownFeedDeletedFromItsDetailLeavesTheList() {
        post("留下的动态", 0, 0);
        post("要删的动态", 0, 0);
        FeedDetailActivity detail = open("要删的动态");
        EditText box = (EditText) detail.findViewById(R.id.comment_edit);
        // This hint shows once the detail has loaded a feed with no comments, so deletion runs on
        // a loaded page.
        waitFor(() -> "还没有评论，快来抢沙发吧~".contentEquals(box.getHint()));
        waitFor(() -> shadowOf(detail).getOptionsMenu() != null && shadowOf(detail).getOptionsMenu().findItem(1) != null);
        shadowOf(detail).clickMenuItem(1);
        waitFor(detail::isFinishing);
        // Deleting closes the detail, and the tab's list drops that one row while keeping the
        // others.
        waitFor(() -> row(list(tab), "要删的动态") == null && row(list(tab), FEED) != null);
        assertNotNull(row(list(tab), "留下的动态"));  // only the deleted row leaves

        // Reopened by its id, the deleted feed makes the detail finish itself and toast that the
        // feed is gone.
        FeedDetailActivity.start(main, detail.getIntent().getStringExtra("feedId"));
        FeedDetailActivity gone = launch(FeedDetailActivity.class, nextStarted(main));
        waitFor(gone::isFinishing);
        assertEquals("动态被外星人叼走了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badIdIsRefusedAndAStaleTokenIsReplaced() {
        cityTab();
        FeedDetailActivity.start(main, "");
        // An empty id is refused at launch: the detail is already finishing and toasts 动态ID有误.
        assertTrue(launch(FeedDetailActivity.class, nextStarted(main)).isFinishing());
        assertEquals("动态ID有误", ShadowToast.getTextOfLatestToast());

        // A stale token in Hawk makes the detail's first request fail. The app replaces the token,
        // but the shown list stays without the feed until a refresh.
        Hawk.put("city_token", "stale");
        FeedDetailActivity detail = open(FEED);
        waitFor(() -> !"stale".equals(Hawk.get("city_token")));
        assertNull(row(comments(detail), FEED));
        ((BaseRecycleFragment) detail.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        waitFor(() -> row(comments(detail), FEED) != null);
    }
}
