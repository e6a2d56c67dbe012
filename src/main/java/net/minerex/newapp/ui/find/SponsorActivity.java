/*
 * Hosts a ranking of sponsors. start() puts an int "type" into the intent. onCreate picks the
 * subtitle and toolbar title by type: 1 gets the first pair, any other value the second. On first
 * creation only, it adds a SponsorListFragment that receives the same extras. Without extras only
 * the layout is shown, and no list is added.
 */
package net.minerex.newapp.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

public class SponsorActivity extends BaseActionBarActivity {
    private int mType;
    private TextView subTitle;

    public static void start(Context mContext, int type) {
        Intent mIntent = new Intent(mContext, SponsorActivity.class);
        mIntent.putExtra("type", type);
        mContext.startActivity(mIntent);
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.sponsor;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.sponsor_title1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subTitle = (TextView) findViewById(R.id.sub_title);
        // Reassigned after super.onCreate, so the titles below are set on this layout's toolbar.
        mToolBar = (Toolbar) findViewById(R.id.screen_default_toolbar);
        /**
         * 获取进入参数
         */
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mType = mBundle.getInt("type");
            if (mType == 1) {
                subTitle.setText("注意啦!一周内活动参与人次越多排名越高喔~");
                mToolBar.setTitle("新秀主办方");
            } else {
                subTitle.setText("注意啦!活动参与人次越多排名越高喔~");
                mToolBar.setTitle("人气主办方");
            }
            // Only on first creation: after recreation the FragmentManager restores the existing
            // fragment, and replacing it again would reload the list.
            if (savedInstanceState == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_content, SponsorListFragment.newInstance(getIntent().getExtras()), SponsorListFragment.class.getName());
                ft.commit();

            }

        }

    }
}
