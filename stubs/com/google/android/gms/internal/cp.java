package com.google.android.gms.internal;

import android.os.RemoteException;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the rewarded video listener the no-op ank reports to (a(): failed to load, with a code).
 */
public interface cp {
    void a(int errorCode) throws RemoteException;
}
