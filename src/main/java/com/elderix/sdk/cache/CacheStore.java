package com.elderix.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.action.MacroMap;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.event.NetworkType;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.model.GeoInfo;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.model.TagSetting;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.scheduler.EventDispatcher.EventType;
import com.elderix.sdk.util.AdvertisingIdHelper;
import com.elderix.sdk.util.Clock;
import com.elderix.sdk.util.EnvironmentInfo;
import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The SDK's settings and downloaded configs: the serving config, geo info, placement hierarchy,
 * tag setting, audience tags and OM script, cached as files through FileCache and loaded back at
 * start; plus the device's own values (device id, user group, counters) in private preferences.
 * It tells ConfigUpdater which configs are due, and tracks the state of the ad list load that
 * getConnectionType reports.
 */
public class CacheStore implements EventDispatcher.EventListener, ConsentManager.ConsentListener {
    private static final String PREFS = "I2WAPI_SDK";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_USER_GROUP = "user_group";
    private static final String KEY_BITMAP_CACHE = "bitmap_cache_size";
    private static final String KEY_OM_TIMESTAMP = "om_timestamp";
    private static final String KEY_REQUEST_COUNTS = "request_counts";
    /**
     * The skin assets version last unpacked (ConfigUpdater records it).
     */
    private static final String KEY_ASSETS_VERSION = "Y";

    private final EventType[] subscribedEvents = {
            EventType.SDK_INIT,
            EventType.SESSION_START,
            EventType.DATA_ADLIST_CHANGED,
            EventType.CONFIG_UPDATE_FINISH,
            EventType.ALLOW_TO_USE_IDFA
    };

    private final Context context;
    private final EventDispatcher eventBus;
    private final FileCache store;
    private final ConsentManager consentManager;
    private final ConfigLoader loader;
    private final SharedPreferences prefs;
    private final Clock clock = new Clock();
    private final Handler handler;
    private int mode;

    private ServingConfig servingConfig;
    private GeoInfo geoInfo;
    private GroupConfig groupConfig;
    private TagSetting tagSetting;
    private List<String> geoTags = new ArrayList<String>();
    private List<String> audienceTargeting = null;
    private MacroMap macroMap = null;
    private JSONObject previewProfile = null;

    private boolean geoDirty = false;
    private boolean placementDirty = false;
    private boolean adSourceDirty = false;
    private boolean assetsDirty = false;
    private boolean refreshRequested = false;
    private boolean dnt = false;
    private boolean adListReady = false;
    private String connectionType = "NONE";
    private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();

    public CacheStore(Context context, EventDispatcher eventBus, int mode, FileCache store, ConsentManager consentManager) {
        this.context = context;
        this.eventBus = eventBus;
        this.mode = mode;
        this.store = store;
        this.consentManager = consentManager;
        this.loader = new ConfigLoader(store);
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.handler = new Handler(Looper.getMainLooper());

        this.servingConfig = loader.getServingConfig();
        this.geoInfo = loader.getGeoInfo();
        this.groupConfig = loader.getPageHitRecord();
        this.tagSetting = loader.getTagSetting();
        try {
            JSONObject counts = new JSONObject(prefs.getString(KEY_REQUEST_COUNTS, "{}"));
            java.util.Iterator<String> keys = counts.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                requestCounts.put(key, counts.getInt(key));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        consentManager.setListener(this);
        consentManager.loadConfig(servingConfig);
        consentManager.setAdConfig(geoInfo);
        consentManager.fetchConsentValues();
        consentManager.refreshConsent();
    }

    public Context getContext() {
        return context;
    }

    public Clock getClock() {
        return clock;
    }

    // MARK: modes

    /**
     * Mode 1 is the test mode the app asks for in I2WAPI.init.
     */
    public boolean isTestMode() {
        return mode == 1;
    }

    public void setDebugMode(boolean debug) {
        mode = debug ? 1 : 0;
    }

    public boolean isPreviewMode() {
        return previewProfile != null;
    }

    public com.elderix.sdk.model.AdUnit getPreviewProfile() {
        return previewProfile != null ? com.elderix.sdk.model.AdUnit.fromJson(previewProfile) : null;
    }

    /**
     * An ad previewed from the ad console replaces the whole ad list until cleared with null.
     */
    public void setPreviewProfile(JSONObject profile) {
        previewProfile = profile;
    }

    public boolean isFeatureEnabled() {
        return servingConfig != null && servingConfig.isEnabled();
    }

    /**
     * Serving is switched off by the config.
     */
    public boolean isDisabled() {
        return servingConfig != null && !servingConfig.isEnabled();
    }

    public boolean shouldPauseAds() {
        return isDisabled();
    }

    /**
     * Both the serving config and the placement hierarchy are in place.
     */
    public boolean isInitialized() {
        return servingConfig != null && groupConfig != null;
    }

    public boolean shouldRequestAd(AdGroup group) {
        return group != null && isFeatureEnabled();
    }

    // MARK: identity

    public String getDeviceId() {
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public String getCrystalId() {
        return EnvironmentInfo.getCrystalId(context);
    }

    public String getAppId() {
        return getCrystalId();
    }

    /**
     * A bucket from 0 to 99 drawn once per install, for server-side experiments.
     */
    public int getUserGroup() {
        int group = prefs.getInt(KEY_USER_GROUP, -1);
        if (group == -1) {
            group = (int) (Math.random() * 100);
            prefs.edit().putInt(KEY_USER_GROUP, group).apply();
        }
        return group;
    }

    /**
     * The last part of the ad source config's path: configs differ per user group.
     */
    public String getConfigKey() {
        return String.valueOf(getUserGroup());
    }

    public String getGeoGroupId() {
        return geoInfo != null ? geoInfo.getGeoGroup() : "";
    }

    public int getGeoId() {
        return geoInfo != null ? geoInfo.getGeoId() : -1;
    }

    public boolean isDnt() {
        return dnt;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        String agent = System.getProperty("http.agent");
        if (agent != null) {
            headers.put("User-Agent", agent);
        }
        return headers;
    }

    /**
     * The device facts sent with test-mode events and required before ads are restored.
     */
    public JSONObject getDeviceProfile() {
        JSONObject profile = new JSONObject();
        try {
            profile.put("dm", EnvironmentInfo.getDeviceModel());
            profile.put("mf", EnvironmentInfo.getManufacturer());
            profile.put("ov", EnvironmentInfo.getOsVersion());
            profile.put("av", EnvironmentInfo.getAppVersion(context));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return profile;
    }

    public JSONObject getTestInfo() {
        return getDeviceProfile();
    }

    public ConsentManager getConsentManager() {
        return consentManager;
    }

    public MacroMap getMacroMap() {
        synchronized (this) {
            if (macroMap == null) {
                macroMap = new MacroMap(this);
            }
            return macroMap;
        }
    }

    // MARK: stored values

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getBitmapCacheSize(int defaultSize) {
        return prefs.getInt(KEY_BITMAP_CACHE, defaultSize);
    }

    public void setBitmapCacheSize(int size) {
        prefs.edit().putInt(KEY_BITMAP_CACHE, size).apply();
    }

    @Override
    public String getString(int key, String defaultValue) {
        return prefs.getString("k" + key, defaultValue);
    }

    @Override
    public void setString(int key, String value) {
        prefs.edit().putString("k" + key, value).apply();
    }

    @Override
    public void onDntChanged(boolean isDnt) {
        if (dnt != isDnt) {
            dnt = isDnt;
            dispatch(EventType.LIMIT_AD_TRACKING_CHANGED);
        }
    }

    /**
     * Consent was withdrawn: the user tags fetched for this device go with the other PII.
     */
    @Override
    public void onConsentReset() {
        store.deleteKey(".audience_user_tags");
    }

    /**
     * Adds the ad requests counted per placement group to the totals kept for them; true when
     * there was anything to add.
     */
    public boolean addRequestCounts(Map<String, Integer> counts) {
        synchronized (requestCounts) {
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                Integer total = requestCounts.get(entry.getKey());
                requestCounts.put(entry.getKey(), (total != null ? total : 0) + entry.getValue());
            }
        }
        return !counts.isEmpty();
    }

    public void saveRequestCounts() {
        JSONObject json = new JSONObject();
        try {
            synchronized (requestCounts) {
                for (Map.Entry<String, Integer> entry : requestCounts.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        prefs.edit().putString(KEY_REQUEST_COUNTS, json.toString()).apply();
    }

    // MARK: serving config

    public ServingConfig getServingConfig() {
        return servingConfig;
    }

    public boolean isAdServingConfigDue() {
        return loader.isServingStale(System.currentTimeMillis(), servingConfig, false);
    }

    public boolean applyAdServingConfig(JSONObject json) {
        ServingConfig config = ServingConfig.fromJson(json);
        if (!store.saveContent(".serving_cfg", json.toString())) {
            return false;
        }
        servingConfig = config;
        consentManager.loadConfig(config);
        consentManager.refreshConsent();
        dispatch(EventType.DATA_SERVING_CFG_CHANGED);
        return true;
    }

    public boolean isScreenTrackingEnabled() {
        return servingConfig != null && servingConfig.isScreenTrackingEnabled();
    }

    public int getScreenScanDepth() {
        return servingConfig != null ? servingConfig.getScreenScanDepth() : 1;
    }

    public double getSmoothingFactor() {
        return servingConfig != null ? servingConfig.toJson().optDouble("smoothing_factor", 2) : 2;
    }

    // MARK: geo info

    public String getGeoUrl() {
        return AppConfig.geoInfoUrl;
    }

    public boolean isGeoInfoDue() {
        return geoDirty || loader.isGeoInfoStale(System.currentTimeMillis(), servingConfig, false, false, null);
    }

    public boolean applyGeoInfo(JSONObject json) {
        GeoInfo geo = GeoInfo.fromJson(json);
        if (geo == null || !store.saveContent(".geographic_info", json.toString())) {
            return false;
        }
        geoInfo = geo;
        geoDirty = false;
        consentManager.setAdConfig(geo);
        consentManager.applyIds();
        dispatch(EventType.DATA_GEO_CHANGED);
        return true;
    }

    /**
     * Without a geo service the geo tags are the given ones.
     */
    public void setGeoInfo(List<String> tags) {
        geoTags = tags;
    }

    public void setGeoDirty(boolean dirty) {
        geoDirty = dirty;
    }

    // MARK: placement hierarchy

    public GroupConfig getGroupConfig() {
        return groupConfig;
    }

    public AdGroup getPlacement(String placementId) {
        return groupConfig != null && placementId != null ? groupConfig.getGroupByPlacement(placementId) : null;
    }

    public AdGroup getAdGroup(String groupName) {
        return groupConfig != null ? groupConfig.getGroupByName(groupName) : null;
    }

    public String getPlacementUrl() {
        JSONObject hierarchy = servingConfig != null ? servingConfig.getPageHitConfig() : null;
        return hierarchy != null ? hierarchy.optString("url", null) : null;
    }

    public boolean isPlacementDue() {
        return (placementDirty && getPlacementUrl() != null) || loader.isPageHitBelowLimit(servingConfig, groupConfig, false);
    }

    public boolean applyPlacementHierarchy(JSONObject json) {
        GroupConfig config = GroupConfig.fromJson(json);
        if (config == null || !store.saveContent(".ph_cfg", json.toString())) {
            return false;
        }
        groupConfig = config;
        placementDirty = false;
        dispatch(EventType.DATA_PH_CFG_CHANGED);
        return true;
    }

    public void setPlacementDirty(boolean dirty) {
        placementDirty = dirty;
    }

    // MARK: ad source

    public boolean isForceReload() {
        return adSourceDirty;
    }

    public void setAdSourceDirty(boolean dirty) {
        adSourceDirty = dirty;
    }

    /**
     * Hot patches come only with an ad source update, which AdRepository runs itself; none waits
     * here.
     */
    public boolean hasPendingHotpatch() {
        return false;
    }

    // MARK: skin assets

    /**
     * True when no assets are configured or the configured version is the one unpacked.
     */
    public boolean isAssetsCurrent() {
        if (servingConfig == null || servingConfig.getVersion() == 0 || servingConfig.getAssetUrl() == null) {
            return true;
        }
        return !assetsDirty && getCachedVersion() == servingConfig.getVersion();
    }

    public long getCachedVersion() {
        return getLong(KEY_ASSETS_VERSION);
    }

    public void resetCachedVersion() {
        putLong(KEY_ASSETS_VERSION, 0);
        assetsDirty = false;
    }

    public void setAssetsDirty(boolean dirty) {
        assetsDirty = dirty;
    }

    // MARK: tag setting and audience tags

    public boolean isTagSettingDue() {
        return loader.isTagSettingBelowLimit(servingConfig, tagSetting, false, geoInfo != null);
    }

    public boolean applyTagSetting(JSONObject json) {
        TagSetting setting = TagSetting.fromJson(json);
        if (setting == null || !store.saveContent(".tag_setting", json.toString())) {
            return false;
        }
        tagSetting = setting;
        dispatch(EventType.DATA_TAG_SETTING_CHANGED);
        return true;
    }

    public boolean isAudienceTagDue() {
        return loader.isAudienceTagStale(System.currentTimeMillis(), servingConfig, false, false, geoInfo != null);
    }

    /**
     * The tags are stored as FileCache lists, joined with "#!#%".
     */
    public boolean saveAudienceTags(List<String> tags) {
        StringBuilder content = new StringBuilder();
        for (String tag : tags) {
            content.append(content.length() > 0 ? "#!#%" : "").append(tag);
        }
        if (!store.saveContent(".audience_user_tags", content.toString())) {
            return false;
        }
        dispatch(EventType.DATA_AUDIENCE_TARGETING_CHANGED);
        return true;
    }

    public List<String> getAudienceTargeting() {
        return audienceTargeting;
    }

    public void setAudienceTargeting(List<String> tags) {
        audienceTargeting = tags != null ? new ArrayList<String>(tags) : null;
        dispatch(EventType.DATA_AUDIENCE_TARGETING_CHANGED);
    }

    /**
     * The tags ads are matched against: the app's audience targeting, the user tags fetched for
     * this device (with consent only) and the geo tags.
     */
    public List<String> getActiveTags() {
        List<String> tags = new ArrayList<String>();
        if (audienceTargeting != null) {
            tags.addAll(audienceTargeting);
        }
        for (String tag : consentManager.getAudienceTags(store, false)) {
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }
        List<String> geo = geoInfo != null ? geoInfo.getTags() : geoTags;
        for (String tag : geo) {
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }
        return tags;
    }

    // MARK: OM script

    public boolean applyOmScript(String script) {
        if (!store.saveContent(".om_script", script)) {
            return false;
        }
        putLong(KEY_OM_TIMESTAMP, servingConfig != null ? servingConfig.getOmTimestamp() : 0);
        return true;
    }

    public long getLastOmTimestamp() {
        return getLong(KEY_OM_TIMESTAMP);
    }

    // MARK: ad list state

    public boolean hasAdList() {
        return adListReady;
    }

    /**
     * The state of loading ads, as the loading screen polls it: NONE, GETTING_ADLIST,
     * COMPLETE_ADLIST, NETWORK_ERROR or ERROR.
     */
    public String getConnectionType() {
        return connectionType;
    }

    /**
     * Marks every config for a fresh download and starts a background fetch; a run in progress
     * is followed by another.
     */
    public void reloadConfig() {
        placementDirty = true;
        adSourceDirty = true;
        assetsDirty = true;
        refreshRequested = true;
        connectionType = "GETTING_ADLIST";
        dispatch(EventType.TASK_BACKGROUND_FETCH);
    }

    /**
     * True once after reloadConfig, so the update that is running is followed by a forced one.
     */
    public boolean needsRefresh() {
        boolean refresh = refreshRequested;
        refreshRequested = false;
        return refresh;
    }

    @Override
    public List<EventType> getEventTypes() {
        return Arrays.asList(subscribedEvents);
    }

    @Override
    public void onEvent(Bundle bundle) {
        try {
            EventType type = EventType.values()[bundle.getInt("type")];
            switch (type) {
                case SDK_INIT:
                case ALLOW_TO_USE_IDFA:
                    consentManager.requestIdfa(handler, new AdvertisingIdHelper(), eventBus);
                    break;
                case SESSION_START:
                    consentManager.refreshConsent();
                    if (!adListReady) {
                        connectionType = "GETTING_ADLIST";
                    }
                    break;
                case DATA_ADLIST_CHANGED:
                    adListReady = true;
                    connectionType = "COMPLETE_ADLIST";
                    break;
                case CONFIG_UPDATE_FINISH:
                    if ("GETTING_ADLIST".equals(connectionType)) {
                        if (adListReady) {
                            connectionType = "COMPLETE_ADLIST";
                        } else {
                            connectionType = NetworkType.isConnected(NetworkType.getNetworkType(context)) ? "ERROR" : "NETWORK_ERROR";
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void dispatch(EventType type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type.ordinal());
        eventBus.dispatchEvent(bundle);
    }
}
