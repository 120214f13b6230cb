package com.google.android.gms.internal;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the app-info parcel that an
 * reads (fields 1 to 9).
 */
public final class am {
    public final Bundle a;
    public final jk b;
    public final ApplicationInfo c;
    public final String d;
    public final ArrayList e;
    public final PackageInfo f;
    public final String g;
    public final boolean h;
    public final String i;

    public am(Bundle a, jk b, ApplicationInfo c, String d, ArrayList e, PackageInfo f, String g, boolean h, String i) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
    }
}
