package net.minerex.newapp.support.widget.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * An ImageView for a pager of pictures: the picture is fitted to the view, zoomed up to 4x by
 * pinching or by double tap (which toggles 2x at the tap), and panned while zoomed. onLeftSide /
 * onRightSide tell whether its left / right edge is shown, so that GalleryViewPager turns the page
 * only there. A press held still fires the view's long click through the shared
 * mLongTimerHandler / longRunnable, which the pager cancels when the finger moves or lifts.
 */
public class TouchImageView extends ImageView {

    public static final Handler mLongTimerHandler = new Handler(Looper.getMainLooper());
    private static WeakReference<TouchImageView> pressed = new WeakReference<>(null);
    public static final Runnable longRunnable = new Runnable() {
        @Override
        public void run() {
            TouchImageView view = pressed.get();
            if (view != null) {
                view.performLongClick();
            }
        }
    };

    private static final float MAX_SCALE = 4f;

    public boolean onLeftSide = true;
    public boolean onRightSide = true;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final PointF last = new PointF();
    private final PointF down = new PointF();
    /** Zoom relative to the fitted picture; 1 means not zoomed. */
    private float scale = 1f;
    private float fitScale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** True when the picture is not zoomed, so a swipe should turn the page. */
    public boolean pagerCanScroll() {
        return scale <= 1f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Fits the whole picture in the view, centred, and resets the zoom. */
    private void fit() {
        Drawable d = getDrawable();
        if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        scale = 1f;
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
        apply();
    }

    private void zoomBy(float factor, float fx, float fy) {
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        matrix.postScale(factor, factor, fx, fy);
        apply();
    }

    /** Keeps the picture on screen (centred on an axis where it is smaller than the view). */
    private void apply() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(r);
            float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                    : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
            float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                    : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
            matrix.postTranslate(dx, dy);
            matrix.getValues(values);
            float left = values[Matrix.MTRANS_X];
            onLeftSide = left >= -1;
            onRightSide = left + r.width() <= getWidth() + 1;
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                down.set(last);
                pressed = new WeakReference<>(this);
                mLongTimerHandler.removeCallbacks(longRunnable);
                mLongTimerHandler.postDelayed(longRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mLongTimerHandler.removeCallbacks(longRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - down.x, event.getY() - down.y) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mLongTimerHandler.removeCallbacks(longRunnable);
                }
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    apply();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(keep), event.getY(keep));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLongTimerHandler.removeCallbacks(longRunnable);
                break;
            default:
                break;
        }
        return true;
    }
}
