package com.google.android.gms.internal;

import android.os.IInterface;
import android.os.Parcel;

/**
 * Stand-in for an obfuscated class of the Play services ads client: its parcel writers.
 */
public final class abu {
    public static void a(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static void a(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
