package com.pelvorix.android.statistics;

import android.app.Activity;

import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.util.FileUtils;

import org.json.JSONObject;

/**
 * Named events of single screens, each one an event of StatisticsManager.
 */
public class Analytics {

    public static void logEvent(String key, String label) {
        StatisticsManager.getInstance().reportEvent(key, label);
    }

    public static void onEvent(String key, String label) {
        logEvent(key, label);
    }

    public static void report(String key, String label) {
        logEvent(key, label);
    }

    /**
     * A task's end under the key, with its result code (TaskResult.status).
     */
    public static void report(String key, String label, int status) {
        try {
            JSONObject data = new JSONObject();
            data.put("label", label);
            data.put("status", status);
            StatisticsManager.getInstance().reportEvent(key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cloud account's creation by type: "suc" or "fail".
     */
    public static void reportCreateResult(String netType, String result) {
        logEvent("cloud_create_" + netType, result);
    }

    // The home list's analysis card ("analysis_pos" home, as the path bar's usage is "address"): the
    // analysis of the storage opens in the main window.
    public static void track(Activity activity) {
        AnalysisCtrl.getInstance().startAnalysis(StorageConfig.getDefaultStoragePath(), null, "hp_click_analyze");
    }

    public static void trackStorageOpen(Activity activity, String path) {
        logEvent("storage_open", getSourceTag(path));
    }

    public static void reportTabSwitchClick(Activity activity) {
        logEvent("tab_switch", "click");
    }

    /**
     * Where an action started, as stats name it: the kind of page the path is.
     */
    public static String getSourceTag(String path) {
        if (path == null) {
            return "unknown";
        }
        if (FileUtils.isLocalPath(path)) {
            return "local";
        }
        String scheme = FileUtils.getScheme(path);
        return scheme != null ? scheme : path.replace("#", "");
    }
}
