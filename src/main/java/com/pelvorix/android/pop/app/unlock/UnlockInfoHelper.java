package com.pelvorix.android.pop.app.unlock;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowScene;

/**
 * Binds an unlock offer's show info to the lock it offers.
 */
public class UnlockInfoHelper {

    public static void bindLockId(InfoShowScene info, String lockId) {
        info.feature = lockId;
    }
}
