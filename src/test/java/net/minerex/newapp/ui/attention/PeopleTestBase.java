package net.minerex.newapp.ui.attention;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.minerex.newapp.R;
import net.minerex.newapp.ScreenTestBase;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.data.pojo.MyUser;
import net.minerex.newapp.data.pojo.User;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.util.XiciResponseHandler;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

import server.StubServer;


/** Screen-driving helpers shared by the tests of follows, profiles and the QR card. */
public abstract class PeopleTestBase extends ScreenTestBase {

    /** Each test starts from the server's seeded state. */
    @Before
    public void freshServer() {
        server.stop();
        server = StubServer.start(0);
        ApiClient.setHost("http://127.0.0.1:" + server.port());
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The view under the activity's window showing exactly this text (laid out first), or null. */
    public static View shown(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 3000);
        return find(root, text);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for a list row showing the name and returns the row (the list's child). */
    public static View row(Activity a, String name) {
        waitFor(() -> shown(a, name) != null);
        View v = shown(a, name);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Picks item i of the latest list dialog. */
    public static void pick(int i) {
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle(50);
    }

    /** Types into the latest input dialog and presses OK; false when OK is refused. */
    public static boolean input(String text) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getInputEditText().setText(text);
        View ok = d.getActionButton(DialogAction.POSITIVE);
        if (!ok.isEnabled()) return false;
        ok.performClick();
        settle(50);
        return true;
    }

    /** Chooses an item of the toolbar's menu. */
    public static void menu(Activity a, int id) {
        settle(100);
        ((Toolbar) a.findViewById(R.id.screen_default_toolbar)).getMenu().performIdentifierAction(id, 0);
        settle(50);
    }

    /** Runs a city call and returns its answer's body. */
    public static String call(Consumer<XiciResponseHandler> request) {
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

    /** Registers a new account by phone as the register screens do and keeps it signed in. */
    public static MyUser register(String phone) throws Exception {
        cityToken();
        Context c = app();
        call(h -> ApiCityClient.get_captcha(c, h));
        call(h -> ApiCityClient.get_reister_call(c, phone, server.lastCaptcha(), h));
        MyUser my = MyUser.parse(call(h -> ApiCityClient.post_register(c, phone, server.lastCode(phone), h)));
        User user = new User();
        user.userName = my.screen_name;
        user.userid = Long.parseLong(my.user_id);
        XiciApp.account = new Account(my.screen_name, "", my.token, 1, user);
        XiciApp.getInstance().saveaccount();
        return my;
    }
}
