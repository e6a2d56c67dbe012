/*
 * Tests the mail writer, the settings screen and the drafts list against the server and the app's
 * local stores. Sent mail is checked in the SQLite "mail" table through mailRows, and drafts
 * through the Reservoir key "docput_list_" plus the account id. The settings test seeds both
 * stores so that clearing the cache can be seen to empty them; the drafts test seeds a stored list
 * and hosts MineDraftFragment itself. The mail tests send through the screen and read back the
 * toast, the finishing state and the stored rows.
 */
package net.minerex.newapp.ui.mine;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.anupcowkur.reservoir.Reservoir;
import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.MailDao;
import net.minerex.newapp.data.database.DbHelper;
import net.minerex.newapp.data.pojo.DraftItem;
import net.minerex.newapp.data.pojo.DraftItemList;
import net.minerex.newapp.ui.main.NewMainActivity;
import net.minerex.newapp.ui.mine.fragment.MineDraftFragment;
import net.minerex.newapp.ui.thread.DocPutActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-8: writing mail, the settings, the drafts list. */
public class MailSettingsJobsTest extends MineTestBase {

    /**
     * An ACTION_NEW intent, also pointed at the writer class so it launches directly.
     */
    private Intent newMail() {
        return new Intent(MailWriteActivity.ACTION_NEW).setClass(APP, MailWriteActivity.class);
    }

    private static void write(MailWriteActivity mail, String to, String text) {
        // type comes from the test base and takes the screen; an empty text leaves the content
        // empty.
        type(mail, R.id.name, to);
        type(mail, R.id.et_content, text);
    }

    private long mailRows(String where, String... args) {
        // Counts rows of the local "mail" table matching the where clause; a null where counts
        // every row.
        return DatabaseUtils.queryNumEntries(DbHelper.getinstance(APP).getReadableDatabase(), "mail", where, args);
    }

    private static DraftItem draft(int type, int bid, String title) {
        DraftItem d = new DraftItem();
        d.deafttype = type;
        d.bid = bid;
        // Title and content get the same text, so a list row can be identified by title.
        d.title = d.content = title;
        return d;
    }

    @Test
    public void mailFromTheHeaderMenuIsSentWithAnEmojiAndKept() {
        NewMainActivity main = signedIn("13800000001", "test1234", "南京小明");
        main.findViewById(R.id.mPlus).performClick();
        ListView menu = (ListView) shadowOf(APP).getLatestPopupWindow().getContentView();
        // The header menu's second item leads to the mail writer; its intent is checked by
        // resolving it through the package manager, then given the class explicitly to launch it.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        Intent write = shadowOf(main).getNextStartedActivity();
        assertEquals(MailWriteActivity.class.getName(), APP.getPackageManager().resolveActivity(write, 0).activityInfo.name);

        MailWriteActivity mail = launch(MailWriteActivity.class, write.setClass(APP, MailWriteActivity.class));
        write(mail, "秦淮小红", "");
        mail.findViewById(R.id.btn_emojicon_add).performClick();
        GridView emoji = (GridView) mail.findViewById(R.id.Emoji_GridView);
        // Puts the first emoji in front of the text; the stored title "[panda:1]你好" shows it is
        // kept as a tag, not an image.
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        ((EditText) mail.findViewById(R.id.et_content)).append("你好");
        mail.findViewById(R.id.btn_send).performClick();
        waitFor(mail::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // A sent mail is kept as one local row under its receiver and text.
        assertEquals(1, mailRows("user_name=? and mail_title=?", "秦淮小红", "[panda:1]你好"));
    }

    @Test
    public void mailIsRefusedWithoutReceiverOrTextOrToAStranger() {
        login("13800000001", "test1234");
        MailWriteActivity mail = launch(MailWriteActivity.class, newMail());
        // The checks run in order: receiver, then content, then the server's user lookup.
        mail.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
        write(mail, "秦淮小红", "");
        mail.findViewById(R.id.btn_send).performClick();
        assertEquals("飞语内容不能为空", ShadowToast.getTextOfLatestToast());
        write(mail, "没有这个人", "你好");
        mail.findViewById(R.id.btn_send).performClick();
        // The unknown receiver is refused by the server, so the toast is waited for; the screen
        // stays open and no mail row is stored.
        waitFor(() -> "用户未找到".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mail.isFinishing());
        assertEquals(0, mailRows(null));
        // A reply whose mail is missing just closes.
        assertTrue(launch(MailWriteActivity.class, new Intent(APP, MailWriteActivity.class).putExtra("name", "")).isFinishing());
    }

    @Test
    public void mailDraftIsKeptAndTheEmojiPanelSurvivesRecreation() {
        login("13800000001", "test1234");
        MailWriteActivity mail = launch(MailWriteActivity.class, newMail());
        write(mail, "秦淮小红", "写了一半");
        // Back on a half-written mail keeps it as a draft, and the next new mail starts from it.
        mail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MailWriteActivity again = launch(MailWriteActivity.class, newMail());
        waitFor(() -> "写了一半".equals(text(again, R.id.et_content)));
        assertEquals("秦淮小红", text(again, R.id.name));

        // setup then recreate tests that the emoji button still opens its panel after the screen
        // is rebuilt.
        ActivityController<MailWriteActivity> screen = Robolectric.buildActivity(MailWriteActivity.class, newMail()).setup();
        screen.recreate();
        screen.get().findViewById(R.id.btn_emojicon_add).performClick();
        settle(50);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.Emoji_GridView).getVisibility());
        // The recreated screen keeps its draft on back too (the first back closes the panel).
        waitFor(() -> "写了一半".equals(text(screen.get(), R.id.et_content)));
        write(screen.get(), "秦淮小红", "重建后写的");
        // Two backs: the first closes the emoji panel, the second leaves and keeps the draft.
        for (int i = 0; i < 2; i++) {
            screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        MailWriteActivity third = launch(MailWriteActivity.class, newMail());
        waitFor(() -> "重建后写的".equals(text(third, R.id.et_content)));
    }

    @Test
    public void settingsCheckForUpdateClearTheCacheOpenFeedbackAndLogOut() throws Exception {
        NewMainActivity main = signedIn("13800000001", "test1234", "南京小明");
        MineSettingActivity settings = launch(MineSettingActivity.class, fromDrawer(main, "设置", MineSettingActivity.class));
        assertEquals("V 1.0", ((TextView) settings.findViewById(R.id.versionname)).getText().toString());
        // Seeds a sent mail and a draft under this account so that clearing the cache can be seen
        // to remove both.
        long me = XiciApp.getAccountId();
        new MailDao(APP).insertOutbox(me, "秦淮小红", "你好");
        DraftItemList drafts = new DraftItemList();
        drafts.listDraftItem = new ArrayList<>(Arrays.asList(draft(3, 101, "草稿")));
        Reservoir.put("docput_list_" + me, drafts);

        // The update check answers that the app is current.
        settings.findViewById(R.id.mine_setting_update).performClick();
        settle(50);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.mine_setting_cache).performClick();
        // Clearing the cache also drops the city token, every mail row and the stored drafts.
        waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(XiciApp.CheckCityToken());
        assertEquals(0, mailRows(null));
        assertTrue(Reservoir.get("docput_list_" + me, DraftItemList.class).listDraftItem.isEmpty());
        settings.findViewById(R.id.mine_setting_feedback).performClick();
        started(settings, NewWebViewActivity.class);
        // Logging out needs a confirm; it signs the user out, opens the main screen and closes
        // settings.
        settings.findViewById(R.id.mine_setting_logout).performClick();
        confirm();
        assertFalse(XiciApp.islogined());
        started(settings, NewMainActivity.class);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void draftsShowNewestFirstAndADeleteKeepsTheStoredOrder() throws Exception {
        login("13800000001", "test1234");
        String key = "docput_list_" + XiciApp.getAccountId();
        DraftItemList stored = new DraftItemList();
        // Stored order is 一, 二, 三, last saved last.
        stored.listDraftItem = new ArrayList<>(Arrays.asList(draft(3, 101, "一"), draft(4, 102, "二"), draft(3, 103, "三")));
        Reservoir.put(key, stored);
        // No screen shows it: it goes where the threads screen's hidden 草稿 tab would put it.
        MineThreadActivity host = launch(MineThreadActivity.class);
        MineDraftFragment fragment = new MineDraftFragment();
        // commitNow attaches the fragment at once, so its list exists when it is read below.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        ListView list = fragment.getListView();
        settle(50);
        // The list shows newest first, so 三, stored last, is the top row.
        assertEquals("三", ((TextView) list.getChildAt(0).findViewById(R.id.draft_title)).getText().toString());

        // Row 1 is 二; once it is deleted the stored list keeps its own oldest-first order, 一 then
        // 三.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        confirm();
        List<String> left = new ArrayList<>();
        for (DraftItem d : Reservoir.get(key, DraftItemList.class).listDraftItem) left.add(d.title);
        assertEquals(Arrays.asList("一", "三"), left);
        // Tapping a draft reopens it in the post writer.
        list.performItemClick(list.getChildAt(0), 0, 0);
        started(host, DocPutActivity.class);
    }
}
