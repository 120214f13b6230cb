package app.filetask;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.dianxinos.lazyswipe.SwipeApp;

import java.util.HashMap;

/**
 * Labels of installed apps, read once from the package manager and kept; icons are read on each
 * call.
 */
public class AppInfoCache {
    private static AppInfoCache instance;
    private final Context context;
    private final HashMap<String, String> labels = new HashMap<String, String>();

    private AppInfoCache(Context context) {
        this.context = context;
    }

    public static synchronized AppInfoCache getInstance() {
        Context current = SwipeApp.getInstance().getContext();
        if (instance == null || instance.context != current) {
            instance = new AppInfoCache(current);
        }
        return instance;
    }

    /**
     * The package name stands in for an app that is not installed.
     */
    public synchronized String loadLabel(String pkg) {
        String label = labels.get(pkg);
        if (label == null) {
            PackageManager pm = context.getPackageManager();
            try {
                label = pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                label = pkg;
            }
            labels.put(pkg, label);
        }
        return label;
    }

    /**
     * Null for an app that is not installed.
     */
    public Drawable loadIcon(String pkg) {
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
