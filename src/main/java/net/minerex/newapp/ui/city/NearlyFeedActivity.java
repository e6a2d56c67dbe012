/*
 * Shows a feed list, chosen by the "sort" intent extra, in R.id.frame_content through
 * CityCircleListFragment. With sort "time" the title is the nearby-feed string and the write
 * button is hidden; any other sort gets the hot-feed title and a visible button. An optional
 * "feed" extra is handed to the fragment to be placed first. The button sends logged-out users to
 * login; for logged-in users a tap opens the photo gallery for writing a feed, and a long press
 * starts WriteFeedTextActivity for a result with request code 11.
 */
package net.minerex.newapp.ui.city;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.picpicker.PhotoGalleryActivity;

/**
 * 板块热点或是附近列表页面
 */
public class NearlyFeedActivity extends BaseActionBarActivity {

    private CityCircleListFragment nearlyFeedFragment;
    private String sort;
    private Feed returnFeed;
    private FloatingActionButton fabWrite;

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_nearly_feed;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        returnFeed = (Feed)getIntent().getSerializableExtra("feed");

        sort = getIntent().getStringExtra("sort");
        // The fragment is built on every onCreate, including after recreation, and replaces
        // whatever the container holds.
        nearlyFeedFragment = CityCircleListFragment.newInstance(sort, false);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content,nearlyFeedFragment).commit();

        // commit() only schedules the transaction, so the feed is handed to the fragment object
        // before the fragment is attached.
        if (returnFeed != null) {
            nearlyFeedFragment.setOwnFeedToFirst(returnFeed);
        }

        fabWrite = (FloatingActionButton)findViewById(R.id.fab_write);
        // This test must agree with getTitleToolBar, which also checks for "time", so the title
        // and the button's visibility stay matched.
        if (sort.equals("time")) {
            fabWrite.setVisibility(View.GONE);
        } else {
            fabWrite.setVisibility(View.VISIBLE);

            fabWrite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!XiciApp.islogined()) {
                        startLoginActivity(0, "");
                    } else {
                        Intent intent = PhotoGalleryActivity.getIntentToWriteFeed(NearlyFeedActivity.this);
                        startActivity(intent);
                    }
                }
            });

            fabWrite.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!XiciApp.islogined()) {
                        startLoginActivity(0, "");
                    } else {
                        Intent intent = new Intent(NearlyFeedActivity.this, WriteFeedTextActivity.class);
                        startActivityForResult(intent, 11);
                    }
                    // Returning true consumes the long press, so the tap listener does not fire as
                    // well.
                    return true;
                }
            });
        }
    }

    @Override
    protected int getTitleToolBar() {
        // Reads the extra directly rather than the sort field.
        return getIntent().getStringExtra("sort").equals("time") ? R.string.nearly_feed : R.string.hot_feed;
    }
}
