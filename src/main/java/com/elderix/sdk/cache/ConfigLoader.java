/*
 * Answers freshness and quota questions about cached SDK data, and loads the cached entries as
 * model objects. Each check compares either a caller-supplied timestamp with the cache file's
 * modification time from FileCache, or a stored count with a limit from ServingConfig. A force
 * flag short-circuits each check, in a direction that differs from check to check. The loaders
 * read a fixed key from the same FileCache and parse it with the model's fromJson. They return
 * null when the entry is missing or unreadable.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.model.GeoInfo;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.model.TagSetting;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * Reads cached SDK config entries from a FileCache and decides, per entry, whether it should be
 * fetched again.
 */
public class ConfigLoader {
    /**
     * Backing cache; each key used here is resolved against its prefix.
     */
    private FileCache store = null;

    public ConfigLoader(FileCache store) {
        this.store = store;
    }

    /**
     * Stale when there is no config or force is set. Otherwise stale when the distance between
     * timeStamp and the file's write time exceeds the serving cache time. For example, timeStamp
     * 10000, written at 4000, cache time 5000 gives 6000 > 5000, so stale. Math.abs also counts a
     * write time later than timeStamp as distance.
     */
    public boolean isServingStale(long timeStamp, ServingConfig cfg, boolean force) {
        boolean modified = true; // default modified
        if (cfg != null && !force) {
            long diff = Math.abs(timeStamp - this.store.getModifiedTime(".serving_cfg"));
            modified = diff > cfg.getServingCacheTime();
        }
        return modified;
    }

    public boolean isGeoInfoStale(long timeStamp, ServingConfig cfg, boolean force, boolean isLimitAdTrackingEnabled, String adIdentifierForDevice) {
        // Unlike the serving check, force here means not stale.
        if (force) {
            return false;
        } else if (isLimitAdTrackingEnabled && adIdentifierForDevice == null) {
            return true;
        } else {
            long diff = Math.abs(timeStamp - this.store.getModifiedTime(".geographic_info"));
            // Without a config the limit falls back to 3600000, which is one hour against the
            // millisecond stamps FileCache records on write.
            long limit = cfg != null ? cfg.getGeoCacheTime() : 3600000;
            return diff > limit;
        }
    }

    public boolean isAudienceTagStale(long timeStamp, ServingConfig cfg, boolean force, boolean hasTagKeysFromRemote, boolean isGDPRLocationCheckSuccessful) {
        // Any of these conditions, force included, makes the result false.
        if (force || cfg == null || !cfg.isEnabled() || StringUtils.isEmpty(cfg.getAudienceTagKey()) || !isGDPRLocationCheckSuccessful) {
            return false;
        }

        // Tag keys from the remote side make the entry stale without checking its age.
        if (hasTagKeysFromRemote) {
            return true;
        }

        return Math.abs(timeStamp - this.store.getModifiedTime(".audience_user_tags")) > cfg.getAudienceCacheTime();
    }

    /**
     * Returns false when serving is disabled or the page-hit config is absent. Force then returns
     * true; otherwise the stored record's getUpdatedTime value serves as the count.
     */
    public boolean isPageHitBelowLimit(ServingConfig cfg, GroupConfig record, boolean force) {
        if (cfg == null || !cfg.isEnabled() || cfg.getPageHitConfig() == null) {
            return false;
        }

        if (!force) {
            // A missing record counts as 0, so with a limit of 3 the result is 0 < 3, true.
            long count = record == null ? 0 : record.getUpdatedTime();
            return count < cfg.getPageHitLimit();
        }

        return true;
    }

    public boolean isTagSettingBelowLimit(ServingConfig cfg, TagSetting record, boolean force, boolean isGDPRLocationCheckSuccessful) {
        // Here force returns false, the opposite of isPageHitBelowLimit.
        if (force || cfg == null || !cfg.isEnabled() || cfg.getTagSettingConfig() == null) {
            return false;
        } else if (isGDPRLocationCheckSuccessful) {
            return true;
        } else {
            long count = record == null ? 0 : record.getCount();
            return count < cfg.getTagSettingLimit();
        }
    }

    public TagSetting getTagSetting() {
        TagSetting cfg = null;

        // readJson already deletes the file when its JSON is malformed. A fromJson failure here is
        // logged and also yields null, but it leaves the file in place.
        JSONObject json = this.store.readJson(".tag_setting");
        if (json != null) {
            try {
                cfg = TagSetting.fromJson(json);
            } catch (Exception e) {
                Logger.logException(e);
                cfg = null;
            }
        }
        return cfg;
    }

    public GroupConfig getPageHitRecord() {
        GroupConfig record = null;

        JSONObject json = this.store.readJson(".ph_cfg");
        if (json != null) {
            try {
                record = GroupConfig.fromJson(json);
            } catch (Exception e) {
                Logger.logException(e);
                record = null;
            }
        }
        return record;
    }

    public GeoInfo getGeoInfo() {
        GeoInfo cfg = null;

        JSONObject json = this.store.readJson(".geographic_info");
        if (json != null) {
            try {
                cfg = GeoInfo.fromJson(json);
            } catch (Exception e) {
                Logger.logException(e);
                cfg = null;
            }
        }
        return cfg;
    }

    /**
     * Follows the same pattern as the other loaders. In develop mode the raw JSON is first logged
     * pretty-printed, and a failure in that logging also lands in the catch and yields null.
     */
    public ServingConfig getServingConfig() {
        ServingConfig cfg = null;

        JSONObject json = this.store.readJson(".serving_cfg");
        if (json != null) {
            try {
                if (AppConfig.developMode) {
                    Logger.logDebug("%s", "======ServingCfg======");
                    Logger.logDebug("%s", json.toString(2));
                    Logger.logDebug("%s", "================");
                }
                cfg = ServingConfig.fromJson(json);
            } catch (Exception e) {
                Logger.logException(e);
                cfg = null;
            }
        }
        return cfg;
    }

    /**
     * Returned as raw text, without JSON parsing.
     */
    public String getOmScript() {
        return this.store.readString(".om_script");
    }
}
