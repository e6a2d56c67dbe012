/*
 * Shows the signed-in user's own threads by placing UserThreadFragment, built from the account's
 * user id and name, in the container. The segmented control in the shared layout gets labels but
 * is hidden, and the toolbar title is set directly.
 */
package net.minerex.newapp.ui.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

public class MineThreadActivity extends BaseActionBarActivity {

    private SegmentedGroup radio;
    private RadioButton leftButton ,rightButton;

    @Override
    protected int getTitleToolBar() {
        return  R.string.empty;
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main_with_radio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        radio = (SegmentedGroup) findViewById(R.id.segmented_toolbar);
        leftButton = (RadioButton) findViewById(R.id.radio_left_btn);
        rightButton = (RadioButton) findViewById(R.id.radio_right_btn);

        leftButton.setText(R.string.minedsended);
        rightButton.setText(R.string.minedraft );
        // The buttons get labels, but the group is hidden and has no listener, so only the title
        // shows in the toolbar.
        radio.setVisibility(View.GONE);

        getSupportActionBar().setTitle("我的帖子");
        // This runs on every onCreate, including recreation, so a restored fragment is replaced by
        // a fresh one built from the current account.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, UserThreadFragment.newinstance(XiciApp.account.userid, XiciApp.account.username),UserThreadFragment.class.getName());
        ft.commit();

    }
}
