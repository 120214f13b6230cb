package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the parcelled value amq reads
 * (one int, field 2).
 */
public final class amp {
    public final int a;

    public amp(int value) {
        this.a = value;
    }
}
