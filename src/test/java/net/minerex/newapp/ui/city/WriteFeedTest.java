/*
 * Tests feed writing under Robolectric: the image writer filled from a gallery, the text writer
 * opened by a long press, and the link writer opened from a thread's share board, along with place
 * picking, drafts, recreation and the picture viewer. A content provider registered under
 * MediaStore's authority "media" answers every query with the JPEGs that setUp writes, so the
 * gallery finds them as device pictures. send follows a writer to NearlyFeedActivity and returns
 * the first row's text; newest() is then checked for the stored feed's type, pictures or place.
 * The static pictures list is shared by the provider and the tests and is refilled before each
 * test.
 */
package net.minerex.newapp.ui.city;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.ui.image.ImageViewActivity;
import net.minerex.newapp.ui.lbs.LbsSelectActivity;
import net.minerex.newapp.ui.login2.LoginActivity;
import net.minerex.newapp.ui.picpicker.PhotoGalleryActivity;
import net.minerex.newapp.ui.thread.FloorListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.TestUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing feeds: pictures from the device, text only, a thread shared as a link; the location; the viewer. */
public class WriteFeedTest extends CityScreens {

    /** The device's pictures, as MediaStore lists them with their albums. */
    private static final List<String> pictures = new ArrayList<>();

    /**
     * Every query ignores its uri, projection, selection and order, and returns one row per path;
     * for example, …/cache/Camera/a.jpg gives bucket_id …/cache/Camera and bucket_display_name
     * Camera.
     */
    public static class Pictures extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "bucket_id", "bucket_display_name"});
            for (String p : pictures) c.addRow(new Object[]{p, new File(p).getParent(), new File(p).getParentFile().getName()});
            return c;
        }

        /**
         * Returning true marks the provider as loaded; insert, delete and update change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // The list is static and outlives each test, so it is emptied before being refilled.
        pictures.clear();
        for (String path : new String[]{"Camera/a.jpg", "Camera/b.jpg", "Screenshots/c.jpg"}) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), path);
            f.getParentFile().mkdirs();
            // Writes real 64 by 48 JPEGs, so the files decode; their folders are created first.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
            pictures.add(f.getPath());
        }
        // Registers under "media", the authority MediaStore queries go to, so the gallery reads
        // the list above.
        Robolectric.setupContentProvider(Pictures.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login("南京小明", "test1234");
    }

    /** The image writer's intent with these pictures chosen. */
    private static Intent writing(String... paths) {
        // Builds the "map" extra keyed by path, with originalUri set to the path; called with no
        // paths, it makes an empty selection.
        AddMediaItem.AddMediaItemSerializable map = new AddMediaItem.AddMediaItemSerializable();
        for (String path : paths) {
            AddMediaItem item = new AddMediaItem();
            item.originalUri = path;
            map.map.put(path, item);
        }
        return new Intent(RuntimeEnvironment.getApplication(), WriteFeedImageActivity.class).putExtra("map", map);
    }

    /** Opens the writer from the intent and waits for its form (the fragment comes after 500 ms). */
    @SuppressWarnings("unchecked")
    private static WriteFeedImageActivity writer(Intent intent) throws Exception {
        // Launches whatever class the Intent names, so text-writer Intents work too; the result is
        // cast back to WriteFeedImageActivity, so this only holds while WriteFeedTextActivity is
        // one.
        WriteFeedImageActivity w = launch((Class<WriteFeedImageActivity>) Class.forName(intent.getComponent().getClassName()), intent);
        waitFor(() -> w.findViewById(R.id.et_content) != null);
        // A short settle after the content field appears lets the rest of the form finish binding.
        settle(100);
        return w;
    }

    private static void type(Activity writer, int id, String text) {
        ((EditText) writer.findViewById(id)).setText(text);
    }

    /** Sends, and returns the first feed text of the list the writer then opens. */
    private static String send(Activity writer) {
        shadowOf(writer).clickMenuItem(R.id.action_send);
        // A successful send finishes the writer before it starts the feed list.
        waitFor(writer::isFinishing);
        Intent next = nextStarted(writer);
        assertEquals(NearlyFeedActivity.class.getName(), next.getComponent().getClassName());
        RecyclerView rows = (RecyclerView) launch(NearlyFeedActivity.class, next).findViewById(R.id.recycle_list);
        // More than one child means rows have been laid out; child 0 holds the newest feed's text.
        waitFor(() -> rows.getChildCount() > 1);
        return text(rows.getChildAt(0), R.id.content);
    }

    /**
     * 701 copies of 字: both the image and link writers refuse this with 字数太多啦~.
     */
    private static final String TOO_LONG = new String(new char[701]).replace('\0', '字');

    @Test
    public void imageFeedFromTheDevicesPictures() throws Exception {
        cityTab();
        main.findViewById(R.id.fab_write).performClick();
        PhotoGalleryActivity gallery = launch(PhotoGalleryActivity.class, nextStarted(main));
        GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);
        // 1 + 3 is the camera tile plus the three pictures from the provider.
        waitFor(() -> grid.getAdapter().getCount() == 1 + 3);  // the camera, then the pictures
        Spinner albums = (Spinner) gallery.findViewById(R.id.spinner);
        // Item 1 is the album of all three pictures; item 3 is Screenshots, which holds only
        // c.jpg.
        assertEquals("所有图片(3)", albums.getAdapter().getItem(1));
        assertEquals("Screenshots(1)", albums.getAdapter().getItem(3));
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // Grid position 1 is the first picture; selecting it shows 1 of a 9-picture maximum.
        assertEquals("预览( 1 / 9 )", text(gallery, R.id.preview));
        gallery.findViewById(R.id.preview).performClick();
        assertEquals(ImageViewActivity.class.getName(), nextStarted(gallery).getComponent().getClassName());
        // Completing hands the selection to the image writer the gallery starts.
        shadowOf(gallery).clickMenuItem(R.id.action_complete);

        WriteFeedImageActivity writer = writer(nextStarted(gallery));
        type(writer, R.id.et_content, "新拍的照片");
        assertEquals("新拍的照片", send(writer));
        Feed mine = newest();
        assertEquals("image", mine.type);
        assertEquals(1, mine.imagelist.size());
    }

    @Test
    public void imageFeedRefusedWithoutPictureOrWithTooMuchTextAndKeepsItsDraft() throws Exception {
        // No paths means no picture is chosen.
        WriteFeedImageActivity writer = writer(writing());
        type(writer, R.id.et_content, "没有图");
        shadowOf(writer).clickMenuItem(R.id.action_send);
        assertEquals("先上个图吧~", ShadowToast.getTextOfLatestToast());
        // With still no picture, long text gets the length toast, so length is checked before the
        // picture.
        type(writer, R.id.et_content, TOO_LONG);
        shadowOf(writer).clickMenuItem(R.id.action_send);
        assertEquals("字数太多啦~", ShadowToast.getTextOfLatestToast());

        type(writer, R.id.et_content, "草稿");
        writer.onBackPressed();
        // Backing out with text asks first; confirming finishes the writer and keeps 草稿, which an
        // empty writer opened later shows again.
        confirm();
        assertTrue(writer.isFinishing());
        assertEquals("草稿", text(writer(writing()), R.id.et_content));
    }

    @Test
    public void pictureThatCannotBeReadIsLeftOutAfterAsking() throws Exception {
        // One real picture plus a path that does not exist.
        WriteFeedImageActivity writer = writer(writing(pictures.get(0), "/gone.jpg"));
        type(writer, R.id.et_content, "一张坏图");
        shadowOf(writer).clickMenuItem(R.id.action_send);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirm();  // 继续发布
        // Confirming the dialog (继续发布) sends anyway, and the stored feed keeps only the readable
        // picture.
        assertEquals("一张坏图", send(writer));
        assertEquals(1, newest().imagelist.size());
    }

    /** Opens the places from the writer and picks one: {the request, the answer}. */
    private static Intent[] pickPlace(Activity writer, int row) {
        // Returns both the request and the answer, because the test must deliver the result
        // itself, possibly to a recreated writer.
        writer.findViewById(R.id.txt_location_add).performClick();
        Intent pick = nextStarted(writer);
        LbsSelectActivity places = launch(LbsSelectActivity.class, pick);
        ListView rows = (ListView) places.findViewById(R.id.my_location_list);
        // Row 0 is always the no-location choice; the main screen's places follow it.
        assertEquals("不显示位置", rows.getAdapter().getItem(0));
        rows.performItemClick(null, row, 0);
        assertTrue(places.isFinishing());
        return new Intent[]{pick, shadowOf(places).getResultIntent()};
    }

    @Test
    public void textFeedFromALongPressWithAPlace() throws Exception {
        cityTab();  // the main screen also finds the position and its places: 新街口, 夫子庙, 玄武湖
        main.findViewById(R.id.fab_write).performLongClick();
        Intent intent = nextStarted(main);
        assertEquals(WriteFeedTextActivity.class.getName(), intent.getComponent().getClassName());
        WriteFeedImageActivity writer = writer(intent);
        // Row 2 is 夫子庙, after 不显示位置 and 新街口.
        Intent[] place = pickPlace(writer, 2);
        shadowOf(writer).receiveResult(place[0], Activity.RESULT_OK, place[1]);
        assertEquals("夫子庙", text(writer, R.id.txt_location_add));
        type(writer, R.id.et_content, "只有文字");
        assertEquals("只有文字", send(writer));
        Feed mine = newest();
        assertEquals("text", mine.type);
        // The stored place joins the city and the picked name with a dot.
        assertEquals("南京市·夫子庙", mine.geo);
    }

    @Test
    public void sentFeedIsListedWhenTheFirstPageComesBackEmpty() throws Exception {
        Feed mine = newest();
        // hideFeeds returns a Runnable that undoes the hiding; it runs in finally so later tests
        // see the feeds even if this one fails.
        Runnable back = TestUsers.hideFeeds(server);
        try {
            // The sent feed travels as the "feed" extra; with the first page empty, the list must
            // still show it.
            Intent sent = new Intent(RuntimeEnvironment.getApplication(), NearlyFeedActivity.class).putExtra("feed", mine).putExtra("sort", "time");
            RecyclerView rows = (RecyclerView) launch(NearlyFeedActivity.class, sent).findViewById(R.id.recycle_list);
            waitFor(() -> row(rows, mine.text) != null);
        } finally {
            back.run();
        }
    }

    @Test
    public void placeReachesAWriterRecreatedMeanwhile() {
        // Built directly, with no extras; the settle lets the delayed form appear before the
        // location tap.
        ActivityController<WriteFeedTextActivity> c = Robolectric.buildActivity(WriteFeedTextActivity.class).setup();
        settle(600);
        Intent[] place = pickPlace(c.get(), 0);
        // Recreation happens after the picker has started but before its answer arrives.
        c.recreate();  // the restored form finds its picker again
        shadowOf(c.get()).receiveResult(place[0], Activity.RESULT_OK, place[1]);
        assertEquals("不显示位置", text(c.get(), R.id.txt_location_add));
    }

    @Test
    public void imageWriterRecreatedKeepsTheTypedText() {
        // The image writer gets one chosen picture, then its typed text must survive recreation.
        ActivityController<WriteFeedImageActivity> c = Robolectric.buildActivity(WriteFeedImageActivity.class, writing(pictures.get(0))).setup();
        settle(600);
        type(c.get(), R.id.et_content, "转过身还在写");
        c.recreate();
        settle(600);
        assertEquals("转过身还在写", text(c.get(), R.id.et_content));
    }

    /** Opens a thread's share board and taps 同城圈; returns the screen it opens. */
    private static Intent shareToCityWall() {
        net.minerex.newapp.data.pojo.Thread t = new net.minerex.newapp.data.pojo.Thread();
        // Thread id 5001 decides which thread, and so which title and board, the screen loads.
        t.tid = 5001;
        FloorListActivity thread = launch(FloorListActivity.class, FloorListActivity.getIntent(RuntimeEnvironment.getApplication(), 0, t, 0));
        waitFor(() -> "周末去哪儿玩？".contentEquals(thread.getSupportActionBar().getTitle()));
        // Menu item 1 is 分享; it opens a board whose last item is 同城圈.
        assertEquals("分享", shadowOf(thread).getOptionsMenu().findItem(1).getTitle().toString());
        shadowOf(thread).clickMenuItem(1);
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("同城圈", board.getItems()[board.getItems().length - 1].toString());
        board.clickOnItem(board.getItems().length - 1);
        return nextStarted(thread);
    }

    @Test
    public void threadSharedToTheCityWallAsALinkFeed() throws Exception {
        cityTab();
        Intent writing = shareToCityWall();
        // The share carries the thread's link and board id 101 to the link writer.
        assertEquals("http://m.forum.example/d5001.htm", writing.getStringExtra("link"));
        assertEquals(101, writing.getIntExtra("boardId", 0));
        WriteFeedLinkActivity writer = launch(WriteFeedLinkActivity.class, writing);
        type(writer, R.id.edit_content, TOO_LONG);
        shadowOf(writer).clickMenuItem(R.id.action_send);
        assertEquals("字数太多啦~", ShadowToast.getTextOfLatestToast());
        type(writer, R.id.edit_content, "推荐一下");
        assertEquals("推荐一下", send(writer));
        Feed mine = newest();
        assertEquals("link", mine.type);
        assertEquals("周末去哪儿玩？", mine.link_title);
        // The stored link feed takes its title and board name from the thread.
        assertEquals("南京生活", mine.link_board_name);

        // With no account, sharing to 同城圈 opens LoginActivity instead of a writer.
        XiciApp.account = null;
        assertEquals(LoginActivity.class.getName(), shareToCityWall().getComponent().getClassName());
    }

    @Test
    public void picturesFullScreenAndRemovedBeforePosting() throws Exception {
        cityTab();
        waitFor(() -> row(list(tab), "玄武湖边的银杏黄了。") != null);
        row(list(tab), "玄武湖边的银杏黄了。").findViewById(R.id.one_pic).performClick();
        ImageViewActivity viewer = launch(ImageViewActivity.class, nextStarted(main));
        // 1/2 means the viewer opens at the first of that feed's two pictures.
        assertEquals("1/2", viewer.getSupportActionBar().getTitle().toString());

        WriteFeedImageActivity writer = writer(writing(pictures.get(0), pictures.get(1)));
        GridView grid = (GridView) writer.findViewById(R.id.img_grid);
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        Intent view = nextStarted(writer);
        // This local variable shadows the static pictures list for the rest of the method.
        ImageViewActivity pictures = launch(ImageViewActivity.class, view);
        // Item 1 (删除) removes the shown picture, leaving one of one.
        shadowOf(pictures).clickMenuItem(1);  // 删除
        assertEquals("1/1", pictures.getSupportActionBar().getTitle().toString());
        pictures.onBackPressed();
        // Backing out sets the viewer's result, which the test hands to the writer; without it,
        // the grid would keep both pictures.
        shadowOf(writer).receiveResult(view, Activity.RESULT_OK, shadowOf(pictures).getResultIntent());
        settle(100);
        // The grid's entries are the remaining picture plus the add tile.
        assertEquals(1 + 1, grid.getAdapter().getCount());  // the picture left, the add tile
    }
}
