package com.pelvorix.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's usage events. Each event is kept in the "statistics" preferences until
 * reportStatistics hands the batch on to the vendor stats service; uploadStatistics sends what
 * that service holds. The many event methods are the names the callers use for one thing: an
 * event key with a label, a JSON object or nothing.
 */
public class StatisticsManager {

    static final String PREFS = "statistics";
    static final String KEY_PENDING = "pending";
    static final int MAX_PENDING = 500;
    static final String KEY_DAILY_REPORT = "statistics_daily_report";

    private static StatisticsManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private StatisticsManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized StatisticsManager getInstance() {
        // Bound to the running application; a new one (a restart in the same process) gets its own.
        if (instance == null || instance.context != FexApplication.getInstance()) {
            instance = new StatisticsManager(FexApplication.getInstance());
            instance.scheduleDailyReport();
        }
        return instance;
    }

    /**
     * The events not yet handed on, oldest first; each is {"key", "value", "time"}.
     */
    public synchronized JSONArray getPendingEvents() {
        try {
            return new JSONArray(this.prefs.getString(KEY_PENDING, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private synchronized void record(String key, Object value) {
        AppLog.d("StatisticsManager", key + "=" + value);
        try {
            JSONArray pending = getPendingEvents();
            JSONObject event = new JSONObject();
            event.put("key", key);
            event.put("value", value == null ? JSONObject.NULL : value);
            event.put("time", System.currentTimeMillis());
            pending.put(event);
            // Past the limit the oldest events go first.
            while (pending.length() > MAX_PENDING) {
                pending.remove(0);
            }
            this.prefs.edit().putString(KEY_PENDING, pending.toString()).apply();
        } catch (Exception e) {
            AppLog.e("StatisticsManager", e.toString());
        }
    }

    private synchronized JSONArray takePendingEvents() {
        JSONArray pending = getPendingEvents();
        this.prefs.edit().remove(KEY_PENDING).apply();
        return pending;
    }

    public void reportEvent(String key) {
        record(key, null);
    }

    public void reportEvent(String key, String label) {
        record(key, label);
    }

    public void reportEvent(String key, JSONObject data) {
        record(key, data);
    }

    public void reportEventWithParams(String key, JSONObject data) {
        reportEvent(key, data);
    }

    public void report(String key, JSONObject data) {
        reportEvent(key, data);
    }

    public void logEvent(String key) {
        reportEvent(key);
    }

    public void logEvent(String key, String label) {
        reportEvent(key, label);
    }

    public void logEvent(String key, JSONObject data) {
        reportEvent(key, data);
    }

    public void logJsonEvent(String key, JSONObject data) {
        reportEvent(key, data);
    }

    public void logClick(String key, String label) {
        reportEvent(key, label);
    }

    public void trackEvent(String key, String label) {
        reportEvent(key, label);
    }

    public void trackEvent(String key, JSONObject data) {
        reportEvent(key, data);
    }

    public void onEvent(String key, String label) {
        reportEvent(key, label);
    }

    public void onEvent(String key, JSONObject data) {
        reportEvent(key, data);
    }

    public void sendEvent(String key, JSONObject data) {
        reportEvent(key, data);
    }

    public void reportAction(String key) {
        reportEvent(key);
    }

    public void reportAction(String key, String label) {
        reportEvent(key, label);
    }

    public void trackVisit(String key) {
        reportEvent(key);
    }

    public void reportError(String where, Throwable error) {
        reportEvent("error", where + ": " + error);
    }

    /**
     * Hands the kept events on to the vendor stats service and forgets them.
     */
    public static void reportStatistics() {
        JSONArray events = getInstance().takePendingEvents();
        StatsReporter reporter = StatsReporter.getInstance();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            Object value = event.opt("value");
            if (value instanceof JSONObject) {
                reporter.logEventJson(event.optString("key"), (JSONObject) value);
            } else {
                reporter.logEvent(event.optString("key"), value == JSONObject.NULL ? "" : String.valueOf(value));
            }
        }
    }

    /**
     * Sends what the vendor stats service holds.
     */
    public static void uploadStatistics() {
        StatsReporter.getInstance().flush();
    }

    /**
     * Once a day, on the first event: the daily figures are taken and the kept events go to the
     * vendor service (StatisticsManager$1), then it uploads them (StatisticsManager$2).
     */
    private void scheduleDailyReport() {
        if (EventTimestamps.isDailyEventDue(KEY_DAILY_REPORT)) {
            EventTimestamps.markEventTime(KEY_DAILY_REPORT);
            TaskExecutor.execute(new DailyReport());
        }
    }

    private static class DailyReport implements Runnable {
        @Override
        public void run() {
            new StatisticsManager$1().run();
            new StatisticsManager$2().run();
        }
    }
}
