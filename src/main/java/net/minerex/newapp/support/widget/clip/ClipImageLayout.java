/*
 * Crops a square from a bitmap using one matrix that maps bitmap pixels to view coordinates.
 * reset() places the frame and the smallest scale at which the picture covers it; it runs on a new
 * bitmap and on a size change. A pinch (through the scale detector) or a one-finger drag changes
 * the matrix, and keepFrameCovered then shifts the picture back over the frame. onDraw draws the
 * bitmap through the matrix, dims the four bands around the frame and outlines it, and clip()
 * inverts the matrix to map the frame back to bitmap pixels. Each read and write of the matrix
 * holds its lock, so a clip() on another thread sees a whole transform.
 */
package net.minerex.newapp.support.widget.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import net.minerex.newapp.support.widget.materialdesign.utils.Utils;

/**
 * Square cropping of a picture (for an avatar): the picture is moved and pinch-zoomed under a
 * fixed square frame, kept covering it; outside the frame is dimmed. clip() gives the part of the
 * picture inside the frame, at the picture's own resolution; it may be called off the main thread.
 */
public class ClipImageLayout extends FrameLayout {

    /**
     * Zoom limit relative to minScale: with minScale 0.5 the picture can grow to scale 2.
     */
    private static final float MAX_ZOOM = 4f;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint dim = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * Smallest scale at which the picture still covers the frame; set in reset().
     */
    private float minScale = 1f;
    private float lastX, lastY;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw unless told otherwise, and the bitmap and the dimming are drawn
        // there.
        setWillNotDraw(false);
        dim.setColor(0xaa000000);
        border.setColor(0xffffffff);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(Utils.dpToPx(1, getResources()));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                synchronized (matrix) {
                    float scale = currentScale();
                    // Example: minScale 0.5 gives a limit of 2; at scale 1.8 a factor of 1.2 asks
                    // for 2.16, which is clamped to 2, so the post-scale is 2 / 1.8.
                    float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * d.getScaleFactor()));
                    matrix.postScale(target / scale, target / scale, d.getFocusX(), d.getFocusY());
                    // Zooming about the focus point can pull an edge inside the frame; this moves
                    // it back.
                    keepFrameCovered();
                }
                invalidate();
                return true;
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /** Frame: a centred square 20dp in from the narrower side; picture: covering it, centred. */
    private void reset() {
        int w = getWidth(), h = getHeight();
        // Before layout there is nothing to size; onSizeChanged calls this again once the view has
        // a size.
        if (w == 0 || h == 0) {
            return;
        }
        // Example: a 1080 x 1920 view at density 3 gives a side of 1080 - 120 = 960.
        float side = Math.min(w, h) - 2 * Utils.dpToPx(20, getResources());
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        if (bitmap != null) {
            synchronized (matrix) {
                // The larger ratio makes the shorter side of the bitmap fill the frame: a 2000 x
                // 1000 bitmap and a 960 side give max(0.48, 0.96) = 0.96, so the picture is 1920 x
                // 960.
                minScale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
                matrix.setScale(minScale, minScale);
                // Centres the picture in the view; the frame is centred too, so the picture covers
                // it.
                matrix.postTranslate((w - bitmap.getWidth() * minScale) / 2, (h - bitmap.getHeight() * minScale) / 2);
            }
        }
        invalidate();
    }

    private float currentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        // Only X is read; the matrix only gets uniform scales and translations, so it equals the Y
        // scale.
        return v[Matrix.MSCALE_X];
    }

    private void keepFrameCovered() {
        if (bitmap == null) {
            return;
        }
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(r);
        // Moves only as far as needed to close a gap: a picture left edge at 50 with the frame's
        // at 40 gives dx = -10; at scale of at least minScale the picture is never narrower than
        // the frame, so only one side can gap at a time.
        float dx = r.left > frame.left ? frame.left - r.left : r.right < frame.right ? frame.right - r.right : 0;
        float dy = r.top > frame.top ? frame.top - r.top : r.bottom < frame.bottom ? frame.bottom - r.bottom : 0;
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // When pointer 0 lifts, tracking continues with pointer 1; restarting from the
            // remaining finger keeps the picture from jumping.
            int keep = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(keep);
            lastY = event.getY(keep);
        } else if (action == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
            synchronized (matrix) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                keepFrameCovered();
            }
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
        }
        // Every event is consumed, so the view receives the whole gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            synchronized (matrix) {
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }
        // Top and bottom bands span the full width, and the side bands only the frame's height, so
        // no area is dimmed twice and the frame stays clear.
        canvas.drawRect(0, 0, getWidth(), frame.top, dim);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dim);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dim);
        canvas.drawRect(frame, border);
    }

    /**
     * The picture inside the frame. Throws IllegalArgumentException if there is no picture or the
     * view has not been laid out.
     */
    public Bitmap clip() {
        if (bitmap == null || frame.isEmpty()) {
            throw new IllegalArgumentException("nothing to clip");
        }
        // Maps the frame from view coordinates to bitmap pixels: at scale 2, a 960 px frame covers
        // 480 bitmap pixels.
        RectF src = new RectF(frame);
        synchronized (matrix) {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapRect(src);
        }
        Rect r = new Rect();
        // Rounding can put an edge one pixel past the bitmap; intersect trims it to the bitmap's
        // bounds.
        src.round(r);
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            throw new IllegalArgumentException("frame outside the picture");
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }
}
