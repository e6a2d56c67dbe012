package net.minerex.newapp.ui.picpicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * 选择图片 for posts and replies: hosts GalleryFragment, which starts from the pictures in "map"
 * and returns the choice as "map".
 */
public class PicGalleryActivity extends BaseActionBarActivity {

    public static Intent getIntent(Context context, AddMediaItem.AddMediaItemSerializable map) {
        Intent intent = new Intent(context, PicGalleryActivity.class);
        intent.putExtra("map", map == null ? new AddMediaItem.AddMediaItemSerializable() : map);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, GalleryFragment.newInstance(getIntent().getExtras())).commit();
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
}
