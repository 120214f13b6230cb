/*
 * Notifies the listener held two levels inside the owner by calling a(1) on it if it is set, and
 * hands any RemoteException to ji.c instead of letting it escape run().
 */
package com.google.android.gms.internal;

import android.os.RemoteException;

final class ane implements Runnable {
    private and a;

    ane(and owner) {
        this.a = owner;
    }

    @Override
    public final void run() {
        // Only the innermost reference is checked; the owner and its field a must be non-null.
        if (this.a.a.a != null) {
            try {
                this.a.a.a.a(1);
            } catch (RemoteException e) {
                ji.c("Could not notify onAdFailedToLoad event.", e);
            }
        }
    }
}
