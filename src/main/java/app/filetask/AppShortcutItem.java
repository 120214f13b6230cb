/*
 * Launcher item for one installed package, keyed by its package name. Title and icon come from the
 * app info cache on first request and are then kept in fields. A click starts the package's launch
 * activity and then dismisses the swipe UI.
 */
package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;

public class AppShortcutItem implements LauncherItem {
    private Context context;
    protected Drawable icon;
    protected String label;
    private AppInfoCache appInfo;
    private String packageName;
    private PackageManager packageManager;

    public AppShortcutItem(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        this.packageManager = context.getPackageManager();
        this.appInfo = AppInfoCache.getInstance();
    }

    public String getTitle() {
        if (this.label == null) {
            this.label = this.appInfo.loadLabel(this.packageName);
        }
        return this.label;
    }

    public void onClick(View view) {
        Intent launchIntent = this.packageManager.getLaunchIntentForPackage(this.packageName);
        // Packages with no launchable activity are ignored, and the swipe UI stays open in that
        // case.
        if (launchIntent == null) {
            return;
        }
        // NEW_TASK lets startActivity run from a non-activity context. CLEAR_TOP and
        // RESET_TASK_IF_NEEDED bring the app's existing task forward at its root rather than
        // stacking a new copy.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this.context.startActivity(launchIntent);
        // The swipe UI is dismissed only after a launch intent was found and started.
        com.dianxinos.lazyswipe.SwipeApp.getInstance().dismiss(true);
    }

    public Drawable getIcon() {
        if (this.icon == null) {
            this.icon = this.appInfo.loadIcon(this.packageName);
        }
        return this.icon;
    }

    public boolean isAddItem() {
        return false;
    }

    public Object getKey() {
        return this.packageName;
    }
}
