/*
 * Rebuilds an anq from a parcel holding up to three booleans with ids 2, 3 and 4. An absent id
 * leaves false in its place, and any other id is handed to qu.b.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class anr implements Parcelable.Creator<anq> {
    @Override
    public final anq createFromParcel(Parcel parcel) {
        int end = qu.a(parcel);
        boolean third = false;
        boolean second = false;
        boolean first = false;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & readInt) {
                case 2:
                    first = qu.c(parcel, readInt);
                    break;
                case 3:
                    second = qu.c(parcel, readInt);
                    break;
                case 4:
                    third = qu.c(parcel, readInt);
                    break;
                default:
                    qu.b(parcel, readInt);
                    break;
            }
        }
        qu.p(parcel, end);
        // The constructor takes the values in id order 2, 3, 4, whatever order the locals are
        // declared in. Example: a parcel with only id 3 set to true yields anq(false, true,
        // false).
        return new anq(first, second, third);
    }

    @Override
    public final anq[] newArray(int i) {
        return new anq[i];
    }
}
