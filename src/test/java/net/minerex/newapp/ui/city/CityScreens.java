package net.minerex.newapp.ui.city;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.minerex.newapp.R;
import net.minerex.newapp.ScreenTestBase;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseRecycleFragment;
import net.minerex.newapp.ui.main.CityFragment;
import net.minerex.newapp.ui.main.NewMainActivity;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** What the tests of the city feeds share: the 同城 tab, its rows, posting and reading feeds. */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class CityScreens extends ScreenTestBase {

    protected NewMainActivity main;
    protected CityFragment tab;

    /** Lets the answers still on their way arrive within the test that asked for them. */
    @After
    public void drainAnswers() {
        settle(300);
    }

    /** Starts the main screen afresh and taps the 同城 tab. */
    protected CityFragment cityTab() {
        SettingUtil.setShowWelcome(true);
        CityFragment.clearFragment();
        main = launch(NewMainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(1).performClick();
        settle(300);
        return tab = (CityFragment) main.getSupportFragmentManager().findFragmentByTag("CommonTabLayout:1");
    }

    /** The list of the feed the tab shows, or null before it is there. */
    protected static RecyclerView list(CityFragment tab) {
        BaseRecycleFragment f = (BaseRecycleFragment) tab.getChildFragmentManager().findFragmentById(R.id.content);
        return f == null ? null : f.mListView;
    }

    /** The shown texts of the views with this id, one per row. */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The row whose R.id.content reads text, or null. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.content);
            if (t != null && t.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Makes one API call and returns the body of its answer. */
    protected static String call(Consumer<XiciResponseHandler> request) {
        final String[] body = new String[1];
        request.accept(new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                body[0] = content;
            }
        });
        waitFor(() -> body[0] != null);
        return body[0];
    }

    /** Posts a text feed as the user logged in now. */
    protected static void post(String text, float lng, float lat) {
        call(h -> ApiCityClient.add_city_feeds_image(RuntimeEnvironment.getApplication(), text, "", new String[0],
                new float[]{lng, lat}, h));
    }

    /** The newest feed of the city, as the server gives it. */
    protected static Feed newest() throws Exception {
        return Feed.parse(call(h -> ApiCityClient.get_city_feeds(RuntimeEnvironment.getApplication(), "", "time", "", "", h))).list.get(0);
    }
}
