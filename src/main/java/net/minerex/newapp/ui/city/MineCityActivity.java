/*
 * Hosts a two-segment switch over a single list container: the left segment, labelled 参加, shows
 * type 1 and the right, labelled 组织, shows type 0. Each change of the checked segment replaces the
 * fragment in R.id.container with a new MineCityActivityFragment of the matching type, tagged with
 * the fragment class name. On a fresh start the type 1 list is put in first.
 */
package net.minerex.newapp.ui.city;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * 我的活动
 */
public class MineCityActivity extends BaseActionBarActivity {
    private SegmentedGroup radio;
    private RadioButton leftButton;
    private RadioButton rightButton;

    @Override
    protected int getTitleToolBar(){
        return R.string.empty;
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main_with_radio;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            // The toolbar home arrow closes this screen; every other item is passed to the base
            // class.
            case android.R.id.home: {
                finish();
                returnValue = true;
                break;
            }
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        radio = (SegmentedGroup) findViewById(R.id.segmented_toolbar);
        leftButton = (RadioButton)findViewById(R.id.radio_left_btn);
        rightButton = (RadioButton)findViewById(R.id.radio_right_btn);
        leftButton.setText("参加");
        rightButton.setText("组织");
        // Each switch builds a new fragment rather than reusing one, so the chosen list always
        // reloads from its first page.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Any checked id other than the left button's, not only the right button's, loads
                // type 0.
                if (checkedId == leftButton.getId()) {
                    ft.replace(R.id.container, MineCityActivityFragment.newInstance(1), MineCityActivityFragment.class.getName());
                } else {
                    ft.replace(R.id.container, MineCityActivityFragment.newInstance(0), MineCityActivityFragment.class.getName());
                }
                ft.commit();
            }
        });
        // Only on a fresh start: after recreation the fragment manager restores the fragment last
        // placed in the container, and its type survives in its arguments, so replacing it here
        // would reset the user's choice to type 1.
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, MineCityActivityFragment.newInstance(1), MineCityActivityFragment.class.getName());
            ft.commit();
        }
    }


}
