/*
 * Drives the signed-in user's own profile screen through Robolectric as a user would. Each test
 * signs in, taps the drawer header's avatar and launches the profile from the intent the main
 * screen started. Sub-screens (city list, clipping, verification, reset) are run for a result and
 * fed back to the profile. Saving happens on the main screen, so the first test hands the
 * profile's result to main itself and then reads the saved user straight from the server. The
 * fields main and profile are set by openProfile and are read only after it has run.
 */
package net.minerex.newapp.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CityUser;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.ui.attention.MyQRCodeActivity;
import net.minerex.newapp.ui.login2.AuthenticActivity;
import net.minerex.newapp.ui.main.NewMainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: one's profile, opened from the drawer header; the main screen saves what it returns. */
public class MyProfileJobsTest extends MineTestBase {

    /**
     * Set by openProfile, so the first test can give this main screen the profile's result by
     * hand.
     */
    private NewMainActivity main;
    /**
     * The intent main started for the profile. Robolectric's receiveResult matches a result to its
     * request by this same intent.
     */
    private Intent profile;

    /**
     * Launches the profile from main's own intent, so the screen gets the extras a real tap would
     * give. It returns only after the refresh has ended and the expected name is shown.
     */
    private MineDetailActivity openProfile(String login, String password, String name) {
        main = signedIn(login, password, name);
        main.findViewById(R.id.m_avatar).performClick();
        profile = started(main, MineDetailActivity.class);
        MineDetailActivity detail = launch(MineDetailActivity.class, profile);
        settle(50);
        // It shows the profile it was given, then the server's: edits wait for the spinner to stop.
        waitFor(() -> !((SwipeRefreshLayout) detail.findViewById(R.id.swipe)).isRefreshing());
        // The name is checked after the refresh, so it is the server's profile being read and not
        // only the one passed in.
        assertEquals(name, text(detail, R.id.mine_name));
        return detail;
    }

    /** Taps the avatar once get_mine_avatar has allowed a change, and picks camera (0) or gallery (1). */
    private static void changeAvatar(MineDetailActivity detail, int source) {
        // The tap is retried inside the wait. A tap made before that answer opens no dialog and is
        // just made again.
        waitFor(() -> {
            detail.findViewById(R.id.avatar_layout).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        pick(source);
    }

    /**
     * Clicks every row whose item_name equals name. Only rows laid out as children are checked, so
     * a row scrolled out of view is never tapped, and two equal rows would both be clicked.
     */
    private static void tapRow(Activity activity, String name) {
        // Gives the list time to show what the previous tap loaded, for example a province's
        // cities, before it is searched.
        settle(50);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.item_name)).getText())) row.performClick();
        }
    }

    /** The next intent with this action that the activity started. */
    private static Intent startedAction(Activity activity, String action) {
        // Intents are consumed as they are read, so any with other actions are gone for later
        // checks. The method returns null when none has this action.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !action.equals(next.getAction())) next = shadowOf(activity).getNextStartedActivity();
        return next;
    }

    /**
     * Changes sex, birthday, bio and city, closes the profile with home, and checks on the server
     * that all four were saved.
     */
    @Test
    public void editedProfileIsSavedByTheMainScreen() throws Exception {
        MineDetailActivity detail = openProfile("13800000001", "test1234", "南京小明");
        detail.findViewById(R.id.sex_layout).performClick();
        // Item 1 of the sex list is read back below as 女.
        pick(1);
        detail.findViewById(R.id.birthday_layout).performClick();
        FragmentManager fm = detail.getFragmentManager();
        fm.executePendingTransactions();
        DatePickerDialog date = (DatePickerDialog) fm.findFragmentByTag("选择日期");
        // The picker takes a zero-based month, so (1991, 2, 5) comes back as the birthday
        // 1991-03-05.
        date.onDayOfMonthSelected(1991, 2, 5);
        date.getDialog().findViewById(R.id.ok).performClick();
        type(detail, R.id.mine_bio, "爱读书");
        detail.findViewById(R.id.city_layout).performClick();
        // The city screen runs for a result. The province tap is followed by the city tap, and the
        // chosen city is then handed to the profile.
        answer(detail, CitySelectActivity.class, cities -> {
            tapRow(cities, "江苏省");
            tapRow(cities, "苏州市");
        });
        assertEquals("苏州市", text(detail, R.id.mine_city));
        detail.findViewById(R.id.qr_code_layout).performClick();
        started(detail, MyQRCodeActivity.class);

        // Home finishes the profile with a result. The profile was launched apart from main, so
        // that result is passed to main by hand, as the system would.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        shadowOf(main).receiveResult(profile, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The main screen saves asynchronously, so the server is polled until the city appears
        // before the user is parsed.
        waitFor(() -> call(h -> ApiCityClient.get_city_user(APP, h)).contains("苏州市"));
        CityUser saved = CityUser.parse(call(h -> ApiCityClient.get_city_user(APP, h)));
        assertEquals("142320500 女 1991-03-05 爱读书", saved.cityId + " " + saved.gender + " " + saved.birthday + " " + saved.description);
    }

    @Test
    public void avatarFromTheGalleryIsClippedAndUploaded() throws Exception {
        File photo = new File(APP.getCacheDir(), "face.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(APP).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MineDetailActivity detail = openProfile("13800000001", "test1234", "南京小明");
        changeAvatar(detail, 1);
        // The gallery is started as an ACTION_PICK intent and is answered with the file's URI, as
        // a user's pick would be.
        Intent gallery = startedAction(detail, Intent.ACTION_PICK);
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The clip screen runs for its result. The settle lets it load the image before its bottom
        // bar is tapped.
        answer(detail, ClipActivity.class, clip -> {
            settle(200);
            clip.findViewById(R.id.rl_botom).performClick();
        });
        confirm();
        // Polls the server's avatar until it contains ?v=1, which this test takes as the upload
        // having arrived.
        waitFor(() -> call(h -> ApiCityClient.get_mine_avatar(APP, h)).contains("?v=1"));
    }

    @Test
    public void cameraOpensOnlyWhenItsPermissionIsGranted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MineDetailActivity detail = openProfile("13800000001", "test1234", "南京小明");
        changeAvatar(detail, 0);
        // The request names two permissions, and the results below are given in that same order.
        ShadowActivity.PermissionsRequest ask = shadowOf(detail).getLastRequestedPermission();
        // With the second entry denied, the camera is refused with a toast. With only the first
        // denied it still opens, so here the second entry alone decides.
        detail.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("你没有授权拍照", ShadowToast.getTextOfLatestToast());
        detail.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        assertNotNull(startedAction(detail, MediaStore.ACTION_IMAGE_CAPTURE));
    }

    /**
     * An unverified user can't rename. After phone verification the notice row hides, and one
     * rename is allowed before the name locks.
     */
    @Test
    public void unverifiedUserVerifiesThenChangesNameOnce() {
        MineDetailActivity detail = openProfile("秦淮小红", "hello5678", "秦淮小红");
        detail.findViewById(R.id.name_layout).performClick();
        assertEquals("非真实网友不能修改用户名~", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.notify_layout).performClick();
        answer(detail, AuthenticActivity.class, auth -> {
            EditText phone = (EditText) auth.findViewById(R.id.editName);
            phone.setText("13900000002");
            // setText moves no focus, so the listener is called directly to run what leaving the
            // field would.
            phone.getOnFocusChangeListener().onFocusChange(phone, false);
            // The captcha is typed only once result_state is visible and the test server has
            // issued one.
            waitFor(() -> auth.findViewById(R.id.result_state).getVisibility() == View.VISIBLE && server.lastCaptcha() != null);
            type(auth, R.id.editVerification, server.lastCaptcha());
            auth.findViewById(R.id.bottomButton).performClick();
            // The SMS step shows only after the captcha is accepted. Its code is then read from
            // the test server for this number.
            waitFor(() -> auth.findViewById(R.id.sms_layout).getVisibility() == View.VISIBLE);
            type(auth, R.id.editSmsCode, server.lastCode("13900000002"));
            auth.findViewById(R.id.bottomButton).performClick();
        });
        assertEquals(View.GONE, detail.findViewById(R.id.notify_layout).getVisibility());

        detail.findViewById(R.id.name_layout).performClick();
        answer(detail, ResetMineInfoActivity.class, reset -> {
            type(reset, R.id.user_name, "秦淮小蓝");
            reset.findViewById(R.id.start_set).performClick();
        });
        assertEquals("秦淮小蓝", text(detail, R.id.mine_name));
        // A second rename gets a toast different from the unverified one.
        detail.findViewById(R.id.name_layout).performClick();
        assertEquals("用户名不可编辑~", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A wrong old password keeps the reset screen open with a toast. The right one changes the
     * password, and the profile then closes.
     */
    @Test
    public void passwordChangeClosesTheProfile() {
        MineDetailActivity detail = openProfile("13800000001", "test1234", "南京小明");
        detail.findViewById(R.id.password_layout).performClick();
        answer(detail, ResetMineInfoActivity.class, reset -> {
            type(reset, R.id.old_password, "wrong123");
            type(reset, R.id.new_password, "newpass99");
            type(reset, R.id.repeat_password, "newpass99");
            reset.findViewById(R.id.start_reset).performClick();
            waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
            type(reset, R.id.old_password, "test1234");
            reset.findViewById(R.id.start_reset).performClick();
        });
        // answer has already waited for the reset screen to finish, so this checks the profile's
        // reaction to its result.
        assertTrue(detail.isFinishing());
        // Logging in with the new password proves it works. Changing it back to test1234, which
        // the other tests here sign in with, returns the empty data object.
        login("13800000001", "newpass99");
        assertEquals("{\"data\":{}}", call(h -> ApiCityClient.post_mine_password(APP, "newpass99", "test1234", h)));
    }
}
