/*
 * Lets the owner's read run as a Callable: call() passes aof.a(owner) to a on the held anw and
 * returns that result.
 */
package com.google.android.gms.internal;

import java.util.concurrent.Callable;

final class aog implements Callable {
    private anw a;
    private aof b;

    aog(aof owner, anw value) {
        this.b = owner;
        this.a = value;
    }

    @Override
    public final Object call() {
        return this.a.a(aof.a(this.b));
    }
}
