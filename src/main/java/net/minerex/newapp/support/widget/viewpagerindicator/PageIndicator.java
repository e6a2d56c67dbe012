/*
 * Contract for a view that follows a ViewPager: binding, an optional start page, item jumps, data
 * refresh and forwarded page-change callbacks.
 */
package net.minerex.newapp.support.widget.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void setCurrentItem(int item);
    void notifyDataSetChanged();
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
