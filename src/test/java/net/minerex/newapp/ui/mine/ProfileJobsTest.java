/*
 * Tests another user's profile screen, opened as a user would: the signed-in user opens their
 * followers' list and taps the row shown under a given name. Because each visit launches a new
 * screen from that list, a later visit shows what the server kept. The tests cover likes,
 * following, a remark that renames her in the list, the header counters that open her feeds,
 * threads, boards and follows, a guest sent to log in, and mail to her.
 */
package net.minerex.newapp.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.ui.attention.FollowListActivity;
import net.minerex.newapp.ui.attention.OtherFollowListActivity;
import net.minerex.newapp.ui.attention.PeopleTestBase;
import net.minerex.newapp.ui.image.ImageViewActivity;
import net.minerex.newapp.ui.login2.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A user's profile (with the screens its counters open) and mail to a user. */
public class ProfileJobsTest extends PeopleTestBase {

    /**
     * Her feed entry's text. A profile counts as loaded once this is shown.
     */
    private static final String FEED = "#晒晒你家附近的秋天# 今天的鸭血粉丝汤。";

    /** 秦淮小红's profile, opened from my followers' list (where she shows as named) as the user does. */
    private static UserProfileActivity herProfile(String shownAs) {
        // The list is launched afresh on each call, so every call yields a new profile screen
        // loaded from the server.
        FollowListActivity fans = launch(FollowListActivity.class,
                new Intent(app(), FollowListActivity.class).putExtra("type", 2));
        // The row is found by the name it shows, which becomes the remark once one is set; hence
        // shownAs.
        row(fans, shownAs).findViewById(R.id.follow_view).performClick();
        UserProfileActivity profile = launch(UserProfileActivity.class, nextStarted(fans));
        // Waiting for the feed means the header and feed are read after the first load.
        waitFor(() -> shown(profile, FEED) != null);
        return profile;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The follow action's title tracks the state: 已关注 when followed, +关注 when not, as the tests
     * assert.
     */
    private static CharSequence followTitle(Activity a) {
        return ((Toolbar) a.findViewById(R.id.screen_default_toolbar)).getMenu().findItem(R.id.action_guanzhu).getTitle();
    }

    /** Taps a counter of the profile's header and returns what it started. */
    private static Intent counter(Activity profile, int id) {
        // Returns the next started intent, or null when the tap started nothing, as the fans check
        // relies on.
        profile.findViewById(id).performClick();
        return nextStarted(profile);
    }

    /**
     * Likes, follows and remarks her, reopens to see all three kept, then unfollows and reopens to
     * see that undone.
     */
    @Test
    public void profileFeedsLikeFollowRemarkUnfollow() {
        login("南京小明", "test1234");
        UserProfileActivity profile = herProfile("秦淮小红");
        assertEquals("秦淮小红", text(profile, R.id.mine_name));
        assertEquals("0", text(profile, R.id.fans_num));
        // The like count is shown with a leading space, so " 1" means one like.
        profile.findViewById(R.id.zan).performClick();
        waitFor(() -> shown(profile, " 1") != null);
        profile.findViewById(R.id.one_pic).performClick();
        assertEquals(ImageViewActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        // Before a follow, the avatar tap gives only a toast.
        profile.findViewById(R.id.m_avatar).performClick(); // a remark needs a follow first
        assertEquals("您还没有关注TA呢~", ShadowToast.getTextOfLatestToast());

        menu(profile, R.id.action_guanzhu);
        assertEquals("已关注", followTitle(profile).toString());
        assertEquals("1", text(profile, R.id.fans_num));
        // Lets the follow reach the server before the remark is set.
        settle(300);
        profile.findViewById(R.id.m_avatar).performClick();
        assertTrue(input("小红"));
        settle(300);
        UserProfileActivity again = herProfile("小红"); // the server kept the like, the follow and the remark
        assertEquals(" 1", text(again, R.id.zan));
        assertEquals("小红", text(again, R.id.mine_name));
        // The follow title is set after loading, so it is awaited rather than read at once.
        waitFor(() -> "已关注".contentEquals(followTitle(again)));

        menu(again, R.id.action_guanzhu); // unfollow, confirmed on the Snackbar
        // The unfollow takes effect only once the Snackbar action is tapped.
        again.findViewById(R.id.snackbar_action).performClick();
        assertEquals("+关注", followTitle(again).toString());
        settle(300);
        UserProfileActivity last = herProfile("小红");
        waitFor(() -> "+关注".contentEquals(followTitle(last)));
        assertEquals("0", text(last, R.id.fans_num));
    }

    @Test
    public void countersOpenTheUsersFeedsThreadsBoardsAndFollows() {
        login("南京小明", "test1234");
        UserProfileActivity profile = herProfile("秦淮小红");
        OtherFeedActivity feeds = launch(OtherFeedActivity.class, counter(profile, R.id.other_feed));
        waitFor(() -> shown(feeds, FEED) != null);
        OtherThreadActivity threads = launch(OtherThreadActivity.class, counter(profile, R.id.other_thread));
        waitFor(() -> shown(threads, "夫子庙的小吃推荐") != null);
        OtherBoardActivity boards = launch(OtherBoardActivity.class, counter(profile, R.id.other_board));
        waitFor(() -> shown(boards, "读书会") != null);
        OtherFollowListActivity follows = launch(OtherFollowListActivity.class, counter(profile, R.id.other_attention));
        assertEquals("秦淮小红的关注", follows.getSupportActionBar().getTitle().toString());
        row(follows, "南京小明");
        // With no followers the counter shows a toast and starts no screen; the null check below
        // confirms it.
        profile.findViewById(R.id.other_fans).performClick(); // nobody follows her
        assertEquals("暂无更多粉丝", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(profile));
    }

    @Test
    public void aGuestWhoLikesIsSentToLogIn() {
        login("南京小明", "test1234");
        UserProfileActivity profile = herProfile("秦淮小红");
        // The account is dropped after the profile has loaded, so the like tap is made as a guest.
        XiciApp.logoutAccount();
        profile.findViewById(R.id.zan).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
    }

    @Test
    public void mailToAUserFromTheProfile() {
        login("南京小明", "test1234");
        UserProfileActivity profile = herProfile("秦淮小红");
        menu(profile, R.id.action_mail);
        AppMailItemActivity mail = launch(AppMailItemActivity.class, nextStarted(profile));
        assertEquals("秦淮小红", text(mail, R.id.name));
        // Empty content is refused with a toast, and the screen stays open.
        mail.findViewById(R.id.btn_send).performClick();
        assertEquals("飞语内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) mail.findViewById(R.id.et_content)).setText("周末一起去夫子庙？");
        mail.findViewById(R.id.btn_send).performClick();
        // A successful send finishes the mail screen, and the toast is checked after that.
        waitFor(mail::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }
}
