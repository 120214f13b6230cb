/*
 * Remembers when ad placements and their groups were last viewed, and tells whether a placement is
 * still inside its configured view-time window. recordView writes timestamps into an in-memory map
 * and into the CacheStore, keyed by group name or by group name plus placement id.
 * wasViewedRecently reads them back, preferring the placement key and falling back to the group
 * key. Window lengths come from the serving config, which SdkManager supplies on each call.
 */
package com.elderix.sdk.ui.viewability;

import android.content.Context;

import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ViewTimeTracker {
    private Context context = null;
    private CacheStore store = null;
    /**
     * Sits in front of the store: getTimestamp fills it on the first read of a key, and later
     * reads of that key never consult the store.
     */
    private Map<String, Long> timestamps = new HashMap<>();

    public ViewTimeTracker(Context context, CacheStore store) {
        this.context = context;
        this.store = store;
    }

    // Placement-specific view time wins; falls back to the group's view time
    private long getViewTime(String groupName, String placementId) {
        // No store or no serving config means a window of 0, which wasViewedRecently treats as not
        // recently viewed.
        if (this.store == null) {
            return 0L;
        }
        ServingConfig cfg = SdkManager.getInstance(this.context).getServingConfig();
        if (cfg != null) {
            long placementViewTime = cfg.getPlacementViewTime(placementId);
            if (placementViewTime == 0) {
                return cfg.getGroupViewTime(groupName);
            }
            return placementViewTime;
        }
        return 0L;
    }

    /**
     * Group "g" with placement "p" gives "g-p"; a null placement gives just "g", which is the form
     * groupKey uses.
     */
    private String keyFor(String groupName, String placementId) {
        return placementId == null ? groupName : groupName + "-" + placementId;
    }

    /**
     * Writes the map and the store together, assuming a non-null store; recordView checks for one
     * first.
     */
    private void setTimestamp(String key, long value) {
        this.timestamps.put(key, Long.valueOf(value));
        this.store.putLong(key, value);
    }

    private long getTimestamp(String key) {
        synchronized (this) {
            long value = 0;
            if (!this.timestamps.containsKey(key)) {
                if (this.store != null) {
                    value = this.store.getLong(key);
                }
                this.timestamps.put(key, Long.valueOf(value));
            } else {
                value = this.timestamps.get(key).longValue();
            }
            return value;
        }
    }

    private AdGroup getAdUnit(String placementId) {
        return this.store.getAdGroup(placementId);
    }

    private String groupKey(String groupName) {
        return keyFor(groupName, null);
    }

    /**
     * True only for a non-empty id whose stored group has a name.
     */
    public boolean hasAdUnit(String placementId) {
        if (!StringUtils.isEmpty(placementId)) {
            AdGroup group = getAdUnit(placementId);
            if (group != null) {
                if (group.getName() != null) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Stores the timestamp only under keys whose configured view time is non-zero, and only when a
     * tracking config exists. A missing group name, an empty id or no store records nothing.
     */
    public void recordView(String placementId, long timestamp) {
        AdGroup group = getAdUnit(placementId);
        String groupName = group != null ? group.getName() : null;
        if (this.store == null) {
            return;
        }
        if (StringUtils.isEmpty(groupName)) {
            return;
        }
        if (StringUtils.isEmpty(placementId)) {
            return;
        }
        ServingConfig cfg = SdkManager.getInstance(this.context).getServingConfig();
        if (cfg != null && cfg.getTrackingConfig() != null) {
            if (cfg.getPlacementViewTime(placementId) != 0) {
                setTimestamp(keyFor(groupName, placementId), timestamp);
            }
            if (cfg.getGroupViewTime(groupName) != 0) {
                setTimestamp(keyFor(groupName, null), timestamp);
                return;
            }
            return;
        }
    }

    /**
     * With a view time of 30000 ms, a timestamp 10000 ms old gives true and one exactly 30000 ms
     * old gives false, since the comparison is strict. Math.abs measures a future timestamp by its
     * distance as well.
     */
    public boolean wasViewedRecently(String placementId) {
        if (this.store.isDisabled() || !hasAdUnit(placementId)) {
            return false;
        }
        long timestamp = 0;
        AdGroup group = getAdUnit(placementId);
        String groupName = group != null ? group.getName() : null;
        long viewTime = getViewTime(groupName, placementId);
        if (viewTime == 0) {
            return false;
        }
        long lastViewTime = getTimestamp(keyFor(groupName, placementId));
        // A placement timestamp of 0 or less means none was recorded, so the group timestamp is
        // used, while the window length still comes from getViewTime.
        if (lastViewTime <= 0) {
            long lastGroupViewTime = getTimestamp(groupKey(groupName));
            if (lastGroupViewTime <= 0) {
                return false;
            }
            timestamp = lastGroupViewTime;
        } else {
            timestamp = lastViewTime;
        }
        if (Math.abs(System.currentTimeMillis() - timestamp) < viewTime) {
            return true;
        }
        return false;
    }
}
