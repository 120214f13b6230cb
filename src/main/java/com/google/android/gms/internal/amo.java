/*
 * Wraps the given IBinder and the IVideoLifecycleCallbacks descriptor through abs, and maps each
 * of its five calls to b with its own code: a() 1, b() 2, c() 3, d() 4 and a(boolean) 5.
 */
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.Parcel;

public final class amo extends abs implements amm {
    amo(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks");
    }

    @Override
    public final void a() {
        b(1, P_());
    }

    @Override
    public final void a(boolean z) {
        Parcel parcel = P_();
        // Only a(boolean) carries data; abu.a writes the flag into the parcel from P_ before code
        // 5 is passed on.
        abu.a(parcel, z);
        b(5, parcel);
    }

    @Override
    public final void b() {
        b(2, P_());
    }

    @Override
    public final void c() {
        b(3, P_());
    }

    @Override
    public final void d() {
        b(4, P_());
    }
}
