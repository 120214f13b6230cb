package app.filetask;

/**
 * A card of the unlock screen: the feature of a lock key, what the card says and whether the
 * feature is still under its lock.
 */
public class UnlockCardItem {
    public String title;
    public String message;
    public String buttonText;
    public int iconId;
    private final String key;
    private int unlockMode;
    private boolean unlocked;
    private boolean needsUnlock;

    public UnlockCardItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setUnlockMode(int unlockMode) {
        this.unlockMode = unlockMode;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public boolean needsUnlock() {
        return needsUnlock;
    }

    public void setNeedsUnlock(boolean needsUnlock) {
        this.needsUnlock = needsUnlock;
    }
}
