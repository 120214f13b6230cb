package app.filetask;

import android.content.Context;

import com.elderix.sdk.action.MacroMap;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.model.CacheEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * What the SDK's handlers, reporters and download pieces read from the running SDK: its context,
 * configs, clocks, device and consent values, and shared work objects. EventScheduler provides it.
 */
public interface DataSource {
    Context getContext();

    ServingConfig getServingConfig();

    /** Wall-clock time of the SDK's clock. */
    long getCurrentTime();

    /** Elapsed time since boot, the base of request deadlines. */
    long getElapsedTime();

    /** The latest deadline of the requests waiting in a group, 0 when none wait. */
    long getLockExpiry(String groupName);

    String getSessionId();

    int getNetworkType();

    int getFetchState();

    String getDeviceId();

    String getCrystalId();

    int getGeoId();

    String getAppVersion();

    int getSdkVersion();

    String getUserGroup();

    List<String> getAudienceTags();

    String getDeviceInfo();

    String getAdvertisingId();

    boolean isNoRetargeting();

    boolean isTestMode();

    /**
     * Prefetch selection settings, from the serving config's "selection" object.
     * The placement groups predictive prefetch looks at ("predictive_groups").
     */
    HashSet<String> getPredictiveGroups();

    /** Fetch only the first ad of the list, with no checks ("first_profile_only"). */
    boolean isFirstProfileOnly();

    /** 1 filters ads by the asset types allowed on the network ("filter_mode"). */
    int getFilterMode();

    /** The placement ads must be delivered to (a delivery-rule value). */
    int getDeliveryRules();

    /** The network type the asset filter works for. */
    int getFilterContext();

    /** Ms after which another group's claim on an ad lapses ("owner_check_time"). */
    long getOwnerCheckTime();

    /** Ads of the group already fetched ahead of requests. */
    int getStaticFetchLimit(String groupName);

    /** Ads of the group fetched for requests. */
    int getDynamicFetchLimit(String groupName);

    /** The smoothing of network fill rates ("fill_rate_smoothing"). */
    double getFillRateOption();

    /** Network units under this fill rate are not asked ("min_fill_rate"). */
    double getMinFillRate();

    /** The placement predictive requests are made for. */
    String getDefaultPlacement();

    /** True when fetching need not wait for the network or a running fetch (test mode). */
    boolean isConstraintFree();

    /**
     * True while the SDK is switched off (by the serving config or the app).
     */
    boolean isDisabled();

    JSONObject getTestInfo();

    boolean isGdprEnabled();

    String getConsentString();

    String getPurposeIds();

    /** HTTP headers sent with every SDK request. */
    Map<String, String> getHeaders();

    int getReportMode();

    boolean isAssetReady();

    AdGroup getPlacementGroup(String placementOrGroup);

    ArrayList<CacheEntry> getPlacementGroups();

    MacroMap getMacroMap();

    ExecutorService getExecutor();

    Object getLock();

    ConcurrentHashMap<String, Boolean> getTrackingMap();
}
