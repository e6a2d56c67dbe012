/*
 * Shows another user's threads: the title is formatted with the user's name on every create, and a
 * UserThreadFragment gets both the parsed id and the name.
 */
package net.minerex.newapp.ui.mine;

import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * Another user's threads (extras "userId", a numeric String, and "userName"): hosts UserThreadFragment.
 */
public class OtherThreadActivity extends BaseActionBarActivity {

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.empty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userName = getIntent().getStringExtra("userName");
        // Set here on every create, restored or not, because getTitleToolBar gives an empty
        // string.
        getSupportActionBar().setTitle(getString(R.string.other_threads_title, userName));
        if (savedInstanceState == null) {
            // A missing or non-numeric userId makes Long.parseLong throw before any fragment is
            // added.
            long userId = Long.parseLong(getIntent().getStringExtra("userId"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, UserThreadFragment.newinstance(userId, userName), UserThreadFragment.class.getName())
                    .commit();
        }
    }
}
