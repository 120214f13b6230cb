/*
 * Receives ICustomRenderedAd calls on the binder side. The constructor registers this object under
 * the descriptor. onTransact maps codes 1 to 5 to a(), b(), a(dynamic), c() and d(), the same
 * codes that aoz sends. Each reply writes the no-exception header first and any result after it.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

public abstract class aoy extends abt implements aox {
    public aoy() {
        attachInterface(this, "com.google.android.gms.ads.internal.customrenderedad.client.ICustomRenderedAd");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // zza gets the first chance to handle the call; when it returns true, the switch is
        // skipped.
        if (zza(code, data, reply, flags)) {
            return true;
        }
        String value;
        switch (code) {
            case 1:
                value = a();
                reply.writeNoException();
                reply.writeString(value);
                return true;
            case 2:
                value = b();
                reply.writeNoException();
                reply.writeString(value);
                return true;
            case 3:
                a(com.google.android.gms.dynamic.a.a.a(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 4:
                c();
                reply.writeNoException();
                return true;
            case 5:
                d();
                reply.writeNoException();
                return true;
            // An unknown code returns false, so the call is reported as unhandled.
            default:
                return false;
        }
    }
}
