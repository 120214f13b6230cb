package com.google.android.gms.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the reader of its parcel
 * format. Each field starts with a header int whose low 16 bits hold the field id and whose high
 * 16 bits hold the size (0xFFFF: the size follows as an int); an object is such a field too.
 */
final class qu {
    private static int size(Parcel parcel, int header) {
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            return (header >> 16) & 0xFFFF;
        }
        return parcel.readInt();
    }

    /** Reads an object's header and returns where the object ends. */
    static int a(Parcel parcel) {
        int size = size(parcel, parcel.readInt());
        return parcel.dataPosition() + size;
    }

    /** Skips a field. */
    static void b(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** Reads an int field. */
    static int d(Parcel parcel, int header) {
        size(parcel, header);
        return parcel.readInt();
    }

    /** Reads a boolean field. */
    static boolean c(Parcel parcel, int header) {
        size(parcel, header);
        return parcel.readInt() != 0;
    }

    /** Reads a bundle field; a field of size 0 is null. */
    static Bundle j(Parcel parcel, int header) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Bundle value = parcel.readBundle();
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Reads a string list field; a field of size 0 is null. */
    static ArrayList<String> o(Parcel parcel, int header) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList<String> value = parcel.createStringArrayList();
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Reads a parcelable field with its creator; a field of size 0 is null. */
    static <T> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Reads a string field; a field of size 0 is null. */
    static String h(Parcel parcel, int header) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Checks that the object was read up to its end. */
    static void p(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new IllegalStateException("Overread allowed size end=" + end);
        }
    }
}
