/*
 * Decides for each touch event whether the pager or the current TouchImageView gets the gesture,
 * so a zoomed image can be panned and the page turns only at an image edge. handleMotionEvent
 * records the DOWN point in last and returns the x/y offset from it on MOVE and UP. It also
 * cancels TouchImageView's long-press callback once the finger strays or lifts. onTouchEvent and
 * onInterceptTouchEvent apply the same rules to that offset and to mCurrentView's edge flags.
 */
package net.minerex.newapp.support.widget.touchview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A simple ViewPager subclass. Handles pinching errors.
 *
 */
public class GalleryViewPager extends ViewPager {
    /**
     * The image on the displayed page; it must be assigned from outside before touches arrive, or
     * every event ends in the catch and returns false.
     */
    public TouchImageView mCurrentView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    PointF last;

    /**
     * Returns null for DOWN and for all other actions, and the callers treat null as no direction.
     */
    private float[] handleMotionEvent(MotionEvent ev) {
        float[] ret = null;
        PointF curr;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                last = new PointF(ev.getX(0), ev.getY(0));
                break;
            case MotionEvent.ACTION_UP:
                TouchImageView.mLongTimerHandler.removeCallbacks(TouchImageView.longRunnable);
                curr = new PointF(ev.getX(0), ev.getY(0));
                ret = new float[]{(float) (curr.x - last.x), (float) (curr.y - last.y)};
                break;
            case MotionEvent.ACTION_MOVE:
                // Within 10 px of the DOWN point on both axes the long press stays pending; DOWN
                // at (100,100) then MOVE to (105,112) is 12 px off in y, so it is cancelled.
                if (last.x > ev.getX() - 10 && last.x < ev.getX() + 10 && last.y > ev.getY() - 10 && last.y < ev.getY() + 10) {
                } else {
                    TouchImageView.mLongTimerHandler.removeCallbacks(TouchImageView.longRunnable);
                }
                curr = new PointF(ev.getX(0), ev.getY(0));
                ret = new float[]{(float) (curr.x - last.x), (float) (curr.y - last.y)};
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
            //这个if只在手指抬起的时候会执行
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                // On UP the pager always sees the event so it can end a drag; a branch below may
                // pass the same event to it again.
                super.onTouchEvent(ev);
            }
            float[] detals = handleMotionEvent(ev);
            // Let the pager handle the touch if it can scroll or the image is at an edge
            if (mCurrentView.pagerCanScroll()) {
                ret = super.onTouchEvent(ev);
            }

            else if (detals != null
                    && mCurrentView.onRightSide &&
                    detals[0] < 0) {
                // An image at its right edge with a negative dx hands the gesture to the pager;
                // DOWN at x=300 then MOVE to x=250 gives -50.
                ret = super.onTouchEvent(ev);
            }

            else if (detals != null
                    && mCurrentView.onLeftSide &&
                    detals[0] > 0) {
                ret = super.onTouchEvent(ev);
            }

            else if (detals == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
                // With no offset, as on DOWN, the pager gets the event whenever the image sits at
                // either edge.
                ret = super.onTouchEvent(ev);
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
            //这个if只在手指抬起的时候会执行
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                super.onInterceptTouchEvent(ev);
            }
            // The same decision as in onTouchEvent, here deciding whether the pager takes the
            // gesture away from its children.
            float[] detals = handleMotionEvent(ev);
            // Let the pager intercept the touch if it can scroll or the image is at an edge
            if (mCurrentView.pagerCanScroll()) {
                ret = super.onInterceptTouchEvent(ev);
            }

            else if (detals != null
                    && mCurrentView.onRightSide &&
                    detals[0] < 0) {
                ret = super.onInterceptTouchEvent(ev);
            }

            else if (detals != null
                    && mCurrentView.onLeftSide &&
                    detals[0] > 0) {
                ret = super.onInterceptTouchEvent(ev);
            }

            else if (detals == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
                ret = super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }
}
