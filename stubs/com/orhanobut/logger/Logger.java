package com.orhanobut.logger;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the Logger library: writes to android.util.Log under the tag "Logger". A message
 * with % placeholders is formatted with the arguments; otherwise the arguments are appended.
 */
public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(message);
        }
        if (message != null && message.contains("%")) {
            try {
                return String.format(message, args);
            } catch (RuntimeException ignored) {
                // not a format string: fall through
            }
        }
        return message + " " + (args.length == 1 ? String.valueOf(args[0]) : Arrays.toString(args));
    }
}
