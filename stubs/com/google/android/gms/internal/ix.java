package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for an obfuscated class of the Play services ads client: its main thread handler.
 */
public final class ix {
    public static final Handler a = new Handler(Looper.getMainLooper());
}
