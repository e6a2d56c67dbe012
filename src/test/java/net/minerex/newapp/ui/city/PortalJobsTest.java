/*
 * Tests the portal tab built by MainFragment against the stub server. portal() launches the main
 * screen and returns MainFragment.newInstance(null); the pager's pages are found by the tag that
 * FragmentPagerAdapter gives them. Rows are found by laying a list out on a very large area, so
 * that every row exists as a child, and then matching trimmed text anywhere inside a row. Most
 * tests fetch a city token first, because one test shows the server refusing requests that come
 * without one.
 */
package net.minerex.newapp.ui.city;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import net.minerex.newapp.R;
import net.minerex.newapp.ScreenTestBase;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CmsOriginal;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.ui.main.NewMainActivity;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.thread.ThreadListActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;
import net.minerex.newapp.ui.web.NewWebViewHuodongActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The portal tab: the default city's channels, another city's page, and opening a post. */
public class PortalJobsTest extends ScreenTestBase {

    @Before
    public void fresh() {
        SettingUtil.setShowWelcome(true);
        MainFragment.clearFragment();
    }

    /** Lays a list out in full, as scrolling through it would, and returns its row showing text. */
    public static View row(ViewGroup list, String text) {
        if (list == null) {
            return null;
        }
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).getAdapter().notifyDataSetChanged();
        }
        // 4000 by 40000 pixels is far larger than any screen, so the list lays out all of its rows
        // at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 40000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static boolean shows(View v, String text) {
        // Text is trimmed, so labels padded with spaces still match.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the row of a list that shows text. */
    public static void tap(ViewGroup list, String text) {
        View row = row(list, text);
        assertNotNull(text, row);
        // A ListView reports taps through its item click listener, so the row is clicked by its
        // position; any other list gets a plain click on the row view.
        if (list instanceof ListView) {
            ((ListView) list).performItemClick(row, ((ListView) list).getPositionForView(row), 0);
        } else {
            row.performClick();
        }
    }

    /** The list of the portal's page i, or null while that page is not made yet. */
    public static RecyclerView page(MainFragment portal, int i) {
        PortalListFragment page = (PortalListFragment) portal.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + i);
        return page == null ? null : page.getListView();
    }

    public static <T extends Activity> T opened(Activity from, Class<T> cls) {
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T screen = launch(cls, next);
        // A screen that finishes during launch has refused its intent; the assertion message names
        // the screen class.
        assertFalse(cls.getSimpleName(), screen.isFinishing());
        return screen;
    }

    private static MainFragment portal() {
        launch(NewMainActivity.class);
        return MainFragment.newInstance(null);
    }

    @Test
    public void defaultCityShowsChannelsSlidesBoardsAndPages() {
        cityToken();
        MainFragment portal = portal();
        ViewPager pager = portal.getView().findViewById(R.id.main_pager);
        // Two channels are expected, the second one titled 本地.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("本地", pager.getAdapter().getPageTitle(1));
        waitFor(() -> row(page(portal, 0), "南京城市指南") != null && row(page(portal, 0), "读书会") != null);
        RecyclerView recommend = page(portal, 0);
        assertNotNull("slides", row(recommend, "秋日玄武湖"));
        // the last page comes when the list is scrolled to its end
        waitFor(() -> row(recommend, "周末去哪儿 第8期") != null);
        waitFor(() -> row(page(portal, 1), "玄武湖的秋天") != null);
        // The channel list is kept in Hawk under cms_channel, which is what lets a later portal
        // start without the server.
        assertTrue(Hawk.contains("cms_channel"));
    }

    @Test
    public void failureWithNothingCachedOffersReloadThenTheCacheServes() {
        MainFragment portal = portal();
        TextView notice = portal.getView().findViewById(R.id.empty_text);
        View reload = portal.getView().findViewById(R.id.empty_btn);
        // no city token yet: the server refuses, and the app fetches one
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals("页面加载失败", notice.getText().toString());
        // CheckCityToken turns true once the app has fetched a token after the refusal, and only
        // then can reload succeed.
        waitFor(XiciApp::CheckCityToken);
        reload.performClick();
        waitFor(() -> reload.getVisibility() == View.GONE && page(portal, 0) != null);

        // With the token reset, the server refuses again, so the new portal's two pages, counted
        // at once without waiting, can only come from the cached channels.
        XiciApp.resetCityToken();
        MainFragment.clearFragment();
        ViewPager again = portal().getView().findViewById(R.id.main_pager);
        assertEquals(2, again.getAdapter().getCount());
    }

    @Test
    public void anotherCityShowsItsWeatherPostsAndBoards() {
        cityToken();
        Hawk.put("selectCityCode", "142320200"); // chosen before
        MainFragment portal = portal();
        // With a city other than the default selected, the portal's first child fragment is a
        // single PortalSingleFragment list rather than the pager.
        RecyclerView list = ((PortalSingleFragment) portal.getChildFragmentManager().getFragments().get(0)).getListView();
        waitFor(() -> row(list, "鼋头渚的樱花开了") != null && row(list, "太湖风光") != null);
        assertNull("the default city's posts", row(list, "玄武湖的秋天"));
        assertNull("the default city's boards", row(list, "读书会"));
        // Child 0 is the header holding the selected city's name and weather.
        View head = list.getChildAt(0);
        assertEquals("无锡", ((TextView) head.findViewById(R.id.city)).getText().toString());
        assertEquals("18°", ((TextView) head.findViewById(R.id.temperature)).getText().toString());
        assertEquals("12°C/20°C", ((TextView) head.findViewById(R.id.temper_nearly)).getText().toString());
        assertEquals("空气质量 良", ((TextView) head.findViewById(R.id.pm2_5)).getText().toString());
    }

    @Test
    public void aPostOpensByItsOpenTypeAndIsMarkedRead() {
        cityToken();
        MainFragment portal = portal();
        Activity main = portal.getActivity();
        // Waits until both pages hold the posts used below, so every tap finds a laid-out row.
        waitFor(() -> page(portal, 1) != null && row(page(portal, 0), "周末去哪儿玩？") != null
                && row(page(portal, 1), "玄武湖的秋天") != null);
        RecyclerView recommend = page(portal, 0), local = page(portal, 1);
        // Each entry gives the list, the post's title, and the activity that the post's open type
        // must start.
        Object[][] posts = {
                {recommend, "南京城市指南", NewWebViewActivity.class},
                {recommend, "版块推荐：南京生活", ThreadListActivity.class},
                {recommend, "周末去哪儿玩？", FloorListActivity.class},
                {recommend, "中山陵秋季徒步", NewWebViewHuodongActivity.class},
                {local, "玄武湖的秋天", FeedDetailActivity.class},
                {local, "话题：晒晒你家附近的秋天", CityActivityDetailActivity.class}};
        // An opened post's title turns new_gray_text. row() lays the list out again after
        // notifyDataSetChanged, so the colour reflects the read mark.
        int grey = main.getResources().getColor(R.color.new_gray_text);
        for (Object[] post : posts) {
            RecyclerView list = (RecyclerView) post[0];
            tap(list, (String) post[1]);
            opened(main, (Class<? extends Activity>) post[2]);
            TextView title = row(list, (String) post[1]).findViewById(R.id.title);
            // The message names the post whose title did not turn grey.
            assertEquals((String) post[1], grey, title.getCurrentTextColor());
        }
    }

    @Test
    public void originalContentListsAChannelAndCachesIt() throws Exception {
        cityToken();
        // what MainFragment.getOriginalInfo keeps for the screen (nothing in the first commit calls it)
        String[] body = new String[1];
        ApiCityClient.get_original(RuntimeEnvironment.getApplication(), new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                body[0] = content;
            }
        });
        waitFor(() -> body[0] != null);
        // The answer is stored under CmsOriginal before the screen is built, since setup() creates
        // the screen right away.
        Hawk.put("CmsOriginal", CmsOriginal.parse(body[0]));
        ActivityController<CmsOriginalActivity> screen = Robolectric.buildActivity(CmsOriginalActivity.class).setup();
        waitFor(() -> row(channelList(screen), "周末去哪儿 第8期") != null); // the channel's second page
        assertTrue(Hawk.contains("type_original_list_0")); // read by the next visit first

        shadowOf(screen.get()).clickMenuItem(1); // 本地
        waitFor(() -> row(channelList(screen), "玄武湖的秋天") != null);
        screen.recreate(); // turned: the same channel comes back
        waitFor(() -> row(channelList(screen), "玄武湖的秋天") != null);
    }

    private static RecyclerView channelList(ActivityController<CmsOriginalActivity> screen) {
        // Running pending transactions makes sure the fragment found in R.id.container is the one
        // put there by the latest menu click or recreate.
        screen.get().getSupportFragmentManager().executePendingTransactions();
        return ((CmsOriginalFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
    }
}
