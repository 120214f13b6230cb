/*
 * Calls a(1) on the listener stored in the owning anf. The call is skipped when no listener is
 * set, and a RemoteException is handed to ji.c instead of being thrown.
 */
package com.google.android.gms.internal;

import android.os.RemoteException;

final class ang implements Runnable {
    private anf a;

    ang(anf owner) {
        this.a = owner;
    }

    @Override
    public final void run() {
        if (this.a.a != null) {
            try {
                this.a.a.a(1);
            } catch (RemoteException e) {
                ji.c("Could not notify onAdFailedToLoad event.", e);
            }
        }
    }
}
