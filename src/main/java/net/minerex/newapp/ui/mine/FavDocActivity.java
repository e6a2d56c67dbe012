/*
 * Gives FavDocFragment a toolbar screen with the favourites title, using the shared main layout
 * whose container holds it.
 */
package net.minerex.newapp.ui.mine;

import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * 我的收藏: hosts FavDocFragment, the signed-in user's favourite threads.
 */
public class FavDocActivity extends BaseActionBarActivity {

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.fav_doc_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restored, since the fragment manager already brings back the FavDocFragment
        // with its state; a new one would discard that.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new FavDocFragment(), FavDocFragment.class.getName())
                    .commit();
        }
    }
}
