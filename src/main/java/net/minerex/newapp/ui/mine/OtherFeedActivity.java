package net.minerex.newapp.ui.mine;

import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.mine.fragment.OtherFeedsListFragment;

/**
 * Another user's feeds (extras "userId" and "userName"): hosts OtherFeedsListFragment.
 */
public class OtherFeedActivity extends BaseActionBarActivity {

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
        getSupportActionBar().setTitle(getString(R.string.other_feeds_title, getIntent().getStringExtra("userName")));
        // The user id is a field of the fragment, not an argument, so a restored fragment has none:
        // a new one replaces it at once, before it loads.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, OtherFeedsListFragment.newInstance(getIntent().getStringExtra("userId")),
                        OtherFeedsListFragment.class.getName())
                .commitNow();
    }
}
