/*
 * Shows MessageFragment full screen under a toolbar that hides while the content scrolls. The
 * activity keeps a reference to that fragment so it can pass back presses to it and have it save
 * its cache when the screen finishes.
 */
package net.minerex.newapp.ui.mine;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.mine.fragment.MessageFragment;

public class MineMessageActivity extends BaseActionBarActivity {
    MessageFragment fragment;

    @Override
    protected int getTitleToolBar() {
        return R.string.mine_message;
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the toolbar to sit directly inside an AppBarLayout. The flags make it
        // scroll off with the content, come back as soon as the user scrolls up, and snap to fully
        // shown or fully hidden.
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) mToolBar.getLayoutParams();
        lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        mToolBar.setLayoutParams(lp);

        // The fragment is created here on first launch. After recreation the restored fragment
        // is looked up by its tag, so back handling and saveCache still reach it.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment = new MessageFragment();
            ft.replace(R.id.container, fragment, MessageFragment.class.getSimpleName());
            ft.commit();
        } else {
            fragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getSimpleName());
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onkeyback;
        // Only the first back press goes to the fragment, not auto-repeats. If the fragment
        // returns true the key is consumed; otherwise the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && fragment != null) {
            onkeyback=fragment.onkeyback();
            if (onkeyback)
                return onkeyback;
        }

        onkeyback=super.onKeyDown(keyCode, event);

        return onkeyback;
    }

    @Override
    protected void onfinish() {
        super.onfinish();
        if (fragment!=null)
            fragment.saveCache();
        this.finish();
    }
}
