package net.minerex.newapp.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import net.minerex.newapp.R;
import net.minerex.newapp.ScreenTestBase;
import net.minerex.newapp.data.pojo.SlideMenuItem;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.city.MainFragment;
import net.minerex.newapp.ui.main.ActiveFragment;
import net.minerex.newapp.ui.main.CityFragment;
import net.minerex.newapp.ui.main.NewMainActivity;
import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's pages: a signed-in main screen, its drawer rows, dialog taps, direct server calls. */
public abstract class MineTestBase extends ScreenTestBase {

    /** This test's application (each test has its own). */
    protected android.app.Application APP;

    @Before
    public void application() {
        APP = RuntimeEnvironment.getApplication();
    }

    /** Answers still on their way are taken in by this test, not by the next one. */
    @After
    public void settleAnswers() {
        settle(300);
    }

    /** Signs in and shows the main screen once the drawer header has the user's name. */
    protected static NewMainActivity signedIn(String login, String password, String name) {
        SettingUtil.setShowWelcome(true);
        login(login, password);
        // The tabs are kept in statics that only a destroyed main screen drops; earlier tests' stay.
        MainFragment.clearFragment();
        CityFragment.clearFragment();
        ActiveFragment.clearFragment();
        NewMainActivity main = launch(NewMainActivity.class);
        // The join line comes with the server's profile: no answer is left pending for a later test.
        waitFor(() -> name.equals(text(main, R.id.mine_name)) && !text(main, R.id.mine_join_time).isEmpty());
        return main;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the drawer row with this label and returns the screen it opened. */
    protected static Intent fromDrawer(NewMainActivity main, String label, Class<?> expected) {
        ListView menu = (ListView) main.findViewById(R.id.menu_items);
        for (int i = 1; i < menu.getCount(); i++) {
            if (label.equals(((SlideMenuItem) menu.getItemAtPosition(i)).menuName)) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                settle(300);
                return started(main, expected);
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** The next screen the activity opened, which must be of this class. */
    protected static Intent started(Activity activity, Class<?> expected) {
        Intent next = nextStarted(activity);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Runs the screen just opened for a result, as the user does, and hands its result back. */
    protected static <T extends Activity> void answer(Activity from, Class<T> cls, Consumer<T> user) {
        Intent request = started(from, cls);
        T screen = launch(cls, request);
        user.accept(screen);
        waitFor(screen::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Picks an item of the latest list dialog. */
    protected static void pick(int item) {
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    /** Taps the positive button of the latest dialog. */
    protected static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Sends one request as the signed-in user; the answer's body, or "fail:" and the error body. */
    protected static String call(Consumer<XiciResponseHandler> request) {
        String[] body = new String[1];
        request.accept(new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                body[0] = content;
            }

            @Override
            public void onFailure(int status, Header[] headers, String content, Throwable error) {
                body[0] = "fail:" + content;
            }
        });
        waitFor(() -> body[0] != null);
        return body[0];
    }
}
