package com.pelvorix.android.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Looks up the launch-able Activities of installed packages.
 */
public class PackageLauncher {
    private static List<ResolveInfo> s_LauncherActivities = null;

    /**
     * Fetch the launcher Activity for the specified package.
     *
     * @param packageName the package name to lookup Activity for
     * @return the Intent of the Activity or <code>null</code> if the package does not have
     *  a launcher Activity
     */
    public static Intent getLaunchIntent(String packageName, PackageManager pm) {
        // uses the cached list of launcher activities
        for (ResolveInfo ri : queryLauncherActivities(pm, false)) {
            if (packageName.equals(ri.activityInfo.packageName)) {
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setClassName(packageName, ri.activityInfo.name);
                return launchIntent;
            }
        }

        return null;
    }

    /**
     * Lookup the launch-able Activities for installed packages.
     *
     * @param pm the Package Manager
     * @param doRefresh if <code>true</code> re-fetch the list of activities from the package manager
     */
    public static List<ResolveInfo> queryLauncherActivities(PackageManager pm, boolean doRefresh) {
        synchronized (PackageLauncher.class) {
            if (s_LauncherActivities == null || doRefresh) {
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                s_LauncherActivities = pm.queryIntentActivities(launchIntent, 0);
            }

            return s_LauncherActivities;
        }
    }
}
