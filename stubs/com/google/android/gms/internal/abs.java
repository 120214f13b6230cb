package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the base of its binder proxies: P_() starts a call's data with the interface token, a() transacts and returns the reply, b() transacts and only checks for an exception.
 */
public class abs implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected abs(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    protected final Parcel P_() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    protected final Parcel a(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            data.recycle();
        }
        return reply;
    }

    protected final void b(int code, Parcel data) {
        a(code, data).recycle();
    }
}
