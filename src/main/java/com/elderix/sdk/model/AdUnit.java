package com.elderix.sdk.model;

import android.content.Context;

import com.elderix.sdk.event.EventType;
import com.elderix.sdk.model.actions.Action;
import com.elderix.sdk.model.actions.ActionMap;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetMap;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.RemoteFileAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.format.DisplayMode;
import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.model.setting.SettingKey;
import com.elderix.sdk.model.setting.SettingMap;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.MediaFiles;

import app.filetask.AdCacheDatabase;
import app.filetask.BaseCustomEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad (a campaign's creative) as an ad list or a network script delivers it: its assets,
 * format, actions, delivery and frequency rules, plus the serving state the repository keeps for
 * it (status, impressions, owner, custom event). The JSON it is built from is kept, so a serve can
 * take a deep copy through getJson.
 */
public class AdUnit {

    public enum AdStatus {
        NEED_CREATIVE,
        READY,
        MARK_DELETED
    }

    private JSONObject json = null;
    private int adId = -1;
    private int campaignId = -1;
    private int creativeId = -1;
    private int unitId = -1;
    private int providerId = -1;
    private String key = null;
    private String name = null;
    private int version = 0;
    private String lockKey = null;
    private String customEventKey = null;
    private boolean keepCustomEvent = false;
    private CreativeFormat format = CreativeFormat.UNKNOWN;
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private PricingModel pricingModel = null;
    private AssetMap assets = null;
    private SettingMap settings = null;
    private ActionMap actions = null;
    private JSONObject trackingInfo = null;
    private JSONObject meta = null;
    private JSONObject viewability = null;
    private JSONObject omSettings = null;
    private String[] placementGroups = new String[0];
    private int weight = 1;
    private int layer = 2;
    private float rating = 0;
    private int impressionLimit = -1;
    private int customLimit = -1;
    private boolean persistent = true;
    private boolean repeatable = false;
    private boolean skippable = false;
    private boolean cloneable = true;
    private boolean reusable = true;
    private long startTime = 0;
    private long endTime = Long.MAX_VALUE;
    private long timestamp = 0;
    private TagGroup tagGroup = null;
    private TagInfo tagInfo = null;
    private DeliverySetting deliverySetting = null;
    private EventRule eventRule = new EventRule();
    private FrequencyRules frequencyRules = new FrequencyRules();

    // Serving state, not part of the JSON.
    private AdStatus status = AdStatus.NEED_CREATIVE;
    private int dbId = -1;
    private int rank = 0;
    private String adListRef = null;
    private int impressions = 0;
    private int initialImpressions = 0;
    private int clicks = 0;
    private int remainingImpressions = -1;
    private long lastImpressionTime = 0;
    private long lastServeTime = 0;
    private long createTime = 0;
    private long duration = 0;
    private boolean available = true;
    private GroupLock owner = null;
    private BaseCustomEvent customEvent = null;
    private JSONObject extras = null;
    private Object serveContext = null;

    /**
     * Returns null when the JSON lacks "campaign_id" or "format", or fails to parse.
     */
    public static AdUnit fromJson(JSONObject o) {
        try {
            AdUnit unit = new AdUnit();
            unit.json = o;
            unit.campaignId = o.getInt("campaign_id");
            unit.adId = o.optInt("ad_id", -1);
            unit.creativeId = o.optInt("creative_id", -1);
            unit.unitId = o.optInt("unit_id", -1);
            unit.providerId = o.optInt("provider_id", -1);
            unit.name = o.optString("name", "");
            unit.version = o.optInt("version", 0);
            unit.key = o.optString("key", unit.providerId + "_" + unit.campaignId + "_" + unit.adId);
            unit.lockKey = o.optString("lock_key", null);
            unit.customEventKey = o.optString("custom_event", null);
            unit.keepCustomEvent = o.optBoolean("keep_custom_event", false);
            unit.format = CreativeFormat.parse(o.getString("format"));
            unit.displayMode = DisplayMode.valueOf(o.optString("display_mode", "DEFAULT").toUpperCase(Locale.ROOT));
            if (o.has("pricing_model")) {
                unit.pricingModel = PricingModel.valueOf(o.getString("pricing_model").toUpperCase(Locale.ROOT));
            }
            int assetOwner = unit.adId != -1 ? unit.adId : unit.campaignId;
            unit.assets = o.has("assets") ? AssetMap.fromJson(assetOwner, o.getJSONObject("assets")) : new AssetMap();
            unit.settings = o.has("effect_setting") ? SettingMap.fromJson(o.getJSONObject("effect_setting")) : new SettingMap();
            unit.actions = ActionMap.fromJson(o.optJSONObject("actions") != null ? o.getJSONObject("actions") : new JSONObject());
            unit.trackingInfo = o.optJSONObject("tracking_info");
            unit.meta = o.optJSONObject("meta");
            unit.viewability = o.optJSONObject("viewability");
            unit.omSettings = o.optJSONObject("om_setting");
            JSONArray groups = o.optJSONArray("placement_groups");
            if (groups != null) {
                unit.placementGroups = new String[groups.length()];
                for (int i = 0; i < groups.length(); i++) {
                    unit.placementGroups[i] = groups.getString(i);
                }
            }
            unit.weight = o.optInt("weight", 1);
            unit.layer = o.optInt("layer", 2);
            unit.rating = (float) o.optDouble("rating", 0);
            unit.impressionLimit = o.optInt("impression_limit", -1);
            unit.remainingImpressions = unit.impressionLimit;
            unit.customLimit = o.optInt("custom_limit", -1);
            unit.persistent = o.optBoolean("persistent", true);
            unit.repeatable = o.optBoolean("repeatable", false);
            unit.skippable = o.optBoolean("skippable", false);
            unit.cloneable = o.optBoolean("cloneable", true);
            unit.reusable = o.optBoolean("reusable", true);
            unit.startTime = o.optLong("start_time", 0);
            unit.endTime = o.optLong("end_time", Long.MAX_VALUE);
            unit.timestamp = o.optLong("timestamp", 0);
            unit.tagGroup = TagGroup.parse(o.optJSONObject("audience_targeting"));
            unit.tagInfo = TagInfo.parse(o.optJSONArray("tags"));
            unit.deliverySetting = DeliverySetting.parse(o.optJSONObject("delivery_setting"));
            unit.eventRule = EventRule.parse(o.optJSONObject("event_rule"));
            unit.frequencyRules = FrequencyRules.parse(o.optJSONObject("frequency_caps"));
            return unit;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * An ad needs an asset map and a format this SDK knows.
     */
    public boolean isValid() {
        return this.assets != null && this.format != CreativeFormat.UNKNOWN && this.actions != null;
    }

    public JSONObject getJson() {
        return json;
    }

    public int getAdId() {
        return adId;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public int getCreativeId() {
        return creativeId;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getProviderId() {
        return providerId;
    }

    /**
     * Identifies the ad in the repository and its status row: "key" from the JSON, or
     * "<provider>_<campaign>_<ad>".
     */
    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getLockKey() {
        return lockKey;
    }

    public String getCustomEventKey() {
        return customEventKey;
    }

    public boolean keepsCustomEvent() {
        return keepCustomEvent;
    }

    public CreativeFormat getFormat() {
        return format;
    }

    public DisplayMode getCreativeType() {
        return displayMode;
    }

    public PricingModel getPricingModel() {
        return pricingModel;
    }

    public AssetMap getAssets() {
        return assets;
    }

    public boolean hasAsset(AssetSlot slot) {
        return assets != null && assets.hasSlot(slot);
    }

    public Asset getAsset(AssetSlot slot) {
        return assets != null ? assets.getAsset(slot) : null;
    }

    public void setAsset(AssetSlot slot, Asset asset) {
        assets.addAsset(slot.toString(), asset);
    }

    public boolean hasProperty(SettingKey key) {
        return settings != null && settings.hasSetting(key);
    }

    public double getProperty(SettingKey key) {
        return settings != null ? settings.getDouble(key) : 0;
    }

    public SettingMap getSettings() {
        return settings;
    }

    public ActionMap getActions() {
        return actions;
    }

    /**
     * The action of the target for the event, or of "*" when the target has none.
     */
    public Action getAction(String target, EventType type) {
        if (actions == null) {
            return null;
        }
        Action action = target != null ? actions.getAction(target, type) : null;
        return action != null ? action : actions.getAction("*", type);
    }

    public JSONObject getTrackingInfo() {
        return trackingInfo;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public JSONObject getViewabilityConfig() {
        return viewability;
    }

    public JSONObject getOmSettings() {
        return omSettings;
    }

    public String[] getPlacementGroups() {
        return placementGroups;
    }

    public int getWeight() {
        return weight;
    }

    public int getLayer() {
        return layer;
    }

    public float getRating() {
        return rating;
    }

    public int getId() {
        return adId != -1 ? adId : campaignId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getImpressionLimit() {
        return impressionLimit;
    }

    public int getCustomLimit() {
        return customLimit;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    /**
     * Whether the ad's action for the event may be tracked again after its first time.
     */
    public boolean isRepeatable(EventType type) {
        Action action = getAction("*", type);
        return action != null && action.isRepeatable();
    }

    public boolean isSkippable() {
        return skippable;
    }

    public boolean isVpaid() {
        return CreativeFormat.isVpaid(format) || hasAsset(AssetSlot.VPAID);
    }

    public boolean isCloneable() {
        return cloneable && json != null;
    }

    public boolean isReusable() {
        return reusable;
    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The types of the ad's assets.
     */
    public List<Asset.AssetType> getAssetTypes() {
        List<Asset.AssetType> types = new ArrayList<Asset.AssetType>();
        if (assets != null) {
            for (Asset asset : assets.values()) {
                if (!types.contains(asset.getType())) {
                    types.add(asset.getType());
                }
            }
        }
        return types;
    }

    /**
     * Past its end time, or out of impressions.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > endTime || remainingImpressions == 0;
    }

    /**
     * Its profile was fetched and stands (READY or NEED_CREATIVE, not MARK_DELETED); whether its
     * files are in place is the status READY.
     */
    public boolean isFetched() {
        return status != AdStatus.MARK_DELETED;
    }

    /**
     * Loaded into the repository and still usable: neither deleted nor marked unavailable.
     */
    public boolean isLoaded() {
        return available && status != AdStatus.MARK_DELETED;
    }

    public TagGroup getTagGroup() {
        return tagGroup;
    }

    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public DeliverySetting getDeliverySetting() {
        return deliverySetting;
    }

    public EventRule getEventRule() {
        return eventRule;
    }

    public FrequencyRules getFrequencyRules() {
        return frequencyRules;
    }

    public AdStatus getStatus() {
        return status;
    }

    public void setStatus(AdStatus status) {
        this.status = status;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAdListRef() {
        return adListRef;
    }

    public void setAdListRef(String adListRef) {
        this.adListRef = adListRef;
    }

    public int getImpressions() {
        return impressions;
    }

    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    public void setInitialImpressions(int initialImpressions) {
        this.initialImpressions = initialImpressions;
    }

    /**
     * Impressions since the ad was loaded in this process.
     */
    public int getPacingCount() {
        return impressions - initialImpressions;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public int getRemainingImpressions() {
        return remainingImpressions;
    }

    public void setRemainingImpressions(int remainingImpressions) {
        this.remainingImpressions = remainingImpressions;
    }

    public long getLastShownTime() {
        return lastImpressionTime;
    }

    public void setLastImpressionTime(long lastImpressionTime) {
        this.lastImpressionTime = lastImpressionTime;
    }

    public void setLastServeTime(long lastServeTime) {
        this.lastServeTime = lastServeTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public GroupLock getOwner() {
        return owner;
    }

    public void setOwner(GroupLock owner) {
        this.owner = owner;
    }

    public BaseCustomEvent getCustomEvent() {
        return customEvent;
    }

    public void setCustomEvent(BaseCustomEvent customEvent) {
        this.customEvent = customEvent;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public Object getServeContext() {
        return serveContext;
    }

    public void setServeContext(Object serveContext) {
        this.serveContext = serveContext;
    }

    /**
     * Bytes of this ad's downloadable files, as the ad declares them.
     */
    public long getSize() {
        long total = 0;
        if (assets != null) {
            for (Asset asset : assets.values()) {
                if (asset instanceof RemoteFileAsset) {
                    total += ((RemoteFileAsset) asset).getSize();
                } else if (asset instanceof VideoAsset) {
                    total += ((VideoAsset) asset).getSize();
                }
            }
        }
        return total;
    }

    /**
     * Bytes of this ad's files on disk.
     */
    public long getTotalFileSize(Context context) {
        long total = 0;
        if (assets != null) {
            for (Asset asset : assets.values()) {
                total += MediaFiles.getFileSize(context, asset);
            }
        }
        return total;
    }

    /**
     * Audience targeting: the ad matches a request whose tags include every tag of any one group.
     * JSON: {"tags": [["sports", "male"], ["news"]]}.
     */
    public static class TagGroup {
        private Tag[] tags = new Tag[0];

        public static class Tag extends ArrayList<String> {
        }

        public static TagGroup parse(JSONObject o) {
            TagGroup group = new TagGroup();
            JSONArray groups = o != null ? o.optJSONArray("tags") : null;
            if (groups != null) {
                List<Tag> list = new ArrayList<Tag>();
                for (int i = 0; i < groups.length(); i++) {
                    JSONArray names = groups.optJSONArray(i);
                    if (names != null) {
                        Tag tag = new Tag();
                        for (int j = 0; j < names.length(); j++) {
                            tag.add(names.optString(j));
                        }
                        list.add(tag);
                    }
                }
                group.tags = list.toArray(new Tag[0]);
            }
            return group;
        }

        public Tag[] getTags() {
            return tags;
        }
    }

    /**
     * The plain tags of an ad, for matching against request tags.
     */
    public static class TagInfo {
        private final Set<String> tags = new HashSet<String>();

        public static TagInfo parse(JSONArray array) {
            if (array == null) {
                return null;
            }
            TagInfo info = new TagInfo();
            for (int i = 0; i < array.length(); i++) {
                info.tags.add(array.optString(i));
            }
            return info;
        }

        public Set<String> getTags() {
            return tags;
        }
    }

    /**
     * Where and when an ad may be delivered: included or excluded values (placements, user
     * groups), a start and end time, an expiry, and a weekly schedule of allowed hours, read in
     * local time or in UTC shifted by an offset in hours.
     * JSON: {"include": [1, 2], "exclude": [3], "start_time": ms, "end_time": ms,
     * "expiry_time": ms, "local_time": true, "time_offset": 8, "schedule": [[hours of Sunday],
     * [hours of Monday], ...]}.
     */
    public static class DeliverySetting {
        private Set<Integer> includes = null;
        private Set<Integer> excludes = null;
        private long startTime = 0;
        private long endTime = Long.MAX_VALUE;
        private long expiryTime = -1;
        private boolean localTime = true;
        private float timeOffset = 0;
        private List<Set<Integer>> schedule = null;

        public static DeliverySetting parse(JSONObject o) {
            if (o == null) {
                return null;
            }
            DeliverySetting ds = new DeliverySetting();
            ds.includes = toSet(o.optJSONArray("include"));
            ds.excludes = toSet(o.optJSONArray("exclude"));
            ds.startTime = o.optLong("start_time", 0);
            ds.endTime = o.optLong("end_time", Long.MAX_VALUE);
            ds.expiryTime = o.optLong("expiry_time", -1);
            ds.localTime = o.optBoolean("local_time", true);
            ds.timeOffset = (float) o.optDouble("time_offset", 0);
            JSONArray days = o.optJSONArray("schedule");
            if (days != null) {
                ds.schedule = new ArrayList<Set<Integer>>();
                for (int i = 0; i < days.length(); i++) {
                    Set<Integer> hours = toSet(days.optJSONArray(i));
                    ds.schedule.add(hours != null ? hours : new HashSet<Integer>());
                }
            }
            return ds;
        }

        private static Set<Integer> toSet(JSONArray array) {
            if (array == null) {
                return null;
            }
            Set<Integer> set = new HashSet<Integer>();
            for (int i = 0; i < array.length(); i++) {
                set.add(array.optInt(i));
            }
            return set;
        }

        public Set<Integer> getIncludes() {
            return includes;
        }

        public Set<Integer> getExcludes() {
            return excludes;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getExpiryTime() {
            return expiryTime;
        }

        public boolean isLocalTime() {
            return localTime;
        }

        public float getTimeOffset() {
            return timeOffset;
        }

        /**
         * Without a schedule every hour is allowed. Weekdays count from Sunday as 0; 7 is Sunday
         * again.
         */
        public boolean isInSchedule(int weekday, int hour) {
            if (schedule == null || schedule.isEmpty()) {
                return true;
            }
            Set<Integer> hours = schedule.get((weekday % 7) % schedule.size());
            return hours.contains(hour);
        }
    }

    /**
     * Frequency labels of an ad and its pacing: the ad is skipped once any label has reached its
     * cap, or while its shows run below the pacing rate.
     * JSON: {"labels": ["brand_x"], "pacing_rate": 0.5}.
     */
    public static class EventRule {
        private List<String> eventTypes = new ArrayList<String>();
        private double pacingRate = 0;

        public static EventRule parse(JSONObject o) {
            EventRule rule = new EventRule();
            if (o != null) {
                JSONArray labels = o.optJSONArray("labels");
                if (labels != null) {
                    for (int i = 0; i < labels.length(); i++) {
                        rule.eventTypes.add(labels.optString(i));
                    }
                }
                rule.pacingRate = o.optDouble("pacing_rate", 0);
            }
            return rule;
        }

        public List<String> getEventTypes() {
            return eventTypes;
        }

        public double getPacingRate() {
            return pacingRate;
        }
    }

    /**
     * Frequency caps per label: impressions allowed within a sliding window in seconds.
     * JSON: {"brand_x": [{"window": 86400, "cap": 3}]}.
     */
    public static class FrequencyRules {
        private final HashMap<String, List<AdCacheDatabase.LabelFreqCap>> rules = new HashMap<String, List<AdCacheDatabase.LabelFreqCap>>();

        public static FrequencyRules parse(JSONObject o) {
            FrequencyRules rules = new FrequencyRules();
            if (o != null) {
                Iterator<String> labels = o.keys();
                while (labels.hasNext()) {
                    String label = labels.next();
                    JSONArray caps = o.optJSONArray(label);
                    List<AdCacheDatabase.LabelFreqCap> list = new LinkedList<AdCacheDatabase.LabelFreqCap>();
                    for (int i = 0; caps != null && i < caps.length(); i++) {
                        JSONObject cap = caps.optJSONObject(i);
                        if (cap != null) {
                            AdCacheDatabase.LabelFreqCap entry = new AdCacheDatabase.LabelFreqCap();
                            entry.labelName = label;
                            entry.slidingWindow = cap.optInt("window");
                            entry.freqCap = cap.optInt("cap");
                            list.add(entry);
                        }
                    }
                    rules.rules.put(label, list);
                }
            }
            return rules;
        }

        public Set<String> getKeys() {
            return rules.keySet();
        }

        public List<AdCacheDatabase.LabelFreqCap> getRule(String label) {
            return rules.get(label);
        }
    }

    /**
     * How a network unit counts impressions against its daily limit.
     * JSON: {"daily_limit": 10}.
     */
    public static class ImpressionSetting {
        private int dailyLimit = -1;

        public static ImpressionSetting parse(JSONObject o) {
            ImpressionSetting setting = new ImpressionSetting();
            if (o != null) {
                setting.dailyLimit = o.optInt("daily_limit", -1);
            }
            return setting;
        }

        public int getDailyLimit() {
            return dailyLimit;
        }
    }
}
