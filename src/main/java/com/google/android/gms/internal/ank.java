/*
 * Implements cl so that most calls do nothing, b() answers false and f() answers null. a(cp)
 * stores its listener in field a. a(cv) logs a message and passes an anl bound to this object to
 * ix.a.post; that anl then calls a(1) on the stored listener if there is one.
 */
package com.google.android.gms.internal;

public final class ank extends cl {
    /**
     * Package-private so that anl can read it; it stays null until a(cp) runs.
     */
    cp a;

    @Override
    public final void a() {
    }

    @Override
    public final void a(com.google.android.gms.dynamic.a value) {
    }

    @Override
    public final void a(cp listener) {
        this.a = listener;
    }

    @Override
    public final void a(cv value) {
        ji.c("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        ix.a.post(new anl(this));
    }

    @Override
    public final void a(String str) {
    }

    @Override
    public final void a(boolean z) {
    }

    @Override
    public final void b(com.google.android.gms.dynamic.a value) {
    }

    @Override
    public final boolean b() {
        return false;
    }

    @Override
    public final void c() {
    }

    @Override
    public final void c(com.google.android.gms.dynamic.a value) {
    }

    @Override
    public final void d() {
    }

    @Override
    public final void e() {
    }

    @Override
    public final String f() {
        return null;
    }
}
