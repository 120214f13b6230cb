package com.pelvorix.android.pop.app.unlock;

import com.pelvorix.android.util.NetworkUtils;

/**
 * A lock can be offered for unlocking while it is locked and an ad can be fetched.
 */
public class UnlockConditions {

    public static boolean canUnlock(String lockId, boolean defaultLocked) {
        return LockPrefs.isLocked(lockId, defaultLocked) && NetworkUtils.isNetworkAvailable();
    }
}
