package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the parcelled value ann reads
 * (one string, field 15).
 */
public final class anm {
    public final String a;

    public anm(String value) {
        this.a = value;
    }
}
