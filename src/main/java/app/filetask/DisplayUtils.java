package app.filetask;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen density helpers.
 */
public class DisplayUtils {
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** xhdpi and denser screens. */
    public static boolean isHighDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }
}
