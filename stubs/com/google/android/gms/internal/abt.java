package com.google.android.gms.internal;

import android.os.Binder;
import android.os.Parcel;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the base of its binder stubs: zza() answers the calls every interface shares (none here).
 */
public class abt extends Binder {
    protected boolean zza(int code, Parcel data, Parcel reply, int flags) {
        return false;
    }
}
