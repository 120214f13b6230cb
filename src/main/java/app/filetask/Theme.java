package app.filetask;

import com.pelvorix.android.pop.app.unlock.LockPrefs;
import com.pelvorix.android.pop.app.unlock.UnlockManager;

/**
 * A feature that an ad unlocks (a theme, SMB2, hiding media...), by its lock key. Its state is the
 * lock's in LockPrefs: locked until the user unlocked it.
 */
public class Theme {
    private final String key;

    public Theme(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    // How the feature is unlocked: an offer dialog with an ad.
    public int getUnlockMode() {
        return UnlockManager.TYPE_DIALOG;
    }

    // Whether the feature still waits for its unlock.
    public boolean needsUnlock() {
        return requiresUnlock();
    }

    // Locked until the user unlocks it, as the theme list and the SMB2 dialog read the lock.
    public boolean isUnlocked() {
        return !LockPrefs.isLocked(key, true);
    }

    // Whether the feature is locked now.
    public boolean requiresUnlock() {
        return !isUnlocked();
    }
}
