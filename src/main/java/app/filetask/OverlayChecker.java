package app.filetask;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Picks the window an overlay can use.
 */
public class OverlayChecker {
    /**
     * A toast window needs no permission; a system alert window needs the overlay permission, which
     * the user grants from API 23 on.
     */
    public static boolean useToastWindow(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }
}
