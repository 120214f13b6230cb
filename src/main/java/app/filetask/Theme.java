package app.filetask;

import com.pelvorix.android.pop.app.unlock.LockPrefs;
import com.pelvorix.android.pop.app.unlock.UnlockManager;

/**
 * A feature that an ad unlocks (a theme, SMB2, hiding media...), by its lock key. Its state is the
 * lock's in LockPrefs: under a lock once a config put one in force, unlocked once the user
 * unlocked it.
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

    // Whether a lock is in force on the feature, locked or since unlocked.
    public boolean needsUnlock() {
        return LockPrefs.isLocked(key, false) || !LockPrefs.isLocked(key, true);
    }

    public boolean isUnlocked() {
        return !LockPrefs.isLocked(key, false);
    }

    // Whether the feature is locked now.
    public boolean requiresUnlock() {
        return !isUnlocked();
    }
}
