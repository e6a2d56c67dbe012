/*
 * Walks the app's start path under Robolectric: each test launches the splash with some intent,
 * lets its delay pass through afterSplash, launches whatever the splash started and checks where
 * that leads. The fresh-install test leaves the welcome flag untouched, so the first main screen
 * finishes at once and hands off to WelcomeActivity. The other tests call
 * SettingUtil.setShowWelcome(true) first, and with it set the main screen stays open.
 */
package net.minerex.newapp.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;

import net.minerex.newapp.R;
import net.minerex.newapp.ScreenTestBase;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.ui.login.SplashActivity;
import net.minerex.newapp.ui.login.WelcomeActivity;
import net.minerex.newapp.ui.thread.ThreadListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: splash, welcome, the main screen with its tabs, the board shortcut, the drawer header. */
public class StartTest extends ScreenTestBase {

    /** Runs the splash past its delay and returns what it opened. */
    private static Intent afterSplash(Intent intent) {
        Activity splash = launch(SplashActivity.class, intent);
        // The splash only hands off after a delay, so time is run on first; if the wait is too
        // short, the isFinishing assertion fails before any started intent is read.
        settle(3100);
        assertTrue(splash.isFinishing());
        return nextStarted(splash);
    }

    /**
     * A plain explicit intent with no action or extras; the shortcut test adds its own action and
     * extras on top of it.
     */
    private static Intent splashIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    @Test
    public void freshInstallGoesThroughWelcomeToMain() {
        Intent main = afterSplash(splashIntent());
        // Without the welcome flag this main screen closes itself straight away and its only
        // started intent is WelcomeActivity.
        NewMainActivity first = launch(NewMainActivity.class, main);
        assertTrue(first.isFinishing());
        Intent welcome = nextStarted(first);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity welcomeActivity = launch(WelcomeActivity.class, welcome);
        // Entering from the welcome screen starts a second main screen, and this one stays open.
        welcomeActivity.findViewById(R.id.welcome_enter).performClick();
        NewMainActivity second = launch(NewMainActivity.class, nextStarted(welcomeActivity));
        assertFalse(second.isFinishing());
        // The tab bar holds four tabs; ActiveTabTest reaches its tab by clicking child 3.
        assertEquals(4, ((CommonTabLayout) second.findViewById(R.id.tl_2)).getChildCount());
    }

    @Test
    public void secondLaunchGoesStraightToMain() {
        SettingUtil.setShowWelcome(true);
        Intent main = afterSplash(splashIntent());
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(launch(NewMainActivity.class, main).isFinishing());
    }

    @Test
    public void boardShortcutOpensTheBoard() {
        SettingUtil.setShowWelcome(true);
        // The shortcut's action, board id 7 and board name pass through the splash and the main
        // screen, which opens ThreadListActivity with the name as its title.
        Intent shortcut = splashIntent().setAction("net.minerex.newapp.board.shortcut")
                .putExtra("boardid", 7).putExtra("boardname", "南京美食");
        NewMainActivity main = launch(NewMainActivity.class, afterSplash(shortcut));
        Intent board = nextStarted(main);
        assertEquals(ThreadListActivity.class.getName(), board.getComponent().getClassName());
        ThreadListActivity boardScreen = launch(ThreadListActivity.class, board);
        assertEquals("南京美食", boardScreen.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void drawerHeaderShowsTheUserFromTheServer() {
        SettingUtil.setShowWelcome(true);
        login("南京小明", "test1234");
        NewMainActivity main = launch(NewMainActivity.class);
        TextView name = (TextView) main.findViewById(R.id.mine_name);
        // The name comes from the server after the screen opens, so it is polled for rather than
        // read once.
        waitFor(() -> "南京小明".contentEquals(name.getText()));
    }
}
