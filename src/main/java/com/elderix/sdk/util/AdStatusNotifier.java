package com.elderix.sdk.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.scheduler.EventDispatcher;

/**
 * Tells the rest of the app how loading went: the loading screen closes with its result, and a
 * previewed ad that is ready is announced on the event bus (TASK_DOWNLOAD_PREVIEW_OK).
 */
public class AdStatusNotifier {
    public static void notifyAdListReady(Activity activity) {
        finish(activity, Activity.RESULT_OK, null);
    }

    public static void notifyNetworkError(Activity activity) {
        finish(activity, Activity.RESULT_CANCELED, "No network connection");
    }

    public static void notifyError(Activity activity) {
        finish(activity, Activity.RESULT_CANCELED, "Ads could not be loaded");
    }

    /**
     * In preview mode, announces that the previewed ad's files are ready.
     */
    public static void notifyProfileReady(CacheStore settings, EventDispatcher eventBus, AdUnit unit) {
        AdUnit preview = settings != null ? settings.getPreviewProfile() : null;
        if (preview != null && unit != null && preview.getKey().equals(unit.getKey()) && eventBus != null) {
            Bundle b = new Bundle();
            b.putInt("type", EventDispatcher.EventType.TASK_DOWNLOAD_PREVIEW_OK.ordinal());
            b.putString("key", unit.getKey());
            eventBus.dispatchEvent(b);
        }
    }

    private static void finish(Activity activity, int result, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        activity.setResult(result);
        activity.finish();
    }
}
