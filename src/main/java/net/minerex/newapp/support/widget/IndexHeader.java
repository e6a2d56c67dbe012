package net.minerex.newapp.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The header container a recycler list can put above its items; a vertical LinearLayout. Its only
 * caller creates it and adds nothing to it.
 */
public class IndexHeader extends LinearLayout {

    public IndexHeader(Context context) {
        this(context, null);
    }

    public IndexHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
