/*
 * Drives the thread screens end to end under Robolectric against a local test server: the floor
 * list of a thread, the thread and reply composers, and the two paragraph editors. Each test
 * launches screens from real intents and acts on them through views, menu items and back keys. It
 * then checks both the visible UI and what the server stored, which it reads with raw HTTP calls
 * to the forum API. Drafts are read back from the Reservoir cache, so the draft assertions depend
 * on the order in which composers were left.
 */
package net.minerex.newapp.ui.thread;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anupcowkur.reservoir.Reservoir;
import com.baidu.mapapi.search.core.PoiInfo;

import net.minerex.newapp.R;
import net.minerex.newapp.ScreenTestBase;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.database.DbHelper;
import net.minerex.newapp.data.pojo.DraftItem;
import net.minerex.newapp.data.pojo.DraftItemList;
import net.minerex.newapp.data.pojo.MeiPian;
import net.minerex.newapp.data.pojo.Thread;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.ui.lbs.LbsSelectActivity;
import net.minerex.newapp.ui.login2.AuthenticActivity;
import net.minerex.newapp.ui.login2.LoginActivity;
import net.minerex.newapp.ui.mine.MineBoardsActivity;
import net.minerex.newapp.ui.picpicker.PicGalleryActivity;
import net.minerex.newapp.ui.picpicker.PicPickerFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static net.minerex.newapp.ui.thread.BoardJobsTest.opens;
import static net.minerex.newapp.ui.thread.BoardJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a thread, posting one (emoji, pictures, location, draft), replying, the paragraph editors. */
public class ThreadJobsTest extends ScreenTestBase {

    /**
     * Shared application context for intents, files and resources; static so the static helpers
     * can use it.
     */
    private static final Application APP = RuntimeEnvironment.getApplication();

    @Before
    public void user() {
        // Granting camera and storage up front lets the picture panel, gallery and camera flows
        // run without a permission prompt.
        shadowOf(APP).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picture helper writes into the app's external files dir, which needs storage
        // reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every test starts logged in; the guest case clears XiciApp.account itself, and another
        // test logs in as a second user.
        login("南京小明", "test1234");
    }

    /** The forum API's result, read straight from the server. */
    private static JSONObject api(String method, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + method).openConnection();
        // setDoOutput makes HttpURLConnection send the form as a POST body, written in UTF-8 so
        // Chinese values survive.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request; an HTTP error status makes
        // getInputStream throw and the test fails there.
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // optJSONObject yields null when info has no result object, so a caller's getJSONArray
        // then throws NullPointerException.
        return new JSONObject(body).getJSONObject("info").optJSONObject("result");
    }

    /** The floors of a thread on the server: "index|text|replyuserid" each. */
    private static String floors(long tid) throws Exception {
        JSONArray data = api("doc_floors", "tid=" + tid).getJSONArray("data");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            JSONObject f = data.getJSONObject(i);
            // optInt gives 0 when a floor has no replyuserid, so such a line ends "|0"; the reply
            // test checks for a trailing "|10002" instead.
            sb.append(f.getInt("index")).append('|').append(f.getString("text")).append('|').append(f.optInt("replyuserid")).append('\n');
        }
        return sb.toString();
    }

    /**
     * A null title is allowed: the first test shows the floor screen then takes its title from the
     * server.
     */
    private static Thread thread(long tid, String title) {
        Thread t = new Thread();
        t.tid = tid;
        t.title = title;
        return t;
    }

    /** A picture file on the device. */
    private static File picture(File file) throws Exception {
        // The result of mkdirs is ignored because the directory may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40x30 bitmap compressed to JPEG gives a real, decodable image for the gallery, the
            // camera result and the paragraph picker.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The picture panel of a composer. */
    private static PicPickerFragment pictures(android.support.v4.app.FragmentActivity screen) {
        // The composer's fragment lives in R.id.container, and the picture panel is one of its
        // child fragments under the tag PicPickerFragment.
        return (PicPickerFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentByTag("PicPickerFragment");
    }

    private static ListView list(Activity screen, int n) {
        // Searches from the decor view, so a list anywhere in the window is found; n is passed to
        // BoardJobsTest.rows unchanged.
        return BoardJobsTest.rows(screen.getWindow().getDecorView(), n);
    }

    private static void back(Activity screen) {
        // A back press needs both key events, because Activity handles back on the key-up of a
        // tracked key-down.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Opens a composer, types into it and leaves it with the back key. */
    private static void leave(Intent composer, String title, String text) {
        // leave is called with both composer kinds, so the class comes from the intent's
        // component; anything not ending in DocPutActivity is launched as a reply.
        Class<? extends Activity> cls = composer.getComponent().getClassName().endsWith("DocPutActivity")
                ? DocPutActivity.class : DocReplyActivity.class;
        Activity screen = launch(cls, composer);
        // Reply composers have no title field to fill, so their callers pass null.
        if (title != null) field(screen, R.id.et_title).setText(title);
        field(screen, R.id.et_content).setText(text);
        // Back is pressed twice, and only after the second press does the test require the
        // composer to be finishing.
        back(screen);
        back(screen);
        assertTrue(screen.isFinishing());
    }

    /** The account's draft list: "type:board " each. */
    private static String drafts() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Reads the draft list of account 10001; Reservoir.get throws when nothing was saved under
        // the key, so this fails if no draft exists yet.
        for (DraftItem d : Reservoir.get("docput_list_10001", DraftItemList.class).listDraftItem) {
            // Each entry becomes "type:bid ", in list order. In the posting test, leaving a thread
            // in board 102, a reply in 101 and a thread in 101 gives "3:102 4:101 3:101 ".
            sb.append(d.deafttype).append(':').append(d.bid).append(' ');
        }
        return sb.toString();
    }

    /**
     * Unchecked cast: the id must belong to an EditText.
     */
    private static EditText field(Activity screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    @Test
    public void readsAThreadPageByPageAndOpensTheReply() throws Exception {
        // Thread 5001 is opened with no title, so the action-bar title checked below can only have
        // come from the server.
        FloorListActivity screen = launch(FloorListActivity.class, FloorListActivity.getIntent(APP, 0, thread(5001, null), 0));
        ListView list = list(screen, 2);
        assertEquals("周末去哪儿玩？", screen.getSupportActionBar().getTitle().toString());
        // Renders row 1 straight from the adapter, so the second floor's author and text can be
        // read without scrolling.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("秦淮小红", ((TextView) second.findViewById(R.id.forum_floor_user)).getText().toString());
        assertEquals("可以去玄武湖走走。", ((TextView) second.findViewById(R.id.forum_floor_text)).getText().toString());

        screen.findViewById(R.id.forum_floor_reply).performClick();
        // The reply intent must carry the thread's board 101, tid 5001 and the reply prefix the
        // composer starts with.
        Intent reply = opens(DocReplyActivity.class, nextStarted(screen));
        assertEquals(101, reply.getIntExtra("bid", 0));
        assertEquals(5001, reply.getIntExtra("tid", 0));
        assertEquals("回复楼主:", reply.getStringExtra("doc_reply_pre"));

        // Twenty replies posted through ApiClient make thread 5003 longer than its first page.
        for (int i = 0; i < 20; i++) {
            ApiClient.doc_reply(103, "第" + i + "条", 5003, 0);
        }
        FloorListActivity longThread = launch(FloorListActivity.class, FloorListActivity.getIntent(APP, 0, thread(5003, "本月共读书目"), 0));
        ListView floors = list(longThread, 20);
        // Scrolls one list height at a time until the last row shows. Reaching the end must load
        // the remaining floor, so the list then holds 21 rows instead of 20.
        while (floors.getLastVisiblePosition() < floors.getCount() - 1) {
            floors.scrollListBy(floors.getHeight());
        }
        list(longThread, 21);
    }

    @Test
    public void missingThreadShowsTheServersMessageAndGuestsAreSentToLogIn() {
        FloorListActivity missing = launch(FloorListActivity.class, FloorListActivity.getIntent(APP, 0, thread(9999, "旧帖"), 0));
        // The floor request answers asynchronously, so the test waits for the server's message to
        // be toasted before checking the empty view.
        waitFor(() -> "帖子不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(missing.getString(R.string.forum_floor_none),
                ((TextView) missing.findViewById(R.id.empty_text)).getText().toString());

        // Clearing the account makes the next screen a guest's, and its reply button must lead to
        // login instead of the composer.
        XiciApp.account = null;
        FloorListActivity guest = launch(FloorListActivity.class, FloorListActivity.getIntent(APP, 0, thread(5001, null), 0));
        list(guest, 2);
        guest.findViewById(R.id.forum_floor_reply).performClick();
        opens(LoginActivity.class, nextStarted(guest));
    }

    @Test
    public void postsAThreadWithEmojiPictureAndLocationKeepingTheDraftUntilSent() throws Exception {
        // Base intent for board 101; the copy below overrides bid to 102, leaving this one
        // unchanged.
        Intent put = new Intent(APP, DocPutActivity.class).putExtra("bid", 101).putExtra("bname", "南京生活");
        // Three composers are left in turn, each saving its own draft, so the list below shows one
        // entry per screen.
        leave(new Intent(put).putExtra("bid", 102), "夫子庙", "周末人多吗");
        leave(DocReplyActivity.getIntent(APP, 101, 5001, 0, "回复楼主:", "南京生活"), null, "同问");
        leave(put, "周日去紫金山", "有人一起吗");
        assertEquals("3:102 4:101 3:101 ", drafts());

        // Reopening the board-101 composer must restore the title and text of its draft.
        DocPutActivity screen = launch(DocPutActivity.class, put);
        assertEquals("周日去紫金山", field(screen, R.id.et_title).getText().toString());
        EditText content = field(screen, R.id.et_content);
        assertEquals("有人一起吗", content.getText().toString());

        // The caret goes to the end, so the emoji is appended after the restored text.
        content.setSelection(content.length());
        screen.findViewById(R.id.btn_emojicon_add).performClick();
        View emoji = screen.fragment.getChildFragmentManager().findFragmentByTag("EmojiconGridFragment").getView();
        tap((GridView) emoji.findViewById(R.id.Emoji_GridView), 0);
        // The first emoji cell inserts EMOJICON_TEXTS[0] at the caret.
        String panda = com.zzhoujay.richtext.emoji.Panda.EMOJICON_TEXTS[0];
        assertEquals("有人一起吗" + panda, content.getText().toString());

        PoiInfo poi = new PoiInfo();
        poi.address = "玄武区中山门外";
        // The location screen lists XiciApp.poiInfos; tapping row 1 picks this place, whose
        // address then labels the location button.
        XiciApp.poiInfos = new java.util.ArrayList<>(java.util.List.of(poi));
        screen.findViewById(R.id.txt_location_add).performClick();
        Intent lbs = opens(LbsSelectActivity.class, nextStarted(screen));
        LbsSelectActivity where = launch(LbsSelectActivity.class, lbs);
        tap((ListView) where.findViewById(R.id.my_location_list), 1);
        // Robolectric does not pass results between activities, so the location screen's result is
        // delivered to the composer by hand; the gallery's result is handled the same way below.
        shadowOf(screen).receiveResult(lbs, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
        assertEquals("玄武区中山门外", ((TextView) screen.findViewById(R.id.txt_location_add)).getText().toString());

        File photo = picture(new File(APP.getExternalFilesDir(null), "zijin.jpg"));
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        rows.addRow(new Object[]{photo.getAbsolutePath(), "1", "Camera"});
        // The gallery reads images through MediaStore, so a provider registered for its authority
        // answers every query with one row for the test JPEG.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            // The same MatrixCursor is returned on each query; rewinding it first stops a second
            // query from seeing an exhausted cursor.
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { rows.moveToPosition(-1); return rows; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        screen.findViewById(R.id.btn_pic_add).performClick();
        PicPickerFragment pics = pictures(screen);
        // The picture panel's grid reuses the Emoji_GridView id. Its first cell opens a choice
        // dialog where item 1 leads to the gallery and item 0 to the camera, as the reply test
        // shows.
        tap((GridView) pics.getView().findViewById(R.id.Emoji_GridView), 0);
        ListView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        tap(choices, 1);
        Intent galleryIntent = opens(PicGalleryActivity.class, nextStarted(screen));
        PicGalleryActivity gallery = launch(PicGalleryActivity.class, galleryIntent);
        GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);
        // The gallery fills its grid asynchronously, so the test waits for the single image before
        // tapping it.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        tap(grid, 0);
        gallery.findViewById(R.id.btn_ok).performClick();
        shadowOf(screen).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(1, pics.getAddMediaItems().size());
        // The picked item is uploaded in the background, and the test sends only after the item's
        // sended flag turns true.
        waitFor(() -> pics.getAddMediaItems().get(0).sended);

        shadowOf(screen).clickMenuItem(R.id.action_send);
        waitFor(screen::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Finds the new thread's tid by title among account 10001's threads; tid stays 0 if no
        // title matches.
        JSONArray mine = api("user_threads", "userid=10001&page=1").getJSONArray("data");
        long tid = 0;
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("title").equals("周日去紫金山")) tid = mine.getJSONObject(i).getLong("tid");
        }
        String text = floors(tid);
        // The first floor must hold the content with the emoji, then an [img] tag whose address
        // points at the local server.
        assertTrue(text, text.startsWith("1|有人一起吗" + panda + "\n[img]http://127.0.0.1:"));

        // Sending removed only the board-101 thread draft. The reopened composer is empty, while
        // the board-102 thread draft and the reply draft remain.
        assertEquals("3:102 4:101 ", drafts());
        assertEquals("", field(launch(DocPutActivity.class, put), R.id.et_title).getText().toString());
        DocReplyActivity reply = launch(DocReplyActivity.class, DocReplyActivity.getIntent(APP, 101, 5001, 0, "回复楼主:", "南京生活"));
        assertEquals("同问", field(reply, R.id.et_content).getText().toString());
    }

    @Test
    public void postingRefusesEmptyFieldsShowsServerRefusalsAndAsksToVerify() {
        // Board 999 does not exist on the server, which lets the same screen reach all three
        // refusals.
        DocPutActivity screen = launch(DocPutActivity.class,
                new Intent(APP, DocPutActivity.class).putExtra("bid", 999).putExtra("bname", "不存在"));
        shadowOf(screen).clickMenuItem(R.id.action_send);
        // The empty title is refused locally first, before the content is looked at.
        assertEquals(APP.getString(R.string.titleempty), ShadowToast.getTextOfLatestToast());
        field(screen, R.id.et_title).setText("标题");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        assertEquals(APP.getString(R.string.contentempty), ShadowToast.getTextOfLatestToast());
        field(screen, R.id.et_content).setText("内容");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        // Only once both fields are filled does the request reach the server; its refusal is
        // toasted and the composer stays open.
        waitFor(() -> "版块不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // With the second account, opening its first board brings up a dialog whose text contains
        // 真实网友; its negative button must open the verification screen.
        login("秦淮小红", "hello5678");
        MineBoardsActivity boards = launch(MineBoardsActivity.class);
        tap(list(boards, 1), 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()).contains("真实网友"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        opens(AuthenticActivity.class, nextStarted(boards));
    }

    @Test
    public void repliesToAFloorWithACameraPictureKeepingTheDraftAndStoringTheFloor() throws Exception {
        FloorListActivity thread = launch(FloorListActivity.class, FloorListActivity.getIntent(APP, 0, thread(5002, null), 0));
        // Tapping floor 0 opens a reply composer for that floor, and leaving it stores a draft.
        tap(list(thread, 1), 0);
        Intent replyIntent = opens(DocReplyActivity.class, nextStarted(thread));
        leave(replyIntent, null, "还有盐水鸭");

        // A controller is used so the composer can be recreated later with the draft in place.
        ActivityController<DocReplyActivity> reply = Robolectric.buildActivity(DocReplyActivity.class, replyIntent).setup();
        assertEquals("还有盐水鸭", field(reply.get(), R.id.et_content).getText().toString());
        tap((GridView) pictures(reply.get()).getView().findViewById(R.id.Emoji_GridView), 0);
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        // Dialog item 0 starts the camera capture for a result; its request code is kept for the
        // result sent below.
        ShadowActivity.IntentForResult camera = shadowOf(reply.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes the JPEG at the static capture path, where the panel expects the camera's photo.
        picture(new File(PicPickerFragment.mMediaCapturePath));
        // Recreating before the result arrives checks that the panel still finds the photo by its
        // path once the activity is rebuilt.
        reply.recreate();
        // The result carries null data, so the photo can only be found through mMediaCapturePath.
        shadowOf(reply.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        PicPickerFragment pics = pictures(reply.get());
        waitFor(() -> pics.getAddMediaItems().size() == 1 && pics.getAddMediaItems().get(0).sended);

        shadowOf(reply.get()).clickMenuItem(R.id.action_send);
        waitFor(reply.get()::isFinishing);
        assertEquals("回帖成功", ShadowToast.getTextOfLatestToast());
        // The dialog shown while sending must be closed once the reply succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String floors = floors(5002);
        // The new reply is floor 2, carrying the image tag and a replyuserid of 10002.
        assertTrue(floors, floors.contains("2|还有盐水鸭\n[img]http://127.0.0.1:") && floors.contains("[/img]|10002"));
        // The posted floor must also be stored in the local floor table, exactly once for thread
        // 5002.
        try (Cursor c = DbHelper.getinstance(APP).getReadableDatabase()
                .rawQuery("select count(*) from floor where thread_id = ?", new String[]{"5002"})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        // Handing the reply's result to the floor list makes it show two floors, and the sent
        // reply's draft comes back empty.
        shadowOf(thread).receiveResult(replyIntent, shadowOf(reply.get()).getResultCode(), shadowOf(reply.get()).getResultIntent());
        list(thread, 2);
        assertEquals("", field(launch(DocReplyActivity.class, replyIntent), R.id.et_content).getText().toString());
    }

    @Test
    public void replyRefusesEmptyTextAndShowsServerRefusals() {
        DocReplyActivity screen = launch(DocReplyActivity.class, DocReplyActivity.getIntent(APP, 101, 9999, 0, "回复楼主:", "南京生活"));
        // An empty reply is refused locally; filled in, it reaches the server, which refuses
        // thread 9999 and leaves the screen open.
        shadowOf(screen).clickMenuItem(R.id.action_send);
        assertEquals(APP.getString(R.string.contentempty), ShadowToast.getTextOfLatestToast());
        field(screen, R.id.et_content).setText("顶");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        waitFor(() -> "帖子不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void replyDraftsOfLookAlikeBoardAndThreadNumbersAreKeptApartAndAClearedOneStaysCleared() {
        // Board 1 with thread 23 and board 12 with thread 3 would both read 123 if the two numbers
        // were joined with no separator, so each draft must stay with its own screen.
        Intent first = DocReplyActivity.getIntent(APP, 1, 23, 0, "回复楼主:", "南京生活");
        Intent second = DocReplyActivity.getIntent(APP, 12, 3, 0, "回复楼主:", "南京美食");
        leave(first, null, "一楼见");
        leave(second, null, "二楼见");
        assertEquals("二楼见", field(launch(DocReplyActivity.class, second), R.id.et_content).getText().toString());
        // Leaving with empty text must clear the saved draft instead of keeping the earlier one.
        leave(second, null, "");
        assertEquals("", field(launch(DocReplyActivity.class, second), R.id.et_content).getText().toString());
    }

    @Test
    public void aThreadDraftTypedBeforeTheScreenIsRecreatedIsKept() {
        Intent put = new Intent(APP, DocPutActivity.class).putExtra("bid", 101).putExtra("bname", "南京生活");
        // A controller is used so the composer can be recreated after the fields are typed.
        ActivityController<DocPutActivity> screen = Robolectric.buildActivity(DocPutActivity.class, put).setup();
        field(screen.get(), R.id.et_title).setText("玄武湖");
        field(screen.get(), R.id.et_content).setText("去划船");
        // The typed text must survive recreation and still be saved as the draft when the screen
        // is left.
        screen.recreate();
        back(screen.get());
        back(screen.get());
        assertTrue(screen.get().isFinishing());
        assertEquals("去划船", field(launch(DocPutActivity.class, put), R.id.et_content).getText().toString());
    }

    @Test
    public void paragraphEditorsClearStylesAndPickThePicture() throws Exception {
        MeiPian text = new MeiPian(MeiPian.DOC_TYPE_TEXT);
        text.text = "秋天";
        text.is_bold = 1;
        text.is_center = 1;
        DocModifyActivity modify = launch(DocModifyActivity.class, new Intent(APP, DocModifyActivity.class).putExtra("meipian", text));
        // Pressing each toggle once turns off the bold and centering set on the paragraph; the
        // result intent carries the edited MeiPian.
        modify.findViewById(R.id.btn_blod).performClick();
        modify.findViewById(R.id.btn_center).performClick();
        shadowOf(modify).clickMenuItem(R.id.action_complete);
        MeiPian edited = (MeiPian) shadowOf(modify).getResultIntent().getSerializableExtra("meipian");
        assertEquals(0, edited.is_bold);
        assertEquals(0, edited.is_center);
        assertEquals("秋天", edited.text);

        MeiPian image = new MeiPian(MeiPian.DOC_TYPE_IMG);
        MeipianImgActivity pick = launch(MeipianImgActivity.class, new Intent(APP, MeipianImgActivity.class).putExtra("meipian", image));
        // The image paragraph editor starts an ACTION_PICK chooser as soon as it opens.
        Intent chooser = shadowOf(pick).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, chooser.getAction());
        File photo = picture(new File(APP.getExternalFilesDir(null), "lake.jpg"));
        // Returns a file URI as a picker would; the editor must store that file's absolute path in
        // img, alongside the caption typed below.
        shadowOf(pick).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        field(pick, R.id.forum_meipian_text).setText("湖边");
        shadowOf(pick).clickMenuItem(R.id.action_complete);
        MeiPian picked = (MeiPian) shadowOf(pick).getResultIntent().getSerializableExtra("meipian");
        assertEquals(photo.getAbsolutePath(), picked.img);
        assertEquals("湖边", picked.text);
    }
}
