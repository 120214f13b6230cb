/*
 * Passes the held er to zza on ao.a(owner). Then, only if ao.b(owner) is non-null, it calls
 * release on that object and afterwards calls ao.a(owner, null).
 */
package com.google.android.gms.internal;

final class ap implements Runnable {
    private er a;
    private ao b;

    ap(ao owner, er value) {
        this.b = owner;
        this.a = value;
    }

    @Override
    public final void run() {
        ao.a(this.b).zza(this.a);
        if (ao.b(this.b) != null) {
            ao.b(this.b).release();
            ao.a(this.b, null);
        }
    }
}
