package net.minerex.newapp.ui.mine;

import android.content.Context;
import android.content.Intent;

/**
 * 给网友发飞语: the mail-writing screen (MailWriteActivity) opened on a new letter to the user
 * chosen in a profile or a follow list.
 */
public class AppMailItemActivity extends MailWriteActivity {

    /** The mail API addresses users by name, so only the name is passed on; id names the same user. */
    public static void start(Context context, long id, String name) {
        Intent intent = new Intent(context, AppMailItemActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("new", true);
        context.startActivity(intent);
    }
}
