package com.google.android.gms.internal;

import android.content.SharedPreferences;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the store the flags are read
 * from (aog reads a flag from its preferences).
 */
final class aof {
    private final SharedPreferences preferences;

    aof(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    static SharedPreferences a(aof owner) {
        return owner.preferences;
    }
}
