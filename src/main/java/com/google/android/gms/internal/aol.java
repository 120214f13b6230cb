/*
 * A Runnable that calls the static aok.a on its owner when run.
 */
package com.google.android.gms.internal;

final class aol implements Runnable {
    private aok a;

    aol(aok owner) {
        this.a = owner;
    }

    @Override
    public final void run() {
        aok.a(this.a);
    }
}
