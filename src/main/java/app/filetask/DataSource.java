package app.filetask;

import android.content.Context;

import com.elderix.sdk.action.MacroMap;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.model.CacheEntry;

import java.util.ArrayList;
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
