package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the receiving side of the video lifecycle callbacks.
 */
public abstract class amn extends abt implements amm {
    @Override
    public android.os.IBinder asBinder() {
        return this;
    }
}
