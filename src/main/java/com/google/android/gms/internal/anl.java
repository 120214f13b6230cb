/*
 * Calls a(1) on the cp listener held by the owning ank when one is set. A RemoteException is
 * handed to ji.c with the rewarded-video failure message instead of being thrown.
 */
package com.google.android.gms.internal;

import android.os.RemoteException;

final class anl implements Runnable {
    private ank a;

    anl(ank owner) {
        this.a = owner;
    }

    @Override
    public final void run() {
        if (this.a.a != null) {
            try {
                this.a.a.a(1);
            } catch (RemoteException e) {
                ji.c("Could not notify onRewardedVideoAdFailedToLoad event.", e);
            }
        }
    }
}
