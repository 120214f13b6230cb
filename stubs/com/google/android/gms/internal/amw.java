package com.google.android.gms.internal;

import android.content.Context;

/**
 * Stand-in for an obfuscated class of the Play services ads client: an initializer that amx runs
 * with a context.
 */
abstract class amw {
    abstract void a(Context context);
}
