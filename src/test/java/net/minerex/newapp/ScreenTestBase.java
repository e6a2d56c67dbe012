package net.minerex.newapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.data.pojo.MyUser;
import net.minerex.newapp.data.pojo.User;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.util.XiciResponseHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run a job through the app's screens against the replacement server,
 * started in this process on a free port.
 */
public abstract class ScreenTestBase extends AppTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        ApiClient.setHost("http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper, with the clock, until the condition holds; fails after thirty seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            settle(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets time pass on the main looper while the server's answers arrive. */
    protected static void settle(long millis) {
        for (long t = 0; t < millis; t += 25) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts an activity as the system would: one that finishes in onCreate is not shown. */
    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next of the app's activities that the given one started (permission asks skipped), or null. */
    protected static Intent nextStarted(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Fetches a city token as the app does when it has none. */
    protected static void cityToken() {
        if (!XiciApp.CheckCityToken()) {
            XiciApp.getCityToken();
            waitFor(XiciApp::CheckCityToken);
        }
    }

    /** Logs in through the city API and keeps the account as the login screen does. */
    protected static void login(String name, String password) {
        cityToken();
        final String[] body = new String[1];
        ApiCityClient.post_login(RuntimeEnvironment.getApplication(), name, password, "", new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                body[0] = content;
            }
        });
        waitFor(() -> body[0] != null);
        try {
            MyUser my = MyUser.parse(body[0]);
            User user = new User();
            user.userName = my.screen_name;
            user.userid = Long.parseLong(my.user_id);
            user.userlevel = my.is_authentic;
            XiciApp.account = new Account(my.screen_name, "", my.token, 1, user);
            XiciApp.getInstance().saveaccount();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
