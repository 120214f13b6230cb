/*
 * Holds an owner and a Context so that run() calls the owner's a(Context) whenever this Runnable
 * is executed.
 */
package com.google.android.gms.internal;

import android.content.Context;

final class amx implements Runnable {
    private Context a;
    private amw b;

    amx(amw owner, Context context) {
        this.b = owner;
        this.a = context;
    }

    @Override
    public final void run() {
        this.b.a(this.a);
    }
}
