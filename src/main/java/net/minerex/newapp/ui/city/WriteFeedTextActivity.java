package net.minerex.newapp.ui.city;

import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.AddMediaItem;

/**
 * 发布文字: the image feed writer started with no picture and told it may send text alone
 * ("canSendText"); the picker stays, so pictures can still be added.
 */
public class WriteFeedTextActivity extends WriteFeedImageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The picker reads "map" from the intent and needs it even when empty.
        if (getIntent().getSerializableExtra("map") == null) {
            getIntent().putExtra("map", new AddMediaItem.AddMediaItemSerializable());
        }
        getIntent().putExtra("canSendText", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.write_feed_text_title;
    }
}
