package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.dianxinos.lazyswipe.SwipeApp;

/**
 * Card limits and counters per placement ("duswipe" for the panel). The limits come from the
 * pulled config; the counters count the panel's opens and the ads shown today and start again
 * each day.
 */
public class AdConfig {
    private static final long RECOMMEND_INTERVAL = 24 * 3600 * 1000L;
    private static AdConfig instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AdConfig(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("duswipe_ad_config", Context.MODE_PRIVATE);
    }

    public static synchronized AdConfig getInstance() {
        Context current = SwipeApp.getInstance().getContext();
        if (instance == null || instance.context != current) {
            instance = new AdConfig(current);
        }
        return instance;
    }

    // Ads a day; 0 shows none
    public int getDailyLimit(String placement) {
        return prefs.getInt(placement + "_limit", 0);
    }

    public void setLimitCount(String placement, int limit) {
        prefs.edit().putInt(placement + "_limit", limit).apply();
    }

    // The open of the day from which ads may show; 0 shows none
    public long getFirstTime(String placement) {
        return prefs.getInt(placement + "_first", 0);
    }

    public void setShowOccasion(String placement, int occasion) {
        prefs.edit().putInt(placement + "_first", occasion).apply();
    }

    // Opens between two ads: a random count in [start, end]
    public int getMinGap(String placement) {
        return prefs.getInt(placement + "_gap_min", 0);
    }

    public int getMaxGap(String placement) {
        return prefs.getInt(placement + "_gap_max", 0);
    }

    public void setTriggerSpan(String placement, int start, int end) {
        prefs.edit().putInt(placement + "_gap_min", start).putInt(placement + "_gap_max", end).apply();
    }

    public long getFunctionInterval(String placement) {
        return prefs.getLong(placement + "_func_interval", 0);
    }

    public void setFuncCardInterval(String placement, long interval) {
        prefs.edit().putLong(placement + "_func_interval", interval).apply();
    }

    private void resetIfNewDay(String placement) {
        String today = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
        if (!today.equals(prefs.getString(placement + "_day", null))) {
            prefs.edit().putString(placement + "_day", today).putInt(placement + "_current", 0)
                    .putInt(placement + "_count", 0).apply();
        }
    }

    /**
     * Opens of the panel today; 1 on the first open of a day.
     */
    public long getCurrent(String placement) {
        resetIfNewDay(placement);
        return prefs.getInt(placement + "_current", 0);
    }

    public void increaseCurrent(String placement) {
        prefs.edit().putInt(placement + "_current", (int) getCurrent(placement) + 1).apply();
    }

    public int getShowCount(String placement) {
        resetIfNewDay(placement);
        return prefs.getInt(placement + "_count", 0);
    }

    public void increaseShowCount(String placement) {
        prefs.edit().putInt(placement + "_count", getShowCount(placement) + 1).apply();
    }

    public void setLastShown(String placement, long current) {
        prefs.edit().putLong(placement + "_last", current).apply();
    }

    public long getFunctionShowTime(String placement) {
        return prefs.getLong(placement + "_func_time", 0);
    }

    public void setFunctionShowTime(String placement, long time) {
        prefs.edit().putLong(placement + "_func_time", time).apply();
    }

    /**
     * A recommend shows at most once a day.
     */
    public boolean canShowRecommend(String placement) {
        long diff = System.currentTimeMillis() - prefs.getLong(placement + "_rec_time", 0);
        return diff > RECOMMEND_INTERVAL || diff < 0;
    }

    public void setRecommendShowTime(String placement, long time) {
        prefs.edit().putLong(placement + "_rec_time", time).apply();
    }
}
