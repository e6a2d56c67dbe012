/*
 * Shows the user's activity list in two modes chosen by a two-button segmented control in the
 * toolbar. Both modes use MineActiveFragment, built with newInstance(false) for the left button
 * and newInstance(true) for the right. Each switch swaps the fragment in the container under the
 * same tag. On a fresh start the false variant is placed by default; after recreation the fragment
 * manager restores whichever one was shown.
 */
package net.minerex.newapp.ui.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.mine.fragment.MineActiveFragment;

public class MineHuodongActivity extends BaseActionBarActivity implements
        View.OnClickListener {

    private SegmentedGroup radio;
    private RadioButton leftButton ,rightButton;

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main_with_radio;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.empty;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        radio = (SegmentedGroup) findViewById(R.id.segmented_toolbar);
        leftButton = (RadioButton) findViewById(R.id.radio_left_btn);
        rightButton = (RadioButton) findViewById(R.id.radio_right_btn);

        leftButton.setText("参加");
        rightButton.setText("组织");

        // Every check change builds a new fragment instance and commits at once, so switching back
        // and forth never reuses the earlier fragment or its state.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Any id other than the left button's falls into the else branch, including -1
                // when the group's check is cleared, so that case also shows the true variant.
                if (checkedId == leftButton.getId())
                {
                    ft.replace(R.id.container, MineActiveFragment.newInstance(false),MineActiveFragment.class.getName());
                }
                else
                {
                    ft.replace(R.id.container, MineActiveFragment.newInstance(true),MineActiveFragment.class.getName());
                }

                ft.commit();
            }
        });

        // Skipped on recreation because the restored fragment is already in the container; adding
        // another here would replace it and reset the view.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, MineActiveFragment.newInstance(false),MineActiveFragment.class.getName());
            ft.commit();
        }

    }

    @Override
    public void onClick(View v) {

    }
}
