package app.filetask;

import android.app.Activity;
import android.content.Intent;

import com.pelvorix.android.statistics.TraceRoute;

/**
 * Opens the app's pages that live outside the main window.
 */
public class Navigator {
    static final String ACTION_PREMIUM_PAGE = "com.pelvorix.action.EDITOR_GO_PREMIUM_PAGE";

    // The premium purchase page, told where it was opened from; nothing opens when no page takes it.
    public static void openPremiumPage(Activity activity, int from, TraceRoute route) {
        Intent intent = new Intent(ACTION_PREMIUM_PAGE);
        intent.putExtra("from", from);
        intent.putExtra(TraceRoute.KEY_SOURCE, (android.os.Parcelable) route);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
