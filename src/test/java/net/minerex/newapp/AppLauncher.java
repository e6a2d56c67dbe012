package net.minerex.newapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.ui.login.SplashActivity;
import net.minerex.newapp.ui.login.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URI;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not one of the tests): starts the app under Robolectric, its host
 * here, as a user would: SplashActivity, past its delay, on to the screens it opens. It uses the
 * replacement server at ApiClient.getHost(), starting one in this process when none answers there.
 * It prints each screen that comes up with the texts it shows, and saves the last as a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        URI host = URI.create(ApiClient.getHost());
        try (Socket ignored = new Socket(host.getHost(), host.getPort())) {
            System.out.println("server: " + host);
        } catch (Exception e) {
            StubServer.start(host.getPort());
            System.out.println("server started in this process: " + host);
        }
        Activity activity = launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        for (int step = 0; step < 5; step++) {
            show(activity);
            if (activity instanceof WelcomeActivity) {
                System.out.println("   (tap 进入, as a user on the first run)");
                activity.findViewById(R.id.welcome_enter).performClick();
            }
            Intent next = null;
            for (int i = 0; i < 40 && next == null; i++) {
                settle(100);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                if (next != null) {
                    System.out.println("   (asks the system for: " + next + ")");
                }
                break;
            }
            activity = launch(next);
            settle(2000);
        }
        save(activity, new File("target/screen.png"));
    }

    /** Creates the activity as the system would: one that finishes in onCreate is not shown. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Lets the clock run while answers of the server arrive on the main looper. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
