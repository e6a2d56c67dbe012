package net.minerex.newapp.ui.login2;

import android.app.Activity;
import android.content.Intent;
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

    /** The screen the helpers look at. */
    protected static Activity screen;

    protected static TextView view(int id) {
        return (TextView) screen.findViewById(id);
    }

    protected static void type(int id, String text) {
        view(id).setText(text);
    }

    protected static void click(int id) {
        screen.findViewById(id).performClick();
    }

    protected static boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types into a field and leaves it, as a user moving on to the next field does. */
    protected static void enter(int field, String text, int next) {
        view(field).requestFocus();
        type(field, text);
        view(next).requestFocus();
    }

    /** Whether the check icon beside the name or phone shows this mark (the server's answer came). */
    protected static boolean marked(int icon) {
        View state = screen.findViewById(R.id.result_state);
        return state.getBackground() != null && shadowOf(state.getBackground()).getCreatedFromResId() == icon;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(String text) {
        for (int i = 0; i < 1200 && !text.equals(toast()); i++) {
            settle(25);
        }
        assertEquals(text, toast());
    }

    /** Opens the screen that the current one started, which must be of this class. */
    protected static Activity follow(Class<? extends Activity> expected) {
        Intent intent = nextStarted(screen);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return screen = launch(expected, intent);
    }

    /** Waits for the screen to close with RESULT_OK. */
    protected static void closesOk() {
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Waits for a captcha issued after the one given (the server makes a new string for each); its text. */
    protected static String captchaAfter(String before) {
        waitFor(() -> server.lastCaptcha() != null && server.lastCaptcha() != before);
        return server.lastCaptcha();
    }

    /** Right after a code was sent: the resend label counts down by one a second. */
    protected static void assertCountsDownOncePerSecond() {
        waitFor(() -> "重新发送(60)".contentEquals(view(R.id.resend_code).getText()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重新发送(59)", view(R.id.resend_code).getText().toString());
    }

    /**
     * Asks for a code again with this button while the countdown runs, once the number was typed again (which hides
     * the code's row until it is sent): the countdown starts over and still counts one a second.
     */
    protected static void askAgainCountsDownOncePerSecond(int button, int codeRow) {
        waitFor(() -> screen.findViewById(R.id.result_state).isShown() && marked(R.drawable.inputicon_right) && view(button).isEnabled());
        click(button);
        waitFor(() -> shown(codeRow));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("重新发送(51)", view(R.id.resend_code).getText().toString());
    }

    /** Lets the countdown run out; the captcha then loaded for the resend. */
    protected static String countdownEnds() {
        String captcha = server.lastCaptcha();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新发送", view(R.id.resend_code).getText().toString());
        return captchaAfter(captcha);
    }
}
