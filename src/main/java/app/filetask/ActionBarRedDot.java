/*
 * Keeps an action-bar red-dot flag in AppState, together with the time it was last raised, and
 * reports when a reminder is due. Raising the flag stores the current time, but clearing it resets
 * only the flag, so the stored time survives.
 */
package app.filetask;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.util.DateUtils;

public class ActionBarRedDot {
    public static void clearIfShown() {
        if (isShown()) {
            setShown(false);
        }
    }

    public static void setShown(boolean shown) {
        AppState.getInstance().putBoolean("key_actionbar_changed_red", shown);
        if (shown) {
            long changedTime = System.currentTimeMillis();
            AppState.getInstance().putLong("key_actionbar_changed_red_date", Long.valueOf(changedTime));
        }
    }

    public static boolean isShown() {
        return AppState.getInstance().getBoolean("key_actionbar_changed_red", false);
    }

    public static boolean isReminderDue() {
        int days = 7;
        long shownTime = getChangedTime();
        long currentTime = System.currentTimeMillis();
        long daysBetween = DateUtils.daysBetween(shownTime, currentTime);
        // A stored time of 0 means the flag was never raised, so a reminder is due at once.
        // Otherwise it is due once daysBetween reports at least 7, e.g. 8 days after raising.
        return shownTime == 0 || daysBetween >= days;
    }

    private static long getChangedTime() {
        return AppState.getInstance().getLong("key_actionbar_changed_red_date", Long.valueOf(0L));
    }

}
