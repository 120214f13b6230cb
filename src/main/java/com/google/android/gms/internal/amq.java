/*
 * Rebuilds an amp from a parcel by walking each field header up to the end bound from qu.a and
 * keeping only the int stored under id 2.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class amq implements Parcelable.Creator<amp> {
    @Override
    public final amp createFromParcel(Parcel parcel) {
        int end = qu.a(parcel);
        // Stays 0 when id 2 never appears, so amp then gets 0; if id 2 appears twice, the later
        // value wins.
        int i = 0;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & readInt) {
                case 2:
                    i = qu.d(parcel, readInt);
                    break;
                // Any other id is handed to qu.b instead of being read, and i is left unchanged.
                default:
                    qu.b(parcel, readInt);
                    break;
            }
        }
        qu.p(parcel, end);
        return new amp(i);
    }

    @Override
    public final amp[] newArray(int i) {
        // Required by Parcelable.Creator; the new array's elements start out null.
        return new amp[i];
    }
}
