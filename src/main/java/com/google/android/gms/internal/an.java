/*
 * Rebuilds an am from a parcel by reading up to nine fields by id. Each field goes into a local
 * that keeps its default, null or false, when its id is absent. The locals then go to am's
 * constructor in id order 1 to 9. Ids outside 1 to 9 are handed to qu.b and change no local.
 */
package com.google.android.gms.internal;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class an implements Parcelable.Creator<am> {
    @Override
    public final am createFromParcel(Parcel parcel) {
        int end = qu.a(parcel);
        Bundle bundle = null;
        jk jkValue = null;
        ApplicationInfo applicationInfo = null;
        String firstString = null;
        ArrayList list = null;
        PackageInfo packageInfo = null;
        String secondString = null;
        boolean flag = false;
        String thirdString = null;
        while (parcel.dataPosition() < end) {
            // A repeated id overwrites the value read earlier, so the last occurrence wins.
            int readInt = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & readInt) {
                case 1:
                    bundle = qu.j(parcel, readInt);
                    break;
                case 2:
                    // Typed fields pass the matching CREATOR to qu.a: jk's here, and the
                    // platform's for ApplicationInfo and PackageInfo below.
                    jkValue = qu.a(parcel, readInt, jk.CREATOR);
                    break;
                case 3:
                    applicationInfo = qu.a(parcel, readInt, ApplicationInfo.CREATOR);
                    break;
                case 4:
                    // Ids 4, 7 and 9 are all strings, so only their position in the constructor
                    // call keeps them apart; swapping them would compile and silently mix up the
                    // values.
                    firstString = qu.h(parcel, readInt);
                    break;
                case 5:
                    list = qu.o(parcel, readInt);
                    break;
                case 6:
                    packageInfo = qu.a(parcel, readInt, PackageInfo.CREATOR);
                    break;
                case 7:
                    secondString = qu.h(parcel, readInt);
                    break;
                case 8:
                    flag = qu.c(parcel, readInt);
                    break;
                case 9:
                    thirdString = qu.h(parcel, readInt);
                    break;
                default:
                    qu.b(parcel, readInt);
                    break;
            }
        }
        qu.p(parcel, end);
        // The argument order follows ids 1 through 9; changing it here or in am's constructor
        // moves values between fields with no error wherever the types match.
        return new am(bundle, jkValue, applicationInfo, firstString, list, packageInfo, secondString, flag, thirdString);
    }

    @Override
    public final am[] newArray(int i) {
        return new am[i];
    }
}
