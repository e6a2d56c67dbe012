/*
 * Drives the follow lists, the recommended-people screen and the QR card through their real
 * activities against the stub server, as logged-in, newly registered or guest users. Tests tap
 * rows, dialog choices and menu items, then wait for rows, toasts or started intents. The relation
 * button's tag holds the drawable id of the current relation, so comparing it with friend_jgz,
 * friend_ygz or friend_hxgz tells the follow state. Server state carries across steps within a
 * test: a follow or remark made in one list must show in a list opened afterwards.
 */
package net.minerex.newapp.ui.attention;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.MyUser;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.support.util.DecriptTool;
import net.minerex.newapp.ui.city.CityFollowFragment;
import net.minerex.newapp.ui.login2.LoginActivity;
import net.minerex.newapp.ui.main.CityFragment;
import net.minerex.newapp.ui.main.NewMainActivity;
import net.minerex.newapp.ui.mine.AppMailItemActivity;
import net.minerex.newapp.ui.mine.MineDetailActivity;
import net.minerex.newapp.ui.mine.UserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.TestUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Follow lists, recommended people and the QR card with referrals, driven through their screens. */
public class FollowJobsTest extends PeopleTestBase {

    /** Opens a row of the main screen's drawer and returns what it started. */
    private static Intent drawer(NewMainActivity main, int position) {
        ((ListView) main.findViewById(R.id.menu_items)).performItemClick(null, position, 0);
        // Gives the item click time to act before the intent it started is read.
        settle(300);
        // Only the intent is returned; callers launch the activity from it themselves.
        return nextStarted(main);
    }

    /** Taps a row's relation button once the list has settled (my lists load twice as they open). */
    private static void tapRelation(Activity list, String name) {
        // The row is looked up again after settling, because the second load can replace the row
        // view found first and a click on that one would be lost.
        row(list, name);
        settle(300);
        row(list, name).findViewById(R.id.relation).performClick();
    }

    private static Object relationTag(Activity list, String name) {
        return row(list, name).findViewById(R.id.relation).getTag();
    }

    @Test
    public void myFollowersAndFollowsFromTheDrawer() {
        SettingUtil.setShowWelcome(true);
        login("南京小明", "test1234");
        NewMainActivity main = launch(NewMainActivity.class);
        // Drawer row 3 opens the list titled as my fans; row 2, used below, opens my follows.
        FollowListActivity fans = launch(FollowListActivity.class, drawer(main, 3));
        assertEquals("我的粉丝", fans.getSupportActionBar().getTitle().toString());
        tapRelation(fans, "秦淮小红");
        pick(0); // follow back
        // Following a fan back turns the tag into friend_hxgz, and the follows list opened next
        // shows the same tag.
        waitFor(() -> relationTag(fans, "秦淮小红").equals(R.drawable.friend_hxgz));

        FollowListActivity follows = launch(FollowListActivity.class, drawer(main, 2));
        assertEquals(R.drawable.friend_hxgz, relationTag(follows, "秦淮小红"));
        tapRelation(follows, "秦淮小红");
        pick(0); // remark
        // input returns whether the remark was accepted; the reopened list then shows the remark
        // as the row name with the real name in brackets.
        assertTrue(input("小红"));
        FollowListActivity again = launch(FollowListActivity.class, drawer(main, 2));
        row(again, "小红");
        assertNotNull(shown(again, "(秦淮小红)"));

        tapRelation(again, "小红");
        pick(1); // mail
        Intent mail = nextStarted(again);
        assertEquals(AppMailItemActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("秦淮小红", mail.getStringExtra("name"));

        tapRelation(again, "小红");
        // The unfollow only takes effect once the Snackbar action is tapped; after that the
        // follows list shows its empty message.
        pick(2); // unfollow, confirmed on the Snackbar
        again.findViewById(R.id.snackbar_action).performClick();
        settle(300);
        FollowListActivity last = launch(FollowListActivity.class, drawer(main, 2));
        waitFor(() -> shown(last, "您还没有关注任何人~") != null);
    }

    @Test
    public void remarkErrorsShowTheServersMessageAndLongRemarksAreRefused() {
        SettingUtil.setShowWelcome(true);
        login("南京小明", "test1234");
        // The followed user is named by the SHA1 of the id, not the plain id.
        String her = DecriptTool.SHA1("10002");
        call(h -> ApiCityClient.add_follow(app(), her, h));
        FollowListActivity follows = launch(FollowListActivity.class, drawer(launch(NewMainActivity.class), 2));
        tapRelation(follows, "秦淮小红");
        pick(0);
        // An eleven-character remark is refused.
        assertFalse(input("一二三四五六七八九十一"));
        // Dropping the follow after the dialog opened lets the next remark pass the local check
        // but fail on the server, whose message must appear as the toast.
        call(h -> ApiCityClient.remove_follow(app(), her, h)); // unfollowed elsewhere meanwhile
        assertTrue(input("小红"));
        waitFor(() -> "关注后才能设置备注".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anotherUsersFollowersFromTheProfileAndFollowFromTheList() throws Exception {
        MyUser me = register("13900000021");
        call(h -> ApiCityClient.add_follow(app(), DecriptTool.SHA1("10001"), h));
        // The type extra 1 opens the list that holds the user just followed.
        FollowListActivity follows = launch(FollowListActivity.class,
                new Intent(app(), FollowListActivity.class).putExtra("type", 1));
        row(follows, "南京小明").findViewById(R.id.follow_view).performClick();
        UserProfileActivity profile = launch(UserProfileActivity.class, nextStarted(follows));
        waitFor(() -> shown(profile, "喜欢在城里到处走走") != null);
        profile.findViewById(R.id.other_fans).performClick();
        Intent fansIntent = nextStarted(profile);
        OtherFollowListActivity fans = launch(OtherFollowListActivity.class, fansIntent);
        assertEquals("南京小明的粉丝", fans.getSupportActionBar().getTitle().toString());
        // The viewer's own row hides the relation button.
        assertEquals(View.GONE, row(fans, me.screen_name).findViewById(R.id.relation).getVisibility());
        tapRelation(fans, "秦淮小红");
        pick(0);
        // Choice 0 follows her at once: the tag becomes friend_ygz and the button stays shown, and
        // a fresh list loaded from the server agrees.
        assertEquals(R.drawable.friend_ygz, relationTag(fans, "秦淮小红"));
        assertTrue(row(fans, "秦淮小红").findViewById(R.id.relation).isShown());
        OtherFollowListActivity again = launch(OtherFollowListActivity.class, fansIntent);
        // The tag is a boxed Integer; the cast unboxes it for the int comparison.
        waitFor(() -> R.drawable.friend_ygz == (Integer) relationTag(again, "秦淮小红"));

        XiciApp.logoutAccount(); // a guest is sent to log in
        // After logout the same list is opened as a guest, and the follow choice starts
        // LoginActivity instead.
        OtherFollowListActivity guest = launch(OtherFollowListActivity.class, fansIntent);
        tapRelation(guest, "秦淮小红");
        pick(0);
        assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());
    }

    @Test
    public void recommendedPeopleFollowAnotherBatchAndOpenTheFriendFeed() throws Exception {
        SettingUtil.setShowWelcome(true);
        register("13900000022");
        // Ten extra users make the recommendations span more than one batch.
        for (int i = 1; i <= 10; i++) TestUsers.add(server, "新朋友" + i, "abc12345", ""); // more than one batch
        CityFragment.clearFragment(); // the tab's fragment is kept in a static: not one of an earlier test's
        NewMainActivity main = launch(NewMainActivity.class);
        settle(500);
        TarentoActivity tarento = launch(TarentoActivity.class);
        row(tarento, "秦淮小红");
        // With nobody followed the button only shows a toast, and nothing is started.
        tarento.findViewById(R.id.bottom_button).performClick(); // nobody followed yet
        waitFor(() -> "好友圈暂无动态".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(tarento));

        tapRelation(tarento, "南京小明");
        assertEquals(R.drawable.friend_ygz, relationTag(tarento, "南京小明"));
        settle(300);
        menu(tarento, R.id.action_change); // the next batch: the people after 新朋友8, the last one shown
        waitFor(() -> shown(tarento, "新朋友9") != null && shown(tarento, "秦淮小红") == null);
        assertNull(shown(tarento, "南京小明"));
        // The new batch shows people not yet followed, tagged friend_jgz.
        assertEquals(R.drawable.friend_jgz, relationTag(tarento, "新朋友9"));
        menu(tarento, R.id.action_change); // nobody after 新朋友10: from the start again
        waitFor(() -> shown(tarento, "秦淮小红") != null && shown(tarento, "新朋友10") == null);

        // Now that someone is followed, the button returns to the main screen, selects tab 1 and
        // makes the city tab show CityFollowFragment.
        tarento.findViewById(R.id.bottom_button).performClick();
        settle(800);
        assertEquals(NewMainActivity.class.getName(), nextStarted(tarento).getComponent().getClassName());
        assertEquals(1, ((CommonTabLayout) main.findViewById(R.id.tl_2)).getCurrentTab());
        Fragment city = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CityFragment).findFirst().get();
        waitFor(() -> city.getChildFragmentManager().findFragmentById(R.id.content) instanceof CityFollowFragment);

        // Built directly rather than launched, so the test controls the lifecycle and can destroy
        // the screen before the main screen would open.
        ActivityController<TarentoActivity> left = Robolectric.buildActivity(TarentoActivity.class).setup();
        row(left.get(), "新朋友10"); // the batch after the one shown last
        left.get().findViewById(R.id.bottom_button).performClick();
        left.pause().stop().destroy(); // gone before the main screen would open
        settle(800);
        // A destroyed screen must start nothing.
        assertNull(nextStarted(left.get()));
    }

    @Test
    public void myQrCardReferralCodeHistorySaveAndShare() throws Exception {
        MyUser me = register("13900000023");
        MyQRCodeActivity qr = qrCard();
        waitFor(() -> ((ImageView) qr.findViewById(R.id.myqrcode)).getDrawable() != null);
        // The summary shows the user id as the referral code.
        assertEquals("推荐码:" + me.user_id, ((TextView) qr.findViewById(R.id.my_summary)).getText().toString());
        waitFor(() -> qr.findViewById(R.id.buttom_two).isShown());

        // Three codes in turn: the user's own id is refused, an unknown code gets a not-found
        // toast and keeps the two-button row, and a valid one switches to the one-button row,
        // which a reopened card still shows.
        qr.findViewById(R.id.put_code).performClick();
        assertTrue(input(me.user_id));
        waitFor(() -> "不能填写自己的推荐码".equals(ShadowToast.getTextOfLatestToast()));
        qr.findViewById(R.id.put_code).performClick();
        assertTrue(input("99999"));
        waitFor(() -> "用户未找到".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(qr.findViewById(R.id.buttom_two).isShown());
        qr.findViewById(R.id.put_code).performClick();
        assertTrue(input("10001"));
        waitFor(() -> qr.findViewById(R.id.buttom_one).isShown());
        MyQRCodeActivity again = qrCard();
        settle(1000);
        assertTrue(again.findViewById(R.id.buttom_one).isShown());

        menu(again, R.id.action_save);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存图片到："));
        // The toast text is a seven-character prefix followed by the directory, so substring(7) is
        // the directory holding xici_<user id>.png, which must not be empty.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(7), "xici_" + me.user_id + ".png").length() > 0);
        menu(again, R.id.action_share);
        // The share menu opens a dialog with seven choices.
        assertEquals(7, ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

        login("南京小明", "test1234"); // the referrer sees both referred users
        // Logged in as the referrer, the history lists both users who entered his code.
        MyQRCodeActivity his = qrCard();
        his.findViewById(R.id.my_recommend_history).performClick();
        MyRecommendActivity history = launch(MyRecommendActivity.class, nextStarted(his));
        row(history, "秦淮小红");
        row(history, me.screen_name);
    }

    /** Opens my QR card as the user does: my details, then the QR row. */
    private static MyQRCodeActivity qrCard() {
        MineDetailActivity detail = launch(MineDetailActivity.class);
        // Waits for the details screen to load before tapping the QR row.
        settle(1000);
        detail.findViewById(R.id.qr_code_layout).performClick();
        return launch(MyQRCodeActivity.class, nextStarted(detail));
    }
}
