/*
 * Drives the topic screens end to end under Robolectric: the test logs in (or stays a guest),
 * launches each activity from the Intent the previous screen started, and then asserts on views,
 * toasts and the extras passed between screens. openFromList carries a test from the topic list to
 * a topic page. fill and pickPoster prepare the editor, and send taps its send item and checks the
 * toast that follows. Several tests depend on a topic titled SEED being listed, because
 * openFromList waits for its row by that title.
 */
package net.minerex.newapp.ui.city;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.ui.ActivitiesTestBase;
import net.minerex.newapp.ui.login2.LoginActivity;
import net.minerex.newapp.ui.picpicker.PhotoGalleryActivity;
import net.minerex.newapp.ui.picpicker.PhotoGalleryFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Topics: the topic list, a topic's page, joining it, creating and editing one, my topics. */
public class TopicJobsTest extends ActivitiesTestBase {

    /**
     * Title of an existing topic: openFromList finds its row by this text, and the page heading
     * must show it framed by hashes.
     */
    private static final String SEED = "晒晒你家附近的秋天";

    /** Opens the topic list and taps the topic with the given title: its page. */
    private static CityActivityDetailActivity openFromList(String title) {
        CityActivitiesActivity list = launch(CityActivitiesActivity.class);
        // Rows arrive after launch, so the row is tapped only once a view with the title exists.
        waitFor(() -> find(list.getWindow().getDecorView(), title) != null);
        clickRow(list.getWindow().getDecorView(), title);
        // The tap only records the started Intent; the test launches the page from it, so the page
        // receives the same extras, its "id" among them.
        Intent page = nextStarted(list);
        assertEquals(CityActivityDetailActivity.class.getName(), page.getComponent().getClassName());
        CityActivityDetailActivity detail = launch(CityActivityDetailActivity.class, page);
        // SEED becomes "#" + SEED + "#" on the page; matching that text shows the topic's data has
        // loaded, not just the layout.
        waitFor(() -> ("#" + title + "#").equals(text(detail, R.id.topic_title)));
        return detail;
    }

    /**
     * Fails the test with a ClassCastException or NullPointerException if the id is not a TextView
     * in the activity's current layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills the editor's title and description. */
    private static void fill(AddCityActivity editor, String title) {
        ((EditText) editor.findViewById(R.id.active_title)).setText(title);
        ((EditText) editor.findViewById(R.id.active_desc)).setText("每周三晚上中华门集合。");
    }

    /** Taps the poster, then "从相册选择" in the dialog that asks where it comes from. */
    private static void fromPictures(AddCityActivity editor) {
        editor.findViewById(R.id.add_poster).performClick();
        ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 is the gallery entry of the poster-source dialog; a row view is taken from
        // the adapter to pass along with the click.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
    }

    @Test
    public void topicListOpensTheTopicAndJoiningPostsAPhotoToIt() throws Exception {
        // The joiner differs from the organiser the page names on the next check, 南京小明.
        login("秦淮小红", "hello5678");
        CityActivityDetailActivity detail = openFromList(SEED);
        // The container lists the topic's feeds; an existing feed must appear before joining.
        waitFor(() -> find(detail.findViewById(R.id.container), "今天的鸭血粉丝汤。") != null);
        assertEquals("南京小明", text(detail, R.id.topic_user_name));
        detail.findViewById(R.id.topic_join).performClick();
        Intent picker = nextStarted(detail);
        assertEquals(PhotoGalleryActivity.class.getName(), picker.getComponent().getClassName());
        // Joining opens the gallery in feed-writing mode, tied to this topic by passing the page's
        // own "id" as activityId.
        assertEquals("toWriteFeed", picker.getStringExtra("type"));
        assertEquals(detail.getIntent().getStringExtra("id"), picker.getStringExtra("activityId"));
        // Read with default true, so the assertion fails both when the extra is absent and when it
        // is true.
        assertFalse(picker.getBooleanExtra("canSendText", true));

        // a photo from the camera, then the writer posts it to the topic
        shadowOf(detail.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        // Both permissions and a mounted storage state are set before the gallery launches, so its
        // camera capture can start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhotoGalleryActivity gallery = launch(PhotoGalleryActivity.class, picker);
        ((GridView) gallery.findViewById(R.id.gallery_grid)).performItemClick(null, 0, 0);
        // Grid position 0 starts the camera for a result.
        Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
        writePng(new File(PhotoGalleryFragment.mMediaCapturePath));
        // The result carries null data, so the photo must come from the PNG written at
        // PhotoGalleryFragment.mMediaCapturePath just before.
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
        WriteFeedImageActivity writer = launch(WriteFeedImageActivity.class, nextStarted(gallery));
        waitFor(() -> writer.findViewById(R.id.et_content) != null);
        ((EditText) writer.findViewById(R.id.et_content)).setText("鸡鸣寺的樱花。");
        shadowOf(writer).clickMenuItem(R.id.action_send);
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, the writer moves on to NearlyFeedActivity rather than back to
        // the topic page.
        assertEquals(NearlyFeedActivity.class.getName(), nextStarted(writer).getComponent().getClassName());
        ((CityActivityDetailActivity.TopicFeedsFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.container)).onRefresh();
        // The test calls onRefresh on the page's feeds fragment itself, then expects the posted
        // text among its rows.
        waitFor(() -> find(detail.findViewById(R.id.container), "鸡鸣寺的樱花。") != null);
    }

    private static void writePng(File file) throws Exception {
        // The capture path's folder may not exist yet; mkdirs returns false when it already does,
        // and that result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 320 by 180 ARGB bitmap saved as PNG, a format where the quality value of 100
            // has no effect; try-with-resources closes the stream even if compress throws.
            Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picks a poster from the gallery (a PNG file) in the open topic editor. */
    private static void pickPoster(AddCityActivity editor) throws Exception {
        // Only storage is granted here: picking from pictures needs no camera.
        shadowOf(editor.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        fromPictures(editor);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The gallery option must start a system ACTION_PICK rather than the app's own gallery.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(editor.getCacheDir(), "poster.png");
        writePng(png);
        // Returns a file Uri to a PNG in the cache directory, which the editor then uploads as the
        // poster.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    private static void send(Activity editor, String toast) {
        shadowOf(editor).clickMenuItem(R.id.action_send);
        // Passing null skips the check for sends expected to succeed; otherwise the toast is read
        // right after the click, so the refusal must be shown synchronously.
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void createTopicWithPosterOpensItsPage() throws Exception {
        login("南京小明", "test1234");
        CityActivitiesActivity list = launch(CityActivitiesActivity.class);
        // Menu item id 1 on the topic list opens the editor.
        shadowOf(list).clickMenuItem(1);
        AddCityActivity editor = launch(AddCityActivity.class, nextStarted(list));
        // The empty editor is refused in order: title first, then poster, then a poster still
        // uploading, then title length.
        send(editor, "请填写话题标题~");
        fill(editor, "城墙夜跑");
        send(editor, "请上传话题海报~");
        pickPoster(editor);
        send(editor, "图片上传中，请稍后再试~");
        // Gives the poster upload time to finish; without it, the next send would still get the
        // uploading message.
        settle(1500);
        // A 41-element '\0' array with every char replaced gives 41 copies of 长, which is over the
        // title limit.
        fill(editor, new String(new char[41]).replace('\0', '长'));
        send(editor, "标题字数太多啦~");
        fill(editor, "城墙夜跑");
        send(editor, null);
        // A successful send finishes the editor and then starts the new topic's page.
        waitFor(editor::isFinishing);
        Intent page = nextStarted(editor);
        assertEquals(CityActivityDetailActivity.class.getName(), page.getComponent().getClassName());
        CityActivityDetailActivity detail = launch(CityActivityDetailActivity.class, page);
        waitFor(() -> "#城墙夜跑#".equals(text(detail, R.id.topic_title)));
        assertEquals("每周三晚上中华门集合。", text(detail, R.id.topic_desc));
        assertTrue(text(detail, R.id.topic_status).startsWith("聚会交友 · "));
    }

    @Test
    public void organiserEditsTheTopic() {
        login("南京小明", "test1234");
        CityActivityDetailActivity detail = openFromList(SEED);
        // A fresh menu is prepared to check that the page offers item 1 to 南京小明, the organiser
        // shown in the previous test.
        RoboMenu menu = new RoboMenu(detail);
        detail.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(1));
        shadowOf(detail).clickMenuItem(1);
        // Editing starts for a result, so the page learns of the change only when that result
        // arrives.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        AddCityActivity editor = launch(AddCityActivity.class, edit);
        assertEquals(SEED, text(editor, R.id.active_title));
        ((EditText) editor.findViewById(R.id.active_desc)).setText("拍一张你身边的秋色。");
        send(editor, null);
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The test delivers the editor's RESULT_OK to the page itself, which then shows the new
        // description.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> "拍一张你身边的秋色。".equals(text(detail, R.id.topic_desc)));
    }

    /** Picks a date in the editor's date picker opened by the given field. */
    private static void pickDate(AddCityActivity editor, int field, Calendar day) {
        editor.findViewById(field).performClick();
        settle(100);
        // The picker lives in the framework FragmentManager, not the support one, under the tag
        // 选择日期; the settle after the click lets it be added first.
        DatePickerDialog picker = (DatePickerDialog) editor.getFragmentManager().findFragmentByTag("选择日期");
        // Calendar.MONTH is zero-based, as this callback expects, so the values pass through
        // unchanged.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        settle(100);
    }

    @Test
    public void editorRefusesBadTimesADeniedPermissionAndARefusedPoster() throws Exception {
        login("南京小明", "test1234");
        AddCityActivity editor = launch(AddCityActivity.class);
        fill(editor, "城墙夜跑");
        Calendar day = Calendar.getInstance();
        // Today minus 2 gives an end date in the past, which is refused.
        day.add(Calendar.DAY_OF_MONTH, -2);
        pickDate(editor, R.id.end_date, day);
        send(editor, "结束时间不能早于现在哦~");
        // Minus 2 plus 10 puts the end 8 days ahead; adding 30 more gives a start 38 days ahead,
        // which lies after the end and is refused.
        day.add(Calendar.DAY_OF_MONTH, 10);
        pickDate(editor, R.id.end_date, day);
        day.add(Calendar.DAY_OF_MONTH, 30);
        pickDate(editor, R.id.start_date, day);
        send(editor, "结束时间不能早于开始时间~");
        // Resets the start to now so later sends do not fail on the dates.
        pickDate(editor, R.id.start_date, Calendar.getInstance());

        // pictures need the storage permission; refused, the editor says so
        fromPictures(editor);
        // -1 is PackageManager.PERMISSION_DENIED; the refusal must produce the 你没有授权读取文件 toast.
        editor.onRequestPermissionsResult(4, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("你没有授权读取文件", ShadowToast.getTextOfLatestToast());

        // the server refuses the poster: the editor shows none and asks for one
        XiciApp.account.accesstoken = "expired";
        pickPoster(editor);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.poster_none).getVisibility());
        send(editor, "请上传话题海报~");
    }

    @Test
    public void topicPageRefusesAMissingTopicAndSendsGuestsToLogin() {
        CityActivityDetailActivity none = launch(CityActivityDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CityActivityDetailActivity.class));
        // With no "id" extra, the page finishes during launch, before any loading.
        assertTrue(none.isFinishing());
        assertEquals("话题ID有误", ShadowToast.getTextOfLatestToast());
        cityToken();
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), CityActivityDetailActivity.class).putExtra("id", "t999");
        CityActivityDetailActivity gone = launch(CityActivityDetailActivity.class, unknown);
        // An unknown id finishes only after the lookup answers, so the test waits; showedToast
        // matches any toast shown, not only the latest.
        waitFor(gone::isFinishing);
        assertTrue(ShadowToast.showedToast("话题不存在"));
        CityActivityDetailActivity detail = openFromList(SEED);
        detail.findViewById(R.id.topic_join).performClick();
        // No login happens in this test, so joining sends the guest to LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void myTopicsListJoinedAndOrganisedEachInItsOwnList() {
        login("秦淮小红", "hello5678");
        MineCityActivity joined = launch(MineCityActivity.class);
        waitFor(() -> find(joined.findViewById(R.id.container), SEED) != null);
        // A second instance switches to its right-hand tab, the organised list, which must show
        // the empty message and not SEED.
        MineCityActivity organised = launch(MineCityActivity.class);
        organised.findViewById(R.id.radio_right_btn).performClick();
        waitFor(() -> find(organised.findViewById(R.id.container), "这里什么也没有") != null);
        assertNull(find(organised.findViewById(R.id.container), SEED));
        ((MineCityActivityFragment) joined.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // After the joined list refreshes, settle gives it time, and SEED must still be listed.
        settle(1000);
        assertNotNull(find(joined.findViewById(R.id.container), SEED));
    }
}
