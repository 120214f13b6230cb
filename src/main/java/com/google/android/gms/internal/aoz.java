/*
 * Client side of ICustomRenderedAd over a remote binder. a() and b() use codes 1 and 2 and read a
 * String back. a(dynamic), c() and d() send codes 3, 4 and 5 and expect no result. These codes
 * match the switch in aoy.
 */
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.Parcel;

public final class aoz extends abs implements aox {
    aoz(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.customrenderedad.client.ICustomRenderedAd");
    }

    @Override
    public final String a() {
        Parcel reply = a(1, P_());
        String readString = reply.readString();
        // The string is read before recycle, because a parcel must not be used after it is
        // recycled.
        reply.recycle();
        return readString;
    }

    @Override
    public final void a(com.google.android.gms.dynamic.a value) {
        Parcel parcel = P_();
        abu.a(parcel, value);
        b(3, parcel);
    }

    @Override
    public final String b() {
        Parcel reply = a(2, P_());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void c() {
        b(4, P_());
    }

    @Override
    public final void d() {
        b(5, P_());
    }
}
