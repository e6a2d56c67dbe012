package net.minerex.newapp.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView for very tall pictures (over 3072 px high). It draws in software, so a bitmap
 * larger than the GPU's texture limit is still shown (scaled to the view) instead of being
 * dropped by hardware drawing.
 */
public class LargeImageView extends ImageView {

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
