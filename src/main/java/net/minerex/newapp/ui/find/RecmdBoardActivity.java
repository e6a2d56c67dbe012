/*
 * Hosts RecmdBoardFragment in the container of the activity_main layout, under the toolbar title
 * for recommended boards.
 */
package net.minerex.newapp.ui.find;

import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * The recommended boards of the selected city, opened from the portal's board section.
 */
public class RecmdBoardActivity extends BaseActionBarActivity {

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.forum_recmd_board;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // a fresh start avoids stacking a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new RecmdBoardFragment(), RecmdBoardFragment.class.getName()).commit();
        }
    }
}
