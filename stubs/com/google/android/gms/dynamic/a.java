package com.google.android.gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Play services object wrapper interface (a view or object passed across its
 * binder calls). a.a(binder) gives the wrapper that a binder carries.
 */
public interface a extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    Unwrapper a = new Unwrapper();

    final class Unwrapper {
        public a a(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a) {
                return (a) local;
            }
            return new a() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
