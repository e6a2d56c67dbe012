package net.minerex.newapp.ui.picpicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * 选择图片 for feeds: hosts PhotoGalleryFragment with the intent's extras. With "type" "toWriteFeed"
 * the choice goes on to the feed writer; otherwise it comes back to the caller as "map".
 */
public class PhotoGalleryActivity extends BaseActionBarActivity {

    private static final String TAG = "photo_gallery";

    private PhotoGalleryFragment fragment;

    /** Picks pictures for a writer that already holds the ones in map; the result carries "map". */
    public static Intent getIntent(Context context, AddMediaItem.AddMediaItemSerializable map) {
        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putExtra("type", "select");
        intent.putExtra("map", map);
        return intent;
    }

    /** Picks pictures, then opens the feed writer with them. */
    public static Intent getIntentToWriteFeed(Context context) {
        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putExtra("type", "toWriteFeed");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (PhotoGalleryFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            fragment = PhotoGalleryFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, TAG).commit();
        }
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.choose_photo;
    }

    /** Its "完成" item is handled by the fragment. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        return true;
    }

    /** The fragment starts the camera (2) and the preview (5) from this activity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 || requestCode == 5) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The fragment asks through this activity: 10 for storage, 5 for the camera. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            fragment.onPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == 5) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
