package net.minerex.newapp.ui.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zxing.android.CaptureActivity;

import net.minerex.newapp.R;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.ui.ActivitiesTestBase;
import net.minerex.newapp.ui.city.MainFragment;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.TestUsers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tab 3 of the main screen: the activities by category, from the server or its cache; the scanner. */
public class ActiveTabTest extends ActivitiesTestBase {

    @Before
    public void freshMainScreen() {
        SettingUtil.setShowWelcome(true);
        // The tabs are kept in statics that only a destroyed main screen drops; earlier tests' stay.
        MainFragment.clearFragment();
        CityFragment.clearFragment();
        ActiveFragment.clearFragment();
        cityToken();
    }

    /** Answers still on their way are taken in by this test, not by the next one. */
    @After
    public void settleAnswers() {
        settle(300);
    }

    /** The main screen on its activities tab, once its pager has the recommend page and three categories. */
    private static View activeTab(NewMainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(3).performClick();
        View[] root = new View[1];
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActiveFragment) {
                root[0] = f.getView();
            }
        }
        ViewPager pager = (ViewPager) root[0].findViewById(R.id.main_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4
                && find(root[0], "中山陵秋季徒步") != null);
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        assertEquals("户外", pager.getAdapter().getPageTitle(1));
        return root[0];
    }

    @Test
    public void tabListsActivitiesByCategoryAndOpensTheirThread() {
        NewMainActivity main = launch(NewMainActivity.class);
        View tab = activeTab(main);
        waitFor(() -> item(tab, "亲子读书会") != null); // below the first row: held, not laid out
        clickRow(tab, "中山陵秋季徒步");
        Intent thread = nextStarted(main);
        assertEquals(FloorListActivity.class.getName(), thread.getComponent().getClassName());

        // the next start shows the cached list while the server cannot be reached
        ActiveFragment.clearFragment();
        ApiClient.setHost("http://127.0.0.1:1");
        try {
            activeTab(launch(NewMainActivity.class));
        } finally {
            ApiClient.setHost("http://127.0.0.1:" + server.port());
        }
    }

    @Test
    public void recommendPageLoadsTheServersListAfterTheKeptOne() {
        activeTab(launch(NewMainActivity.class)); // keeps the recommend list for the next start
        TestUsers.addActivity(server, "城南旧事读书会");
        ActiveFragment.clearFragment();
        NewMainActivity main = launch(NewMainActivity.class);
        activeTab(main);
        View recommend = main.getSupportFragmentManager().findFragmentByTag("CommonTabLayout:3").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_pager + ":0").getView();
        waitFor(() -> item(recommend, "城南旧事读书会") != null);
    }

    @Test
    public void headerMenuScansACodeAndOpensItsLink() {
        login("南京小明", "test1234");
        NewMainActivity main = launch(NewMainActivity.class);
        View tab = activeTab(main);
        tab.findViewById(R.id.mPlus).performClick();
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = (ListView) popup;
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent scan = nextStarted(main);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity scanner = launch(CaptureActivity.class, scan.putExtra(CaptureActivity.EXTRA_SCAN_TEXT, "http://m.forum.example/b104"));
        Intent page = nextStarted(scanner);
        assertEquals(NewWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.forum.example/b104", page.getStringExtra("url"));
    }
}
