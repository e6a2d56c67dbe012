/*
 * Hides a ViewGroup child of a CoordinatorLayout by sliding it down while content scrolls one way,
 * and slides it back when scrolling reverses. onStartNestedScroll accepts vertical nested scrolls.
 * onNestedScroll reads the consumed vertical distance. The needIn flag remembers whether the child
 * is slid out, so each change of direction starts one animation rather than one per scroll event.
 */
package net.minerex.newapp.support.widget.materialdesign.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Scroll behavior for view groups
 * Used to show/hide the view group when user scroll
 */
public class ScrollAwareViewGroupBehavior extends CoordinatorLayout.Behavior<ViewGroup> {
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * True from animateOut until animateIn; it is shared by every scroll event this behavior
     * instance receives.
     */
    private boolean needIn = false;

    /**
     * This (Context, AttributeSet) constructor lets the behavior be created from a layout
     * attribute; both arguments are ignored.
     */
    public ScrollAwareViewGroupBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, ViewGroup child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout,
                child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    //dyConsumed 大于0表示向上滚动距离。小于，表示向下滚动距离
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, ViewGroup child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // A GONE child is left untouched and needIn does not change.
        if (child.getVisibility() == View.GONE) return;

        if (dyConsumed > 0 && needIn == false
                && (child.getVisibility() == View.INVISIBLE || child.getVisibility() == View.VISIBLE)) {
            animateOut(child);
            needIn = true;
        } else if (dyConsumed < 0
                && (child.getVisibility() == View.INVISIBLE || child.getVisibility() == View.VISIBLE)
                && needIn == true) {
            animateIn(child);
            needIn = false;
        }
    }

    private void animateOut(ViewGroup button) {
        // Shifts the group 500 pixels down from its layout position; its visibility is not
        // changed.
        ViewCompat.animate(button).translationY(500).setInterpolator(INTERPOLATOR).withLayer()
                .setListener(null)
                .start();
    }

    private void animateIn(ViewGroup button) {
        button.setVisibility(View.VISIBLE);
        ViewCompat.animate(button).translationY(0).setInterpolator(INTERPOLATOR).withLayer()
                .setListener(null)
                .start();
    }

}
