/*
 * Rebuilds an anm from a parcel whose only kept field is the String with id 15; every other id is
 * handed to qu.b.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class ann implements Parcelable.Creator<anm> {
    @Override
    public final anm createFromParcel(Parcel parcel) {
        int end = qu.a(parcel);
        // Stays null if id 15 never appears; if it appears twice, the later value wins.
        String str = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & readInt) {
                case 15:
                    str = qu.h(parcel, readInt);
                    break;
                default:
                    qu.b(parcel, readInt);
                    break;
            }
        }
        qu.p(parcel, end);
        return new anm(str);
    }

    @Override
    public final anm[] newArray(int i) {
        return new anm[i];
    }
}
