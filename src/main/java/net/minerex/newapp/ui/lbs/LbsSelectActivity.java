/*
 * Hosts the location picker. A caller builds the launch intent with getIntent, which carries the
 * index to preselect, and onCreate places a LbsSelectFragment in R.id.container with the launch
 * extras as its arguments. The fragment is added only on a fresh start, because after recreation
 * the fragment manager restores the existing one; in that case the fragment field stays null.
 */
package net.minerex.newapp.ui.lbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

public class LbsSelectActivity extends BaseActionBarActivity {

    /**
     * The fragment reads the index back from its arguments under this same string.
     */
    private static final String EXTRAS_POSITION = "extras_position";

    LbsSelectFragment fragment;

    public static Intent getIntent(Context from, int position) {
        Intent intent = new Intent(from, LbsSelectActivity.class);
        intent.putExtra(EXTRAS_POSITION, position);
        return intent;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.my_location;
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The launch extras are handed over unchanged as the fragment's arguments.
            fragment = LbsSelectFragment.newInstance(getIntent().getExtras());
            ft.replace(R.id.container, fragment, LbsSelectFragment.class.getSimpleName());
            ft.commit();
        }
    }
}
