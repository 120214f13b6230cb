package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the version parcel (a version
 * string) inside the app-info parcel.
 */
public final class jk implements Parcelable {
    public static final Parcelable.Creator<jk> CREATOR = new Parcelable.Creator<jk>() {
        @Override
        public jk createFromParcel(Parcel parcel) {
            return new jk(parcel.readString());
        }

        @Override
        public jk[] newArray(int size) {
            return new jk[size];
        }
    };

    public final String a;

    public jk(String version) {
        this.a = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(a);
    }
}
