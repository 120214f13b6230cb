package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianxinos.lazyswipe.SwipeApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where the swipe panel may open: the apps in which it stays silent, and the show occasion (0 home
 * screen only, 1 home and apps not in full screen, 2 home and all apps).
 */
public class SilentAppStore {
    private static SilentAppStore instance;
    private final Context context;
    private final SharedPreferences prefs;

    private SilentAppStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("duswipe_silent_apps", Context.MODE_PRIVATE);
    }

    public static synchronized SilentAppStore getInstance() {
        Context current = SwipeApp.getInstance().getContext();
        if (instance == null || instance.context != current) {
            instance = new SilentAppStore(current);
        }
        return instance;
    }

    public List<String> getPackages() {
        String value = prefs.getString("packages", "");
        List<String> packages = new ArrayList<String>();
        if (!TextUtils.isEmpty(value)) {
            packages.addAll(Arrays.asList(value.split(",")));
        }
        return packages;
    }

    /**
     * Written at once; false when the write failed.
     */
    public boolean savePackages(List<String> packages) {
        return prefs.edit().putString("packages", TextUtils.join(",", packages)).commit();
    }

    public int getOccasion() {
        return prefs.getInt("occasion", 0);
    }

    public void setOccasion(int occasion) {
        prefs.edit().putInt("occasion", occasion).apply();
    }
}
