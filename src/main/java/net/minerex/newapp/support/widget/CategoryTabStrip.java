package net.minerex.newapp.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontally scrolling strip for category tabs, usable in layouts. Its only caller keeps a
 * field of it and calls nothing on it, so it adds nothing to HorizontalScrollView.
 */
public class CategoryTabStrip extends HorizontalScrollView {

    public CategoryTabStrip(Context context) {
        super(context);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
