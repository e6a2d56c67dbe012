package net.minerex.newapp.support.util;

import android.util.Log;

/**
 * Debug log tagged with the simple class name of the object that logs.
 */
public class L {

    public static void d(Object who, String msg) {
        String tag = who == null ? "L" : (who instanceof Class ? ((Class<?>) who) : who.getClass()).getSimpleName();
        Log.d(tag.isEmpty() ? "L" : tag, String.valueOf(msg));
    }
}
