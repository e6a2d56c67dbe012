/*
 * Draws a ripple on top of the button. A touch down records the centre and a starting radius; each
 * onDraw draws the circle, grows the radius and asks for another frame. Once the radius passes the
 * diagonal, x and y go back to -1 and the ripple stops.
 */
package net.minerex.newapp.support.widget.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A flat button that shows a ripple spreading from the touch point; the ripple grows by the ripple
 * speed (px) each frame.
 */
public class ButtonRectangle extends Button {

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleSpeed = 10f;
    /**
     * A negative x means no ripple is running.
     */
    private float x = -1, y = -1, radius;

    public ButtonRectangle(Context context) {
        this(context, null);
    }

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(0x40ffffff);
    }

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }

    public float getRippleSpeed() {
        return rippleSpeed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled() && isClickable()) {
            x = event.getX();
            y = event.getY();
            // The ripple starts at a sixth of the height: 8 px on a 48 px button.
            radius = getHeight() / 6f;
            invalidate();
        }
        // Always passes the event on, so clicks and the pressed state still work.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (x < 0) {
            return;
        }
        canvas.drawCircle(x, y, radius, ripplePaint);
        radius += rippleSpeed;
        // From any point inside the button, a circle wider than the diagonal covers all of it; on
        // a 300 x 100 button that is about 316 px, roughly 30 frames at speed 10.
        if (radius > Math.hypot(getWidth(), getHeight())) {
            x = y = -1;
        }
        // Redraws each frame while the ripple grows; after it ends, one more onDraw returns early
        // at x < 0.
        invalidate();
    }
}
