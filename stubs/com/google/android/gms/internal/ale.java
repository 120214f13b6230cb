package com.google.android.gms.internal;

import android.os.RemoteException;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the ad listener the no-op manager reports to (a(): failed to load, with a code).
 */
public interface ale {
    void a(int errorCode) throws RemoteException;
}
