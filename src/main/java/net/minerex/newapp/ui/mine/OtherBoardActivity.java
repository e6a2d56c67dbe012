/*
 * Builds the title from the user's name, then shows that user's boards through a UserBoardFragment
 * created for the parsed id.
 */
package net.minerex.newapp.ui.mine;

import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.mine.fragment.UserBoardFragment;

/**
 * Another user's boards (extras "userId", a numeric String, and "userName"): hosts UserBoardFragment.
 */
public class OtherBoardActivity extends BaseActionBarActivity {

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleToolBar() {
        // An empty title string, since onCreate sets the real title once the name is read from the
        // intent.
        return R.string.empty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.other_boards_title, getIntent().getStringExtra("userName")));
        if (savedInstanceState == null) {
            // Long.parseLong throws NumberFormatException when userId is missing or not numeric,
            // so callers must send a decimal string.
            long userId = Long.parseLong(getIntent().getStringExtra("userId"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, UserBoardFragment.newinstance(userId), UserBoardFragment.class.getName())
                    .commit();
        }
    }
}
