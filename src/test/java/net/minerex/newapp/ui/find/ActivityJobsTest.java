/*
 * Robolectric tests that drive the activity (活动) screens: personal lists, the category square, a
 * board's list, sponsors and the check-in code screen. Each test launches a screen and waits until
 * text from the server's data appears in its content. It then taps rows, radio buttons or menu
 * items and checks the intent started next, the latest toast or the image shown. Screens that
 * Robolectric does not start by itself are launched by hand from the intent taken with
 * nextStarted. gidOf reads the id behind a shown row from its adapter, and host gives a bare
 * activity to fragments that have none.
 */
package net.minerex.newapp.ui.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.ActivitiesTestBase;
import net.minerex.newapp.ui.adapter.ActiviesCursorAdapter;
import net.minerex.newapp.ui.mine.MineActiviesFragment;
import net.minerex.newapp.ui.mine.MineHuodongActivity;
import net.minerex.newapp.ui.mine.MinePostActiviesFragment;
import net.minerex.newapp.ui.mine.QRCodeActivity;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.thread.ThreadListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activities (活动): my activities, the square and a board's page, sponsors, the check-in QR code, the older lists. */
public class ActivityJobsTest extends ActivitiesTestBase {

    /**
     * Row titles that the lookups match exactly; both must be present in the server's activity
     * data, in the public lists and in the personal ones.
     */
    private static final String HIKE = "中山陵秋季徒步", READING = "亲子读书会";

    @Test
    public void myActivitiesListJoinedAndOrganisedForAnAccountOnly() {
        cityToken();
        launch(MineHuodongActivity.class);
        // This first launch comes before any login, so the screen only toasts; the screen checked
        // below is the second launch, made after logging in.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        login("南京小明", "test1234");
        MineHuodongActivity mine = launch(MineHuodongActivity.class);
        // This user has joined nothing, so the left tab shows its empty text; the right radio
        // button switches to the activities the user organised, which include HIKE.
        waitFor(() -> find(content(mine), "您还没有参加过活动~") != null);
        mine.findViewById(R.id.radio_right_btn).performClick();
        waitFor(() -> find(content(mine), HIKE) != null);
        clickRow(content(mine), HIKE);
        // Only the class of the started screen is compared, not its extras.
        assertEquals(FloorListActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
        mine.findViewById(R.id.radio_left_btn).performClick();
        waitFor(() -> find(content(mine), "活动广场") != null);
        // The empty-state link for the square does not start a screen here; it finishes this one.
        find(content(mine), "活动广场").performClick();
        assertTrue(mine.isFinishing());
    }

    @Test
    public void squareListsByCategoryWithItsSortItemsAndOpensTheThread() {
        ActivitesSquareActivity square = launch(ActivitesSquareActivity.class);
        ViewPager pager = (ViewPager) square.findViewById(R.id.forum_square_pager);
        // The adapter is set only after the categories load, so both its presence and its count of
        // three pages are awaited before titles are read.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("户外", pager.getAdapter().getPageTitle(0));
        // Page index 1 is the category that lists READING.
        pager.setCurrentItem(1);
        waitFor(() -> find(content(square), READING) != null);
        RoboMenu menu = new RoboMenu(square);
        // No window builds the options menu under Robolectric, so it is built into a RoboMenu by
        // hand; the items with ids 20 and 21 are the hot and new sort choices.
        square.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals("最热活动", menu.findItem(20).getTitle().toString());
        assertEquals("最新活动", menu.findItem(21).getTitle().toString());
        clickRow(content(square), READING);
        assertEquals(FloorListActivity.class.getName(), nextStarted(square).getComponent().getClassName());
    }

    /** The gid of the activity a board's list shows with this title. */
    private static String gidOf(Activity a, String title) {
        View r = row(content(a), title);
        ListView list = (ListView) r.getParent();
        ListAdapter adapter = list.getAdapter();
        // A ListView with header views wraps its adapter in a HeaderViewListAdapter, and the cast
        // below needs the inner ActiviesCursorAdapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // getPositionForView counts header rows but the cursor adapter does not, so headers are
        // subtracted; with one header and the row at list position 3, item 2 is read and its link
        // field returned.
        return ((ActiviesCursorAdapter) adapter).getActivitiesItem(list.getPositionForView(r) - list.getHeaderViewsCount()).link;
    }

    @Test
    public void boardPageReloadsWhenSortedAddsItsShortcutAndShowsItsQrCode() {
        Board board = new Board();
        board.boardUrl = 103;
        board.boardName = "读书会";
        // The board travels inside the intent built by ThreadListActivity.getIntent, with id 103
        // and the name that the shortcut toast repeats later.
        ThreadListActivity page = launch(ThreadListActivity.class, ThreadListActivity.getIntent(RuntimeEnvironment.getApplication(), board, 0));
        // Both texts are awaited so that the count is known to be 0 before the registration below.
        waitFor(() -> find(content(page), READING) != null && find(content(page), "0人参加") != null);

        // someone signs up meanwhile; sorting reloads the list
        login("南京小明", "test1234");
        // A one-slot array lets the anonymous handler hand its body back, since captured locals
        // must stay effectively final.
        String[] done = new String[1];
        // The sign-up goes straight through ApiClient and not through the screen, so the list on
        // screen stays stale until something reloads it.
        ApiClient.activitys_register(page, "" + XiciApp.account.userid, XiciApp.account.accesstoken, gidOf(page, READING),
                new XiciResponseHandler() {
                    @Override
                    public void onSuccess(String body) {
                        done[0] = body;
                    }
                });
        // Sorting before the registration has answered could reload the old count, so the callback
        // is awaited first.
        waitFor(() -> done[0] != null);
        shadowOf(page).clickMenuItem(R.id.action_sort_hot);
        waitFor(() -> find(content(page), "1人参加") != null);

        shadowOf(page).clickMenuItem(R.id.action_desktop_activity);
        // Index 0 is taken as the shortcut broadcast, so no other broadcast may be sent earlier in
        // this test.
        Intent install = shadowOf(page.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The inner launch intent carries the board id under "boardid", matching the 103 set
        // above.
        assertEquals(103, shortcut.getIntExtra("boardid", 0));
        assertEquals("已添加快捷方式\"读书会\"到桌面", ShadowToast.getTextOfLatestToast());

        shadowOf(page).clickMenuItem(R.id.action_popular);
        // The popular menu item only records a start, so the QR screen is launched from that
        // intent.
        QRCodeActivity qr = launch(QRCodeActivity.class, nextStarted(page));
        ImageView code = (ImageView) qr.findViewById(R.id.qr_code_img);
        // The code image is ready once the ImageView holds a BitmapDrawable.
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        qr.findViewById(R.id.share_board).performClick();
        shadowOf(qr).clickMenuItem(R.id.action_save);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "xici");
        // Saving writes exactly one PNG into the xici folder under the public Pictures directory;
        // any other file there fails the count.
        assertTrue(saved.listFiles().length == 1 && saved.listFiles()[0].getName().endsWith(".png"));
    }

    @Test
    public void sponsorsListTheBoardsThatHoldActivitiesAndOpenTheBoard() {
        cityToken();
        // The "type" extra selects the list: 2 gives the popular sponsors with the title checked
        // next, and 1 below gives the new ones.
        SponsorActivity popular = launch(SponsorActivity.class, new Intent(RuntimeEnvironment.getApplication(), SponsorActivity.class).putExtra("type", 2));
        assertEquals("人气主办方", popular.getSupportActionBar().getTitle().toString());
        waitFor(() -> find(content(popular), "NO.2") != null);
        // The stats line is looked for only inside the sponsor's row, so the same text in another
        // row cannot pass.
        assertNotNull(find(row(content(popular), "户外活动"), "1场活动 | 1人参加"));
        clickRow(content(popular), "户外活动");
        Intent boardPage = nextStarted(popular);
        assertEquals(ThreadListActivity.class.getName(), boardPage.getComponent().getClassName());
        // The board screen gets the sponsor's board as a serialised Board extra named "board",
        // here with id 104.
        assertEquals(104, ((Board) boardPage.getSerializableExtra("board")).boardUrl);
        SponsorActivity fresh = launch(SponsorActivity.class, new Intent(RuntimeEnvironment.getApplication(), SponsorActivity.class).putExtra("type", 1));
        assertEquals("新秀主办方", fresh.getSupportActionBar().getTitle().toString());
        waitFor(() -> find(content(fresh), "NO.2") != null);
    }

    /** A screen holding one of the fragments that the app gives no host. */
    private static AppCompatActivity host(Fragment fragment) {
        // setup() runs the activity through its lifecycle, so its fragment manager can commit at
        // once.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        // The frame takes the id R.id.container so that the transaction below has a view to add
        // the fragment into.
        frame.setId(R.id.container);
        host.setContentView(frame);
        // commitNow attaches the fragment and builds its view before host returns, so callers can
        // wait on its content straight away.
        host.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        return host;
    }

    @Test
    public void olderListsShowJoinedAndOrganisedAndCheckInShowsTheSignCode() {
        // This user has joined HIKE and organised READING, which the two fragments below show.
        login("秦淮小红", "hello5678");
        AppCompatActivity joined = host(new MineActiviesFragment());
        waitFor(() -> find(content(joined), HIKE) != null);
        clickRow(content(joined), HIKE);
        assertEquals(FloorListActivity.class.getName(), nextStarted(joined).getComponent().getClassName());

        AppCompatActivity organised = host(new MinePostActiviesFragment());
        waitFor(() -> find(content(organised), READING) != null);
        // The check-in button is found inside READING's row, so it belongs to that activity.
        row(content(organised), READING).findViewById(R.id.app_advice).performClick();
        Intent checkIn = nextStarted(organised);
        QRCodeActivity qr = launch(QRCodeActivity.class, checkIn);
        ImageView code = (ImageView) qr.findViewById(R.id.qr_code_img);
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);

        // The same intent is reused with an "encode" that the server does not know, so the screen
        // answers with its not-found toast instead of a code.
        checkIn.putExtra("encode", "ev999");
        QRCodeActivity unknown = launch(QRCodeActivity.class, checkIn);
        waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
