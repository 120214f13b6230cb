package com.cyratra.android.utils;

import android.util.Log;

/**
 * Stand-in for the recommendation widget SDK's logger: d logs debug, e verbose, a errors.
 */
public class b {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.v(tag, message);
    }

    public static void a(String tag, String message) {
        Log.e(tag, message);
    }
}
