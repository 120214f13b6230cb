/*
 * Receives IOnCustomRenderedAdLoadedListener calls. Code 1 carries a binder, which is turned into
 * an aox and passed to a(aox). The static a(IBinder) does the same conversion for the listener
 * itself: it returns the local object when the binder lives in this process and an apc wrapper
 * otherwise.
 */
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class apb extends abt implements apa {
    public apb() {
        attachInterface(this, "com.google.android.gms.ads.internal.customrenderedad.client.IOnCustomRenderedAdLoadedListener");
    }

    public static apa a(IBinder binder) {
        // A null binder maps to null, not to a wrapper.
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.customrenderedad.client.IOnCustomRenderedAdLoadedListener");
        return queryLocalInterface instanceof apa ? (apa) queryLocalInterface : new apc(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (zza(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                aox customRenderedAd;
                IBinder readStrongBinder = data.readStrongBinder();
                // A null binder in the request reaches a(aox) as null, so implementations must
                // accept null.
                if (readStrongBinder == null) {
                    customRenderedAd = null;
                } else {
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.customrenderedad.client.ICustomRenderedAd");
                    // A binder from this process yields the local aox directly; otherwise aoz
                    // wraps it, so calls on it go out as transactions.
                    if (queryLocalInterface instanceof aox) {
                        customRenderedAd = (aox) queryLocalInterface;
                    } else {
                        customRenderedAd = new aoz(readStrongBinder);
                    }
                }
                a(customRenderedAd);
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
