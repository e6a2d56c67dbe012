/*
 * Hosts MailWriteFragment to write a new letter or reply to one. The name-only start sends a
 * recipient name, and the Mail start sends the letter together with an empty name. A launch whose
 * action is ACTION_NEW sends the fragment only a "new" flag in place of the intent extras. The
 * fragment gets the back key first, and it saves its cache before the activity finishes.
 */
package net.minerex.newapp.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Mail;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.mine.fragment.MailWriteFragment;

/**
 * 写信或者回复的Activity
 */

public class MailWriteActivity extends BaseActionBarActivity {


    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    MailWriteFragment fragment;
    /**
     * Intent action that marks a launch as a fresh letter with no recipient or original mail.
     */
    public static final String ACTION_NEW = "net.minerex.newapp.ui.mine.mailwrite.new";

    @Override
    protected int getTitleToolBar() {
        return R.string.app_name;
    }

    public static void start(Context context, String name) {
        Intent intent = new Intent(context, MailWriteActivity.class);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    public static void start(Context context, Mail mail) {
        Intent intent = new Intent(context, MailWriteActivity.class);
        intent.putExtra("mail", mail);
        // An empty name is sent next to the mail, so the fragment always receives a "name" extra.
        intent.putExtra("name", "");
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is built only on first launch. After recreation the fragment manager
        // restores it, and this field is looked up again by its tag.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (ACTION_NEW.equals(getIntent().getAction())) {
                // Every intent extra is dropped for this action; the fragment sees only new=true.
                bundle = new Bundle();
                bundle.putBoolean("new", true);
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            fragment = MailWriteFragment.newInstance(bundle);
            // The tag set here is the one used to find the fragment again after recreation.
            ft.replace(R.id.container, fragment,
                    MailWriteFragment.class.getSimpleName());
            ft.commit();
        } else {
            fragment = (MailWriteFragment) getSupportFragmentManager()
                    .findFragmentByTag(MailWriteFragment.class.getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is offered, not auto-repeats, and only when a fragment
        // exists.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && fragment != null) {
            // A true result means the fragment consumed the back key, so the activity's default
            // back handling is skipped.
            boolean returnVa = fragment.onkeyback();
            if (returnVa) {
                return returnVa;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onfinish() {
        // The fragment's draft is cached before finish, whenever this finish hook is used.
        super.onfinish();
        if (fragment != null) {
            fragment.saveCache();
        }
        finish();
    }

}
