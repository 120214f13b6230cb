package com.google.android.gms.internal;

import android.os.IInterface;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the custom rendered ad interface.
 */
public interface aox extends IInterface {
    String a();

    void a(com.google.android.gms.dynamic.a view);

    String b();

    void c();

    void d();
}
