package com.google.android.gms.internal;

import android.util.Log;

/**
 * Stand-in for an obfuscated class of the Play services ads client: its logger (c logs an error).
 */
final class ji {
    static void c(String message) {
        Log.e("Ads", message);
    }

    static void c(String message, Throwable t) {
        Log.e("Ads", message, t);
    }
}
