package net.minerex.newapp.ui.login2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.minerex.newapp.R;
import net.minerex.newapp.ScreenTestBase;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the account screens: type, leave a field, tap, read toasts and labels. */
public abstract class LoginScreenTestBase extends ScreenTestBase {

    /** The screen the helpers below look at. */
    protected static Activity screen;

    protected static TextView view(int id) {
        return (TextView) screen.findViewById(id);
    }

    protected static boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Whether the check icon beside the name or phone shows this mark (the server's answer came). */
    protected static boolean marked(int icon) {
        View state = screen.findViewById(R.id.result_state);
        return state.getBackground() != null && shadowOf(state.getBackground()).getCreatedFromResId() == icon;
    }

    /** Types into a field and leaves it, as a user moving on to the next field does. */
    protected static void enter(int field, String text, int next) {
        view(field).requestFocus();
        view(field).setText(text);
        view(next).requestFocus();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(String text) {
        for (int i = 0; i < 400 && !text.equals(toast()); i++) {
            settle(25);
        }
        assertEquals(text, toast());
    }

    protected static void click(int id) {
        screen.findViewById(id).performClick();
    }

    /** Runs the clock on by whole seconds. */
    protected static void elapse(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Right after a code was sent: the resend label counts down by one a second. */
    protected static void assertCountsDownOncePerSecond() {
        waitFor(() -> "重新发送(60)".contentEquals(view(R.id.resend_code).getText()));
        elapse(1);
        assertEquals("重新发送(59)", view(R.id.resend_code).getText().toString());
    }

    /** Waits for a captcha issued after the one given (the server makes a new string for each); its text. */
    protected static String captchaAfter(String before) {
        waitFor(() -> server.lastCaptcha() != null && server.lastCaptcha() != before);
        return server.lastCaptcha();
    }
}
