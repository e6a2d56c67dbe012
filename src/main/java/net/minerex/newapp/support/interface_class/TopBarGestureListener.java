package net.minerex.newapp.support.interface_class;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the top bar (toolbar) above a list: a double tap takes the list back to its top.
 */
public class TopBarGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final RecyclerView list;

    public TopBarGestureListener(RecyclerView list) {
        this.list = list;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Taking the down event lets the detector see the second tap.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (list == null) {
            return false;
        }
        list.stopScroll();
        list.scrollToPosition(0);
        return true;
    }
}
