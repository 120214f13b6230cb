package app.filetask;

/**
 * Constants of the lock screen.
 */
public class ConstTable {
    /** Ad placement of the big card shown on each lock-screen showing. */
    public static final int SCREEN_LOCK_AD_ID = 11721;
    /** Ad placement of the page the plane trigger opens. */
    public static final int TRIGGER_AD_ID = 11722;

    /**
     * Packages whose notifications are not shown as cards (the system's own); sorted once by
     * NotificationMgr for binary search.
     */
    public static final String[] LOOKUP_ARRAY = {
            "android", "com.android.systemui", "com.android.phone", "com.android.providers.downloads",
            "com.android.vending", "com.google.android.gms"
    };
}
