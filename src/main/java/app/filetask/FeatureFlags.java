package app.filetask;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.dianxinos.lazyswipe.SwipeApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Device and package helpers of the swipe panel: installed and recent apps, the special entries
 * of the app list, network state.
 */
public class FeatureFlags {
    private static final String SLOT_MACHINE = "slotmachine";

    /**
     * Packages with a launcher activity, in the package manager's order. A new list on each call.
     */
    public static List<String> getInstalledPackages(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> packages = new ArrayList<String>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (!packages.contains(info.activityInfo.packageName)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return packages;
    }

    /**
     * This app and the home screens are never offered as shortcuts.
     */
    public static Set<String> getExcludedPackages(Context context) {
        Set<String> excluded = new HashSet<String>();
        excluded.add(context.getPackageName());
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            excluded.add(info.activityInfo.packageName);
        }
        return excluded;
    }

    public static List<String> getEnabledPackages(Context context) {
        List<String> packages = getInstalledPackages(context);
        packages.removeAll(getExcludedPackages(context));
        return packages;
    }

    public static boolean isInstalled(PackageManager pm, String pkg) {
        try {
            pm.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFavoriteEnabled() {
        return SwipeApp.getInstance().getFavoriteApp() != null;
    }

    public static boolean isFavoriteItem(String pkg) {
        return isFavoriteEnabled() && TextUtils.equals(pkg, SwipeApp.getInstance().getFavoriteApp().getPackageName());
    }

    public static boolean isGiftBoxItem(String pkg) {
        return SLOT_MACHINE.equals(pkg);
    }

    /**
     * The slot machine entry follows the pulled slot switch; there is no other entry.
     */
    public static boolean isEntryEnabled(String entry) {
        return SLOT_MACHINE.equals(entry) && AppSettings.getInstance().getSlotSwitch();
    }

    public static String joinPackages(List<String> packages) {
        return TextUtils.join(",", packages);
    }

    /**
     * Apps used in the last day, or null without usage access.
     */
    public static Set<String> getRecentTasks(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = usm == null ? null : usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 3600 * 1000L, now);
        if (stats == null) {
            return null;
        }
        Set<String> packages = new HashSet<String>();
        for (UsageStats s : stats) {
            if (s.getLastTimeUsed() > 0) {
                packages.add(s.getPackageName());
            }
        }
        return packages;
    }

    public static Set<String> getRunningApps(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Set<String> packages = new HashSet<String>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pkgList != null) {
                    for (String pkg : p.pkgList) {
                        packages.add(pkg);
                    }
                }
            }
        }
        return packages;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * From Android 5 an app no longer sees which app is in front, so "home screen only" cannot be
     * told apart.
     */
    public static boolean isRestrictedHome() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The first account name that is an e-mail address, or "".
     */
    public static String getUserEmail(Context context) {
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (account.name != null && account.name.contains("@")) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            SwipeLog.warn("FeatureFlags", "no account access");
        }
        return "";
    }

    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in local time to milliseconds; 0 when it does not parse.
     */
    public static long parseTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
