package com.elderix.sdk.util;

import com.elderix.sdk.action.AdRepository;
import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.config.AppConfig;

/**
 * Counts the app's starts with the SDK and remembers the first and the latest (in the SDK's
 * settings, "launch_count", "first_launch", "last_launch"), for the repository's start and the
 * reports that want them.
 */
public class ActivityTracker {
    private final CacheStore settings;
    private final AdRepository repository;

    public ActivityTracker(CacheStore settings, AdRepository repository) {
        this.settings = settings;
        this.repository = repository;
    }

    public void start() {
        long now = System.currentTimeMillis();
        settings.putLong("launch_count", settings.getLong("launch_count") + 1);
        if (settings.getLong("first_launch") == 0) {
            settings.putLong("first_launch", now);
        }
        settings.putLong("last_launch", now);
        if (AppConfig.developMode && repository != null) {
            Logger.logDebug("start %d with the SDK", settings.getLong("launch_count"));
        }
    }
}
