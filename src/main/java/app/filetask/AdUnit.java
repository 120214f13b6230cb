package app.filetask;

import com.elderix.sdk.model.AdUnit.EventRule;
import com.elderix.sdk.model.AdUnit.ImpressionSetting;
import com.elderix.sdk.model.AdUnit.TagGroup;
import com.elderix.sdk.model.AdUnit.TagInfo;

import com.elderix.sdk.model.asset.Asset.AssetType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * An ad network unit from the ad source config ("UPDATE_AD_UNIT"): which provider script serves
 * it, for which placement groups, with what weight, and its request and fill counters. The
 * repository asks a unit's provider for ads when a group has no ready profile.
 */
public class AdUnit implements Cloneable {
    private int unitId;
    private int providerId;
    private String[] placementGroups = new String[0];
    private double weight;
    private String type;
    private String pkey;
    private JSONObject props = new JSONObject();
    private long wakeUpTime;
    private boolean hasVideo = true;
    private boolean dynamicPrice;
    private int requestCount;
    private int responseCount;
    private long guardTime;
    private double globalFillRate = 1.0d;
    private TagGroup audienceTargeting;
    private int layer = 2;
    private ImpressionSetting impressionSetting;
    private long lastRequestTime;
    private EventRule eventRule;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getId() {
        return unitId;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String[] getPlacementGroups() {
        return placementGroups;
    }

    public void setPlacementGroups(String[] placementGroups) {
        this.placementGroups = placementGroups;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPkey() {
        return pkey;
    }

    public void setPkey(String pkey) {
        this.pkey = pkey;
    }

    public JSONObject getProps() {
        return props;
    }

    public void setProps(JSONObject props) {
        this.props = props;
    }

    /**
     * Until this time (ms) the provider asked the unit to sleep; 0 means awake.
     */
    public long getWakeUpTime() {
        return wakeUpTime;
    }

    public void setWakeUpTime(long wakeUpTime) {
        this.wakeUpTime = wakeUpTime;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean isDynamicPrice() {
        return dynamicPrice;
    }

    public void setDynamicPrice(boolean dynamicPrice) {
        this.dynamicPrice = dynamicPrice;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    public long getGuardTime() {
        return guardTime;
    }

    public void setGuardTime(long guardTime) {
        this.guardTime = guardTime;
    }

    public double getGlobalFillRate() {
        return globalFillRate;
    }

    public void setGlobalFillRate(double globalFillRate) {
        this.globalFillRate = globalFillRate;
    }

    /**
     * The labels whose frequency caps hold this unit back; null for none.
     */
    public EventRule getEventRule() {
        return eventRule;
    }

    public void setEventRule(EventRule eventRule) {
        this.eventRule = eventRule;
    }

    /**
     * What the unit's ads may download: video when the unit has video, images always.
     */
    public List<AssetType> getAssetTypes() {
        List<AssetType> types = new ArrayList<AssetType>();
        types.add(AssetType.IMAGE);
        if (hasVideo) {
            types.add(AssetType.VIDEO);
        }
        return types;
    }

    public TagGroup getAudienceTargeting() {
        return audienceTargeting;
    }

    public void setAudienceTargeting(TagGroup audienceTargeting) {
        this.audienceTargeting = audienceTargeting;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public ImpressionSetting getImpressionSetting() {
        return impressionSetting;
    }

    public void setImpressionSetting(ImpressionSetting impressionSetting) {
        this.impressionSetting = impressionSetting;
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    /**
     * The "rating" the unit's props give, 0 without one.
     */
    public float getRating() {
        return (float) props.optDouble("rating", 0);
    }

    /**
     * The daily impression limit, -1 for none.
     */
    public int getLimit() {
        return impressionSetting != null ? impressionSetting.getDailyLimit() : -1;
    }

    /**
     * The plain "tags" of the unit's props, or null.
     */
    public TagInfo getTagInfo() {
        return TagInfo.parse(props.optJSONArray("tags"));
    }
}
