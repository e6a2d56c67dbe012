/*
 * Robolectric tests for the screens that the portal and the find screens open besides posts:
 * recommended boards, boards by category, specials and recommended apps. The row lookups, taps,
 * page access and the check on the next opened screen come from PortalJobsTest, and each test ends
 * by checking the title of the board or web screen that opens. The @Before step resets app-wide
 * state, so that portal() builds each portal fresh after the main screen starts. The last test
 * points ApiClient at a path the server does not serve and restores the host in a finally block,
 * since the host is shared by every later test.
 */
package net.minerex.newapp.ui.find;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.orhanobut.hawk.Hawk;

import net.minerex.newapp.R;
import net.minerex.newapp.ScreenTestBase;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.ui.city.MainFragment;
import net.minerex.newapp.ui.city.PortalSingleFragment;
import net.minerex.newapp.ui.main.NewMainActivity;
import net.minerex.newapp.ui.thread.ThreadListActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static net.minerex.newapp.ui.city.PortalJobsTest.opened;
import static net.minerex.newapp.ui.city.PortalJobsTest.page;
import static net.minerex.newapp.ui.city.PortalJobsTest.row;
import static net.minerex.newapp.ui.city.PortalJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** What the portal opens besides posts: recommended boards, boards by category; specials and apps. */
public class FindJobsTest extends ScreenTestBase {

    @Before
    public void fresh() {
        // Both calls reset state held outside the test instance, so the portal built in one test
        // does not carry over into the next.
        SettingUtil.setShowWelcome(true);
        MainFragment.clearFragment();
    }

    private static MainFragment portal() {
        cityToken();
        launch(NewMainActivity.class);
        // The main screen is launched first; the fragment used is the one newInstance returns, and
        // tests read its activity and child fragments.
        return MainFragment.newInstance(null);
    }

    @Test
    public void recommendedBoardsOpenFromAnotherCitysHead() {
        // Storing a city code in Hawk before the portal is built makes it show that city's head;
        // the code is the key the server's data uses.
        Hawk.put("selectCityCode", "142320200");
        MainFragment portal = portal();
        // The first child fragment is taken to be the PortalSingleFragment that holds the list.
        RecyclerView list = ((PortalSingleFragment) portal.getChildFragmentManager().getFragments().get(0)).getListView();
        waitFor(() -> row(list, "鼋头渚的樱花开了") != null);
        // The top_right view of the list's first row opens the recommended boards.
        list.getChildAt(0).findViewById(R.id.top_right).performClick();
        RecmdBoardActivity boards = opened(portal.getActivity(), RecmdBoardActivity.class);
        RecyclerView boardList = ((RecmdBoardFragment) boards.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getListView();
        waitFor(() -> row(boardList, "太湖风光") != null);
        tap(boardList, "无锡生活");
        ThreadListActivity board = opened(boards, ThreadListActivity.class);
        assertEquals("无锡生活", board.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void boardsByCategoryOpenFromThePortalsBoardStrip() {
        MainFragment portal = portal();
        // page(portal, 0) is null until the first page exists, so it is checked before a row is
        // looked for in it.
        waitFor(() -> page(portal, 0) != null && row(page(portal, 0), "读书会") != null);
        // The board strip is its own RecyclerView, nested inside the row of a board it shows.
        RecyclerView strip = row(page(portal, 0), "读书会").findViewById(R.id.board_list);
        tap(strip, "更多讨论版");
        RecommendActivity recommend = opened(portal.getActivity(), RecommendActivity.class);
        ListView categories = recommend.findViewById(R.id.special_left_list);
        ListView boards = recommend.findViewById(R.id.special_right_list);
        waitFor(() -> categories.getAdapter() != null);
        assertNotNull(row(boards, "南京生活"));
        tap(categories, "美食");
        // Choosing a category refills the right-hand list, so a board from the first category is
        // gone from it.
        assertNull(row(boards, "南京生活"));
        tap(boards, "秦淮美食");
        assertEquals("秦淮美食", opened(recommend, ThreadListActivity.class).getSupportActionBar().getTitle().toString());
    }

    // Specials and recommended apps are opened only by the find fragments, which have no host.
    @Test
    public void aSpecialOpensItsPage() {
        SpecialActivity specials = launch(SpecialActivity.class);
        ListView list = ((SpecialFragment) specials.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        waitFor(() -> row(list, "[专题]本月共读书目") != null);
        tap(list, "[专题]周末去哪儿玩？");
        NewWebViewActivity page = opened(specials, NewWebViewActivity.class);
        // The web page's title is the special's title without its "[专题]" prefix.
        assertEquals("周末去哪儿玩？", page.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aRecommendedAppOpensItsLink() {
        RecommendAppActivity apps = launch(RecommendAppActivity.class);
        ListView list = apps.findViewById(R.id.forum_list);
        waitFor(() -> row(list, "南京城市指南") != null);
        tap(list, "南京城市指南");
        assertEquals("南京城市指南", opened(apps, NewWebViewActivity.class).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void specialsAndAppsReportAFailedServer() {
        String network = "网络连接失败,请检查网络";
        // Requests then go to a path on the same server that it does not serve, so both screens
        // fail their loads.
        ApiClient.setHost("http://127.0.0.1:" + server.port() + "/gone");
        try {
            launch(SpecialActivity.class);
            waitFor(() -> network.equals(ShadowToast.getTextOfLatestToast()));
            // The toast is reset so that the second wait needs a new toast from the apps screen
            // and not the one left by the first screen.
            ShadowToast.reset();
            RecommendAppActivity apps = launch(RecommendAppActivity.class);
            waitFor(() -> network.equals(ShadowToast.getTextOfLatestToast()));
            // On failure the apps screen also shows its empty view.
            assertEquals(View.VISIBLE, apps.findViewById(R.id.forum_empty).getVisibility());
        } finally {
            // The normal host is restored even when an assertion fails, because later tests share
            // ApiClient's host.
            ApiClient.setHost("http://127.0.0.1:" + server.port());
        }
    }
}
