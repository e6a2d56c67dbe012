/*
 * An AppCompatEditText whose right compound drawable is the platform close icon, shown only while
 * the field has focus and holds text. updateClearIcon recomputes this after each text change and
 * each focus change. onTouchEvent treats a finger lift inside the icon's strip at the right edge
 * as a request to empty the field.
 */
package net.minerex.newapp.ui.login2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.minerex.newapp.support.widget.SimpleTextWatcher;

/**
 * The input field of the login and account screens: while it has focus and text, a clear icon
 * shows at its right end, and tapping the icon empties the field.
 */
public class LoginEditText extends AppCompatEditText {

    private Drawable clear;

    public LoginEditText(Context context) {
        this(context, null);
    }

    public LoginEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LoginEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clear = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clear != null) {
            // Sized to 1.2 times the text size: 40px text gives a 48px square. Explicit bounds are
            // needed because setCompoundDrawables uses them as they are.
            int size = Math.round(getTextSize() * 1.2f);
            clear.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (clear == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        Drawable right = hasFocus() && length() > 0 ? clear : null;
        // Replaced only when the icon actually changes, keeping the left, top and bottom drawables
        // in place.
        if (d[2] != right) {
            setCompoundDrawables(d[0], d[1], right, d[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only while the icon is shown and the lift falls in its strip: width 600, right
        // padding 20 and a 48px icon need x >= 532. setText("") fires the watcher, which then
        // hides the icon.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clear && clear != null
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
