package net.minerex.newapp.support.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen metrics of the device, read from the system resources (no Context needed).
 */
public class DeviceUtil {

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** dp to pixels, rounded. */
    public static int dp2px(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }
}
