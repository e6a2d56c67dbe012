/*
 * Static helpers: converting dp to pixels through the display metrics, and checking whether the
 * active network is connected.
 */
package net.minerex.newapp.support.widget.materialdesign.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

/**
 * Unit conversion and the network state.
 */
public class Utils {

    /** dp to pixels, rounded. */
    public static int dpToPx(float dp, Resources resources) {
        // Example: at density 2.625, 6dp is 15.75, which rounds to 16 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /** True if a network is connected. */
    public static boolean checkNetWork(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline, the same as a null context.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
