/*
 * Hosts RecommendFragment in the container of the activity_main layout, under the toolbar title
 * for recommendations.
 */
package net.minerex.newapp.ui.find;

import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * The recommended boards by category (RecommendFragment).
 */
public class RecommendActivity extends BaseActionBarActivity {

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.forum_recommend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, so there is never a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new RecommendFragment(), RecommendFragment.class.getName()).commit();
        }
    }
}
