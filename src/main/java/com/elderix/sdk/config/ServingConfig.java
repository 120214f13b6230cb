package com.elderix.sdk.config;

import com.elderix.sdk.config.adbreak.AdBreakData;
import com.elderix.sdk.config.setting.DismissSetting;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.format.CreativeFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad serving config the SDK downloads from its CDN (cached as ".serving_cfg"). It wraps the
 * JSON and reads each setting with its default, so a partial config still works. Times are in
 * milliseconds.
 */
public class ServingConfig {
    private final JSONObject json;
    private final PrefetchConfig prefetchConfig;
    private final DeliveryConfig deliveryConfig;

    private ServingConfig(JSONObject json) {
        this.json = json;
        this.prefetchConfig = new PrefetchConfig(json.optJSONObject("prefetch"));
        this.deliveryConfig = new DeliveryConfig(json.optJSONObject("delivery"));
    }

    public static ServingConfig fromJson(JSONObject json) {
        return new ServingConfig(json);
    }

    public JSONObject toJson() {
        return json;
    }

    /**
     * Serving is on unless the config says "enabled": false.
     */
    public boolean isEnabled() {
        return json.optBoolean("enabled", true);
    }

    public boolean hasAds() {
        return json.optBoolean("has_ads", false);
    }

    /**
     * The version of the skin assets zip; 0 means there is none.
     */
    public long getVersion() {
        return json.optLong("version", 0);
    }

    public String getAssetUrl() {
        return json.optString("asset_url", null);
    }

    public String getAdUnitId() {
        return json.optString("ad_unit_id", null);
    }

    public boolean isAdSourceEnabled() {
        return json.optBoolean("ad_source_enabled", true);
    }

    /**
     * The path prefix of the ad source config: "<token>/<crystal id>/<config key>".
     */
    public String getAdSourceToken() {
        return json.optString("ad_source_token", null);
    }

    public long getAdListUpdateInterval() {
        return json.optLong("ad_list_update_interval", 600000);
    }

    public long getAdSourceReloadInterval() {
        return json.optLong("ad_source_reload_interval", 60000);
    }

    /**
     * The delay between two refreshes of every network script.
     */
    public long getUpdateDelay() {
        return json.optLong("update_delay", 600000);
    }

    public long getActionInterval() {
        return json.optLong("action_interval", 15000);
    }

    public boolean isScreenTrackingEnabled() {
        return json.optBoolean("screen_tracking", false);
    }

    public int getScreenScanDepth() {
        return json.optInt("screen_scan_depth", 1);
    }

    public long getPermanentCacheQuota() {
        return json.optLong("permanent_cache_quota", 300 * 1024 * 1024);
    }

    public long getEphemeralCacheQuota() {
        return json.optLong("ephemeral_cache_quota", 50 * 1024 * 1024);
    }

    public long getMinFreeSpace() {
        return json.optLong("min_free_space", 20 * 1024 * 1024);
    }

    public double getErrorReportRate() {
        return json.optDouble("error_report_rate", 0);
    }

    public long getServingCacheTime() {
        return json.optLong("serving_cache_time", 3600000);
    }

    public long getGeoCacheTime() {
        return json.optLong("geo_cache_time", 3600000);
    }

    public String getAudienceUrl() {
        return json.optString("audience_url", null);
    }

    public String getAudienceTagKey() {
        return json.optString("audience_tag_key", null);
    }

    public long getAudienceCacheTime() {
        return json.optLong("audience_cache_time", 86400000);
    }

    public JSONObject getPageHitConfig() {
        return json.optJSONObject("page_hit");
    }

    public long getPageHitLimit() {
        return getPageHitConfig() != null ? getPageHitConfig().optLong("limit", 0) : 0;
    }

    public JSONObject getTagSettingConfig() {
        return json.optJSONObject("tag_setting");
    }

    public String getTagSettingUrl() {
        return getTagSettingConfig() != null ? getTagSettingConfig().optString("url", null) : null;
    }

    public long getTagSettingLimit() {
        return getTagSettingConfig() != null ? getTagSettingConfig().optLong("limit", 0) : 0;
    }

    public String getOmScriptUrl() {
        return json.optString("om_script_url", null);
    }

    public long getOmTimestamp() {
        return json.optLong("om_timestamp", 0);
    }

    public boolean isGdprEnabled() {
        return json.optBoolean("gdpr", true);
    }

    /**
     * One character per IAB purpose, "1" where the SDK needs consent.
     */
    public String getPurposeIds() {
        return json.optString("purpose_ids", "10100");
    }

    public String getVendorId() {
        return json.optString("vendor_id", null);
    }

    public long getFlushIntervalMs() {
        return json.optLong("event_flush_interval", 60000);
    }

    public int getMaxStoredEvents() {
        return json.optInt("max_stored_events", 500);
    }

    public long getMinVideoDurationMs() {
        return json.optLong("min_video_duration", 0);
    }

    public long getDefaultDuration() {
        return json.optLong("default_duration", 5000);
    }

    /**
     * The frame time, in ms, from which a video's cover is taken.
     */
    public long getCoverTime() {
        return json.optLong("cover_time", -1);
    }

    public long getFileRetention() {
        return json.optLong("file_retention", 7L * 86400000);
    }

    public long getStatsRetention() {
        return json.optLong("stats_retention", 7L * 86400000);
    }

    /**
     * The range of scores a network unit must have to be asked for an ad.
     */
    public double getScoreMin() {
        return json.optDouble("score_min", 0.0);
    }

    public double getScoreMax() {
        return json.optDouble("score_max", 1.0);
    }

    public double getScoreWeight() {
        return json.optDouble("score_weight", 0.5);
    }

    public boolean isFormatDisabled(CreativeFormat format) {
        JSONArray disabled = json.optJSONArray("disabled_formats");
        for (int i = 0; disabled != null && i < disabled.length(); i++) {
            if (format.toString().equalsIgnoreCase(disabled.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The wait before a served ad is served again, per ad type; see DeliveryConfig.
     */
    public long getPlacementRule(AdType type) {
        return getPacingConfig() != null ? getPacingConfig().optLong(type.toString(), deliveryConfig.getThrottle()) : deliveryConfig.getThrottle();
    }

    /**
     * Per-group (and per ad type) serve throttles; serving waits for it.
     */
    public JSONObject getPacingConfig() {
        return json.optJSONObject("pacing");
    }

    public DeliveryConfig getDeliveryConfig() {
        return deliveryConfig;
    }

    /**
     * Ms the placement group's delivery times are shifted by ("time_offset": {"<group>": ms}).
     */
    public long getTimeOffset(String groupName) {
        JSONObject offsets = json.optJSONObject("time_offset");
        return offsets != null && groupName != null ? offsets.optLong(groupName, 0) : 0;
    }

    public PrefetchConfig getPrefetchConfig() {
        return prefetchConfig;
    }

    /**
     * How long a request for the group waits for an ad; 0 serves only what is ready.
     */
    public long getServeTimeout(String groupName) {
        JSONObject timeouts = json.optJSONObject("serve_timeout");
        return timeouts != null ? timeouts.optLong(groupName, 15000) : 15000;
    }

    public DismissSetting getDismissSetting(String groupName) {
        JSONObject settings = json.optJSONObject("dismiss");
        return settings != null ? DismissSetting.fromJson(settings.optJSONObject(groupName)) : null;
    }

    /**
     * The ad breaks of the placement, or of its group.
     */
    public AdBreakData getAdBreakData(AdGroup group, String placement) {
        JSONObject breaks = json.optJSONObject("ad_breaks");
        if (breaks == null) {
            return null;
        }
        JSONObject data = breaks.optJSONObject(placement);
        if (data == null && group != null) {
            data = breaks.optJSONObject(group.getName());
        }
        return AdBreakData.fromJson(data);
    }

    public long getPlacementViewTime(String placementId) {
        JSONObject tracking = getTrackingConfig();
        JSONObject placements = tracking != null ? tracking.optJSONObject("placements") : null;
        return placements != null && placementId != null ? placements.optLong(placementId, 0) : 0;
    }

    public long getGroupViewTime(String groupName) {
        JSONObject tracking = getTrackingConfig();
        JSONObject groups = tracking != null ? tracking.optJSONObject("groups") : null;
        return groups != null && groupName != null ? groups.optLong(groupName, 0) : 0;
    }

    /**
     * The view-time windows of placements and groups.
     */
    public JSONObject getTrackingConfig() {
        return json.optJSONObject("view_time");
    }

    public boolean isViewabilityTrackingEnabled() {
        return json.optBoolean("viewability_tracking", true);
    }

    public int getViewablePercent() {
        return json.optInt("viewable_percent", 50);
    }

    public int getVideoViewablePercent() {
        return json.optInt("video_viewable_percent", 50);
    }

    public long getImpressionDelay() {
        return json.optLong("impression_delay", 1000);
    }

    public long getVideoImpressionDelay() {
        return json.optLong("video_impression_delay", 2000);
    }

    /**
     * Attempts per tracking hit before it is dropped.
     */
    public int getTrackingRetryCount() {
        return json.optInt("tracking_retry", 3);
    }

    public int getTrackingTimeout() {
        return json.optInt("tracking_timeout", 3000);
    }

    /**
     * 1 keeps sending events while any wait; otherwise one batch per flush.
     */
    public int getReportMode() {
        return json.optInt("report_mode", 1);
    }

    public String getAdIconUrl() {
        return json.optString("ad_icon_url", null);
    }

    public boolean isOpenInWebView() {
        return json.optBoolean("open_in_webview", true);
    }

    public String getBaseId() {
        return json.optString("base_id", null);
    }

    public boolean isMoatEnabled() {
        return json.optBoolean("moat", false);
    }

    public boolean isIasEnabled() {
        return json.optBoolean("ias", false);
    }

    public boolean isOmEnabled() {
        return json.optBoolean("om", false);
    }
}
