/*
 * Takes SDK events from an EventDispatcher, reposts each one as a Message onto its own background
 * HandlerThread, and routes it by event-type ordinal to one of five message handlers that
 * initHandlers builds. An anonymous DataSource gives those handlers, the PrefetchManager and the
 * EventReporter one read view over the CacheStore, the AdRepository, the asset group map and this
 * scheduler's own state. Prefetch results come back through onCampaignReady, which reports each
 * campaign key once and re-dispatches it as an AD_FETCH event. The constructor must run first to
 * build the data source and handlers, and start() must run before onEvent, because the Handler is
 * only created there.
 */
package com.elderix.sdk.scheduler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import com.elderix.sdk.action.AdRepository;
import com.elderix.sdk.action.MacroMap;
import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.cache.ConfigUpdater;
import com.elderix.sdk.config.BuildConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.event.AdStatJson;
import com.elderix.sdk.event.EventKey;
import com.elderix.sdk.event.EventReporter;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.CacheEntry;
import com.elderix.sdk.util.AdStatusNotifier;
import com.elderix.sdk.util.EnvironmentInfo;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.Sequencer;
import com.elderix.sdk.util.StringUtils;

import app.filetask.AdEventDispatcher;
import app.filetask.GroupMapProvider;
import app.filetask.AssetQueue;
import app.filetask.DataMessageHandler;
import app.filetask.DataSource;
import app.filetask.HttpTaskRunner;
import app.filetask.MacroResolver;
import app.filetask.NetworkMessageHandler;
import app.filetask.PrefetchManager;
import app.filetask.ProfileListener;
import app.filetask.ResultListener;
import app.filetask.SdkMessageHandler;
import app.filetask.SessionMessageHandler;
import app.filetask.TrackingContext;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventScheduler implements
                         EventDispatcher.EventListener {
    /**
     * Event types this listener returns from getEventTypes; a type listed here but absent from the
     * handlers map is received and then dropped in the message loop.
     */
    private final EventDispatcher.EventType subscribedEvents[] = {
            EventDispatcher.EventType.SDK_INIT,
            EventDispatcher.EventType.SDK_FINI,
            EventDispatcher.EventType.SESSION_START,
            EventDispatcher.EventType.SESSION_END,
            EventDispatcher.EventType.DATA_ADLIST_CHANGED,
            EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED,
            EventDispatcher.EventType.DATA_PH_CFG_CHANGED,
            EventDispatcher.EventType.DATA_ASSET_READY,
            EventDispatcher.EventType.DATA_UNIT_RESOLVE_COMPLETE,
            EventDispatcher.EventType.ACTIVE_PLACEMENT,
            EventDispatcher.EventType.TASK_BACKGROUND_FETCH,
            EventDispatcher.EventType.TASK_ADPREVIEW,
            EventDispatcher.EventType.TASK_SNAPSHOT,
            EventDispatcher.EventType.TASK_DOWNLOAD_PREVIEW_OK,
            EventDispatcher.EventType.DOWNLOAD_STRATEGY_CHANGED,
            EventDispatcher.EventType.AD_EVENT,
            EventDispatcher.EventType.AD_REQUEST,
            EventDispatcher.EventType.AD_NETWORK_REQUEST,
            EventDispatcher.EventType.AD_FLYING_REQUEST,
            EventDispatcher.EventType.AD_REMOVE,
            EventDispatcher.EventType.APP_REQUEST,
            EventDispatcher.EventType.TRIGGER_EVENT,
            EventDispatcher.EventType.VIDEO_VIEW,
            EventDispatcher.EventType.AD_FETCH,
            EventDispatcher.EventType.NETWORK_CHANGED,
            EventDispatcher.EventType.DATA_AUDIENCE_TARGETING_CHANGED,
            EventDispatcher.EventType.LIMIT_AD_TRACKING_CHANGED,
            EventDispatcher.EventType.PRELOAD_PROCESS,
            EventDispatcher.EventType.SDK_SHUT_DOWN,
            EventDispatcher.EventType.SDK_DOWNLOAD_TRAFFIC,
            EventDispatcher.EventType.ACTIVITY_RESUME,
            EventDispatcher.EventType.ACTIVITY_PAUSE,
            EventDispatcher.EventType.SCREEN_ON,
            EventDispatcher.EventType.SCREEN_OFF,
            EventDispatcher.EventType.USER_PRESENT,
            EventDispatcher.EventType.AD_MODE_CHANGED,
            EventDispatcher.EventType.CONNECTIVITY_ACTION,
            EventDispatcher.EventType.SHARED_PREFERENCE_CHANGED,
            EventDispatcher.EventType.ALLOW_TO_USE_IDFA,
    };
    /**
     * The handlers and the DataSource read the collaborators below through the getters further
     * down, so they are set once in the constructor and not replaced.
     */
    private Context context = null;
    private EventDispatcher eventBus = null;

    private CacheStore settings = null;

    private AdRepository storage = null;

    private ConfigUpdater stateManager = null;

    private PrefetchManager taskQueue = null;
    private HttpTaskRunner downloader = null;
    private AssetQueue dataProvider = null;
    private EventReporter sessionManager = null;
    private DownloadStrategy listener = null;
    /**
     * Keyed by EventType ordinal, which matches Message.what set in onEvent; several keys share
     * one handler instance.
     */
    private SparseArray<EventCallback> handlers = null;
    private SessionMessageHandler sessionHandler = null;
    /**
     * Keys are campaign keys from AdUnit.getKey(). Presence alone suppresses a repeat report, and the
     * value is not read.
     */
    private Map<String, Boolean> pendingCampaigns = new HashMap<String, Boolean>();
    private ExecutorService executor = null;

    /**
     * Lazily filled by the DataSource's getDeviceInfo on first call and reused afterwards.
     */
    private String cachedDeviceInfo = null;

    /**
     * Set from outside through setActiveUnits; the DataSource returns it from both getNetworkType
     * and getFilterContext.
     */
    private int activeUnits = 0;

    /**
     * The value 2 is the only one isAvailable treats as available, so counting in incrementCounter
     * starts only after setState moves it elsewhere.
     */
    private int state = 2;

    /**
     * Weak references, so the scheduler does not keep a host object alive; getActivity and
     * getForeground return null once it is collected.
     */
    private WeakReference<Object> activityRef = null;
    private boolean finished = false;

    private WeakReference<Object> foregroundRef = null;
    /**
     * Per-name counts used by incrementCounter; guarded by the same monitor as sessionId.
     */
    private Map<String, Integer> counters = null;
    private String sessionId = null;

    private Handler handler = null;
    private HandlerThread handlerThread = null;

    private ProfileListener profileListener = null;

    private GroupMapProvider assetCache = null;
    private DataSource sdkProvider = null;
    private DataMessageHandler dataHandler = null;
    private SdkMessageHandler sdkHandler = null;

    /**
     * Locks on this, the same monitor as incrementCounter, so a clear cannot interleave with a
     * read-increment-put.
     */
    public void clearCounters() {
        synchronized (this) {
            counters.clear();
        }
    }

    public String getSessionId() {
        synchronized (this) {
            return sessionId;
        }
    }

    /**
     * Called once by the constructor, so getSessionId never returns null after construction.
     */
    public void refreshSessionId() {
        synchronized (this) {
            sessionId = StringUtils.randomId();
        }
    }

    private NetworkMessageHandler networkHandler = null;

    private AdEventDispatcher adHandler = null;

    /**
     * Passed to ProfileListener: PROFILE_READY from onCampaignReady with the ready unit,
     * NETWORK_CHANGE from notifyNetworkChanged with a null unit and tag.
     */
    public enum NotifyEvent {
        PROFILE_READY,
        NETWORK_CHANGE,
    }

    /**
     * Implemented by every handler put into the handlers map; handle runs on the scheduler thread.
     */
    public interface EventCallback {
        void handle(Message message);
    }

    public int getActiveUnits() {
        return activeUnits;
    }

    public CacheStore getSdkData() {
        return settings;
    }

    public DataSource getProvider() {
        return sdkProvider;
    }

    // routes each event type (by ordinal) to the handler that processes it
    private void initHandlers() {
        // Each handler receives sdkProvider, so createDataSource must already have run; the
        // constructor orders the two calls that way.
        sdkHandler = new SdkMessageHandler(this, settings, sdkProvider, executor);
        dataHandler = new DataMessageHandler(this, sdkProvider);
        sessionHandler = new SessionMessageHandler(this, sdkProvider, new Sequencer());
        adHandler = new AdEventDispatcher(this, settings, sdkProvider);
        networkHandler = new NetworkMessageHandler(this);

        handlers = new SparseArray<EventCallback>();

        handlers.put(EventDispatcher.EventType.SDK_INIT.ordinal(), sdkHandler);
        handlers.put(EventDispatcher.EventType.SDK_FINI.ordinal(), sdkHandler);
        handlers.put(EventDispatcher.EventType.TASK_ADPREVIEW.ordinal(), sdkHandler);
        handlers.put(EventDispatcher.EventType.TASK_SNAPSHOT.ordinal(), sdkHandler);
        handlers.put(EventDispatcher.EventType.TASK_DOWNLOAD_PREVIEW_OK.ordinal(), sdkHandler);
        handlers.put(EventDispatcher.EventType.SDK_SHUT_DOWN.ordinal(), sdkHandler);
        handlers.put(EventDispatcher.EventType.SDK_DOWNLOAD_TRAFFIC.ordinal(), sdkHandler);
        handlers.put(EventDispatcher.EventType.ALLOW_TO_USE_IDFA.ordinal(), sdkHandler);

        handlers.put(EventDispatcher.EventType.SESSION_START.ordinal(), sessionHandler);
        handlers.put(EventDispatcher.EventType.SESSION_END.ordinal(), sessionHandler);
        handlers.put(EventDispatcher.EventType.TASK_BACKGROUND_FETCH.ordinal(), sessionHandler);
        handlers.put(EventDispatcher.EventType.DATA_AUDIENCE_TARGETING_CHANGED.ordinal(), sessionHandler);
        handlers.put(EventDispatcher.EventType.PRELOAD_PROCESS.ordinal(), sessionHandler);
        handlers.put(EventDispatcher.EventType.ACTIVITY_RESUME.ordinal(), sessionHandler);
        handlers.put(EventDispatcher.EventType.ACTIVITY_PAUSE.ordinal(), sessionHandler);
        handlers.put(EventDispatcher.EventType.AD_MODE_CHANGED.ordinal(), sessionHandler);
        handlers.put(EventDispatcher.EventType.CONNECTIVITY_ACTION.ordinal(), sessionHandler);
        handlers.put(EventDispatcher.EventType.SHARED_PREFERENCE_CHANGED.ordinal(), sessionHandler);
        handlers.put(EventDispatcher.EventType.SCREEN_ON.ordinal(), sessionHandler);
        handlers.put(EventDispatcher.EventType.SCREEN_OFF.ordinal(), sessionHandler);
        handlers.put(EventDispatcher.EventType.USER_PRESENT.ordinal(), sessionHandler);

        handlers.put(EventDispatcher.EventType.DATA_ADLIST_CHANGED.ordinal(), dataHandler);
        handlers.put(EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED.ordinal(), dataHandler);
        handlers.put(EventDispatcher.EventType.DATA_PH_CFG_CHANGED.ordinal(), dataHandler);
        handlers.put(EventDispatcher.EventType.DATA_ASSET_READY.ordinal(), dataHandler);
        handlers.put(EventDispatcher.EventType.ACTIVE_PLACEMENT.ordinal(), dataHandler);
        handlers.put(EventDispatcher.EventType.DATA_UNIT_RESOLVE_COMPLETE.ordinal(), dataHandler);

        handlers.put(EventDispatcher.EventType.AD_EVENT.ordinal(), adHandler);
        handlers.put(EventDispatcher.EventType.AD_REQUEST.ordinal(), adHandler);
        handlers.put(EventDispatcher.EventType.AD_NETWORK_REQUEST.ordinal(), adHandler);
        handlers.put(EventDispatcher.EventType.AD_FLYING_REQUEST.ordinal(), adHandler);
        handlers.put(EventDispatcher.EventType.AD_REMOVE.ordinal(), adHandler);
        handlers.put(EventDispatcher.EventType.VIDEO_VIEW.ordinal(), adHandler);
        handlers.put(EventDispatcher.EventType.AD_FETCH.ordinal(), adHandler);
        handlers.put(EventDispatcher.EventType.APP_REQUEST.ordinal(), adHandler);
        handlers.put(EventDispatcher.EventType.TRIGGER_EVENT.ordinal(), adHandler);

        handlers.put(EventDispatcher.EventType.NETWORK_CHANGED.ordinal(), networkHandler);
        handlers.put(EventDispatcher.EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal(), networkHandler);
    }

    /**
     * Most methods read the fields of the enclosing scheduler when called, not when created, so
     * later changes to state, activeUnits or assetCache show up at once. Some methods check
     * settings for null and others do not.
     */
    private DataSource createDataSource() {
        return new DataSource() {

            @Override
            public boolean isDisabled() {
                return settings.isDisabled();
            }

            @Override
            public boolean isAssetReady() {
                return settings.isAssetsCurrent();
            }

            @Override
            public String getSessionId() {
                return EventScheduler.this.getSessionId();
            }

            // Any exception from the settings lookup is logged and turned into a null result, the
            // same as a missing settings object.
            @Override
            public Map<String, String> getHeaders() {
                try {
                    if (settings == null) {
                        return null;
                    } else {
                        return settings.getHeaders();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            public long getCurrentTime() {
                return settings.getClock().currentTime();
            }

            // Locks the group map itself while looking up the key, so the check and the read see
            // one state. Returns 0 when no asset cache is set or the key is absent; otherwise the
            // entry is cast to ExpiringItemList and its latest expiry is returned.
            @Override
            public long getLockExpiry(String campaignId) {
                if (assetCache != null) {
                    Map cacheIndex = assetCache.getGroupMap();
                    synchronized(cacheIndex) {
                        if (!cacheIndex.containsKey(campaignId)) {
                            return 0L;
                        }
                        return ((ExpiringItemList) cacheIndex.get(campaignId)).getLatestExpiry();
                    }
                }
                return 0L;
            }

            // Both this and getTrackingMap depend on adHandler, which exists only after
            // initHandlers has run in the constructor.
            @Override
            public Object getLock() {
                return adHandler.getLock();
            }

            @Override
            public ConcurrentHashMap<String, Boolean> getTrackingMap() {
                return adHandler.getFlags();
            }

            @Override
            public ServingConfig getServingConfig() {
                if (settings != null) {
                    return settings.getServingConfig();
                } else {
                    return null;
                }
            }

            // A placement with this id wins; only when there is none is the ad group with the same
            // id looked up, and null is returned if neither exists.
            @Override
            public AdGroup getPlacementGroup(String campaignId) {
                AdGroup group = settings.getPlacement(campaignId);
                return group != null ? group : settings.getAdGroup(campaignId);
            }

            @Override
            public String getAdvertisingId() {
                return settings.getConsentManager().getValue("IDFA");
            }

            @Override
            public String getDeviceId() {
                return settings.getDeviceId();
            }

            @Override
            public String getDeviceInfo() {
                if (cachedDeviceInfo == null) {
                    cachedDeviceInfo = EnvironmentInfo.getDeviceInfo(context);
                }
                return cachedDeviceInfo;
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public ArrayList<CacheEntry> getPlacementGroups() {
                return assetCache.getPendingGroups();
            }

            @Override
            public long getElapsedTime() {
                return SystemClock.elapsedRealtime();
            }

            @Override
            public List<String> getAudienceTags() {
                return settings.getActiveTags();
            }

            @Override
            public String getCrystalId() {
                return settings.getCrystalId();
            }

            @Override
            public int getGeoId() {
                return settings.getGeoId();
            }

            @Override
            public String getAppVersion() {
                return EnvironmentInfo.getAppVersion(context);
            }

            @Override
            public int getSdkVersion() {
                return BuildConfig.versionCode;
            }

            @Override
            public String getUserGroup() {
                return String.valueOf(settings.getUserGroup());
            }

            @Override
            public String getPurposeIds() {
                if (settings == null || settings.getServingConfig() == null) {
                    return null;
                }
                return settings.getServingConfig().getPurposeIds();
            }

            @Override
            public JSONObject getTestInfo() {
                if (settings != null) {
                    return settings.getTestInfo();
                }
                return null;
            }

            @Override
            public String getConsentString() {
                if (settings != null) {
                    return settings.getConsentManager().getValue("IABConsent_ConsentString");
                } else {
                    return null;
                }
            }

            // Unlike its neighbours, a missing settings object yields true here.
            @Override
            public boolean isGdprEnabled() {
                if (settings != null) {
                    return settings.getConsentManager().isGdprEnabled();
                }
                // When settings is missing, this defaults to true, while isTestMode() and
                // isNoRetargeting() default to false.
                return true;
            }

            @Override
            public boolean isTestMode() {
                if (settings != null) {
                    return settings.isTestMode();
                }
                return false;
            }

            // Returns the raw state value; 2 is the value isAvailable treats as available.
            @Override
            public int getFetchState() {
                return state;
            }

            // Returns the active-unit count set through setActiveUnits, not anything read from the
            // network.
            @Override
            public int getNetworkType() {
                return getActiveUnits();
            }

            @Override
            public ExecutorService getExecutor() {
                return executor;
            }

            // Falls back to 0 when no serving config is loaded, but calls settings without a null
            // check.
            @Override
            public int getReportMode() {
                return settings.getServingConfig() != null ? settings.getServingConfig().getReportMode() : 0;
            }

            @Override
            public boolean isNoRetargeting() {
                if (settings != null) {
                    return settings.isDnt();
                } else {
                    return false;
                }
            }

            @Override
            public MacroMap getMacroMap() {
                return settings.getMacroMap();
            }

            // Re-serialises the serving config on every call and returns its "selection" object,
            // or a fresh empty object when the config or key is missing, so the option getters
            // below never see null and fall back to their own defaults.
            private JSONObject selection() {
                ServingConfig config = settings.getServingConfig();
                JSONObject json = config != null ? config.toJson().optJSONObject("selection") : null;
                return json != null ? json : new JSONObject();
            }

            // LinkedHashSet keeps the order of the JSON array and collapses duplicates; a missing
            // array yields an empty set.
            @Override
            public HashSet<String> getPredictiveGroups() {
                HashSet<String> groups = new LinkedHashSet<String>();
                JSONArray names = selection().optJSONArray("predictive_groups");
                for (int i = 0; names != null && i < names.length(); i++) {
                    groups.add(names.optString(i));
                }
                return groups;
            }

            @Override
            public boolean isFirstProfileOnly() {
                return selection().optBoolean("first_profile_only", false);
            }

            @Override
            public int getFilterMode() {
                return selection().optInt("filter_mode", 0);
            }

            @Override
            public int getDeliveryRules() {
                return selection().optInt("placement", 0);
            }

            @Override
            public int getFilterContext() {
                return getNetworkType();
            }

            // The default of 30 * 60 * 1000 is 1,800,000 milliseconds, which is thirty minutes.
            @Override
            public long getOwnerCheckTime() {
                return selection().optLong("owner_check_time", 30 * 60 * 1000L);
            }

            // Counts stored profiles whose status is READY and whose owner's group equals the
            // given name. A null name or null owner never matches, so a null name always gives 0.
            @Override
            public int getStaticFetchLimit(String groupName) {
                int count = 0;
                List<AdUnit> profiles = storage.getProfiles();
                for (int i = 0; profiles != null && i < profiles.size(); i++) {
                    AdUnit ad = profiles.get(i);
                    if (ad.getStatus() == AdUnit.AdStatus.READY && ad.getOwner() != null
                            && groupName != null && groupName.equals(ad.getOwner().getGroup())) {
                        count++;
                    }
                }
                return count;
            }

            @Override
            public int getDynamicFetchLimit(String groupName) {
                return storage.countPending(groupName);
            }

            @Override
            public double getFillRateOption() {
                return settings.getSmoothingFactor();
            }

            @Override
            public double getMinFillRate() {
                return selection().optDouble("min_fill_rate", 0);
            }

            // Passing null as the fallback makes a missing key return null rather than an empty
            // string.
            @Override
            public String getDefaultPlacement() {
                return selection().optString("default_placement", null);
            }

            // Tied to the same test-mode flag as isTestMode, but without its null check on
            // settings.
            @Override
            public boolean isConstraintFree() {
                return settings.isTestMode();
            }
        };
    }

    /**
     * Only wires fields and prepares the thread; nothing runs on it until start() is called.
     */
    public EventScheduler(Context context, EventDispatcher eventBus,
                          CacheStore settings,
                          AdRepository storage,
                          PrefetchManager taskQueue,
                          ConfigUpdater stateManager,
                          ExecutorService executor,
                          EventReporter sessionManager,
                          HttpTaskRunner downloader,
                          AssetQueue dataProvider,
                          DownloadStrategy listener) {
        this.context = context;
        this.eventBus = eventBus;
        this.settings = settings;
        this.storage = storage;
        this.taskQueue = taskQueue;
        this.stateManager = stateManager;
        this.executor = executor;
        this.sessionManager = sessionManager;
        this.downloader = downloader;
        this.dataProvider = dataProvider;
        this.listener = listener;
        this.sdkProvider = createDataSource();
        // The priority argument 10 is Android's THREAD_PRIORITY_BACKGROUND level.
        handlerThread = new HandlerThread("SchedulerThread", 10);
        counters = new HashMap<>();
        refreshSessionId();
        this.initHandlers();
    }

    /**
     * Must be called once, before any event arrives: starting the thread supplies the Looper the
     * Handler needs, and the Handler is then passed to the session manager and task queue.
     */
    public void start() {
        handlerThread.start();
        // Messages whose what has no entry in the handlers map are ignored without logging.
        handler = new CallbackHandler(handlerThread.getLooper(), eventBus) {
            @Override
            public void onMessage(Message msg) {
                EventCallback callback = handlers.get(msg.what);
                if (callback != null)
                    callback.handle(msg);
            }
        };
        ServingConfig cfg = settings.getServingConfig();
        // getDir creates this app-private directory if it does not exist, so the session manager
        // receives an existing directory.
        File eventsDir = context.getDir("I2WEVENTS", Context.MODE_PRIVATE);
        if (sessionManager != null) {
            sessionManager.initialize(handler, cfg, eventsDir, sdkProvider, settings.isDisabled());
        }
        taskQueue.setDataSource(sdkProvider);
        // Prefetch results from the task queue are forwarded to onCampaignReady, which is where
        // campaigns are deduplicated and reported.
        taskQueue.setResultListener(new ResultListener() {
            @Override
            public void onResult(AdUnit unit, boolean startedAtOnce, String text) {
                onCampaignReady(unit, startedAtOnce, text);
            }
        });
        // The listener and data source are set before reload, so results produced while reloading
        // already reach onCampaignReady.
        taskQueue.reload();
        taskQueue.attachHandler(handler);
    }

    public void setActiveUnits(int n) {
        activeUnits = n;
    }

    /**
     * Called by the dispatcher on its own thread; the Bundle's "type" int becomes Message.what, so
     * senders must put the EventType ordinal there for the handlers map to find a match.
     */
    @Override
    public void onEvent(Bundle b) {
        int type = b.getInt("type");
        Message msg = Message.obtain(handler, type);
        msg.setData(b);
        msg.sendToTarget();
    }

    /**
     * Removing the key lets the next onCampaignReady for this campaign report it again.
     */
    public void removeCampaign(AdUnit campaign) {
        pendingCampaigns.remove(campaign.getKey());
    }

    public void onCampaignReady(AdUnit unit, boolean startedAtOnce, String tag) {
        // each campaign is reported once until it is removed again
        if (!pendingCampaigns.containsKey(unit.getKey())) {
            // For a unit id of -1 the stats are always built and carry the campaign's ad list ref
            // when present. Other units need files on disk or a custom event; otherwise the unit
            // is marked unavailable and nothing is reported.
            JSONObject json = null;
            long totalSize = 0;
            // The key is recorded before any checks, so a unit that ends up unavailable also
            // suppresses later results until removeCampaign is called.
            pendingCampaigns.put(unit.getKey(), true);
            if (unit.getUnitId() == -1) {
                totalSize = unit.getTotalFileSize(context);

                json = AdStatJson.fromProfile(unit);
                AdStatJson.put(json, EventKey.TOTAL_FILE_SIZE, totalSize);
                AdStatJson.put(json, EventKey.CAMPAIGN_ID, unit.getKey());
                if (unit.getAdListRef() != null) {
                    AdStatJson.put(json, EventKey.AD_LIST_REF, unit.getAdListRef());
                }
            } else {
                totalSize = unit.getTotalFileSize(context);
                if (totalSize > 0) {
                    json = AdStatJson.fromProfile(unit);
                    // REUSE is 1 when the unit started at once and 0 otherwise; for example
                    // startedAtOnce = false stores 0.
                    AdStatJson.put(json, EventKey.REUSE, !startedAtOnce ? 0L : 1L);
                    AdStatJson.put(json, EventKey.TOTAL_FILE_SIZE, totalSize);
                    AdStatJson.put(json, EventKey.CAMPAIGN_ID, unit.getKey());
                } else if (unit.getCustomEvent() != null) {
                    json = AdStatJson.fromProfile(unit);
                    AdStatJson.put(json, EventKey.REUSE, !startedAtOnce ? 0L : 1L);
                    AdStatJson.put(json, EventKey.TOTAL_FILE_SIZE, totalSize);
                    AdStatJson.put(json, EventKey.CAMPAIGN_ID, unit.getKey());
                } else {
                    unit.setAvailable(false);
                }
            }
            if (unit.isAvailable()) {
                // Notification and the AD_FETCH event happen only when the repository accepts the
                // ready mark, so a rejected unit stays silent even though its key is now recorded.
                if (storage.markProfileReady(unit, startedAtOnce, totalSize)) {
                    AdStatusNotifier.notifyProfileReady(settings, eventBus, unit);
                    if (profileListener != null) {
                        profileListener.onProfileEvent(unit, NotifyEvent.PROFILE_READY, tag);
                    }
                    Bundle b = new Bundle();
                    // AD_FETCH is one of this class's subscribed types, and initHandlers maps it
                    // to adHandler; the stats JSON travels as a string under "props".
                    b.putInt("type", EventDispatcher.EventType.AD_FETCH.ordinal());
                    b.putInt("unit_id", unit.getUnitId());
                    b.putString("props", json.toString());
                    eventBus.dispatchEvent(b);
                }
            }
        }
    }

    public void setProfileListener(ProfileListener listener) {
        profileListener = listener;
    }

    public void setAssetCache(GroupMapProvider cache) {
        assetCache = cache;
    }

    /**
     * A null argument clears the previous reference without replacing it, so getActivity then
     * returns null.
     */
    public void setActivity(Object activity) {
        if (activityRef != null) {
            activityRef.clear();
        }
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
    }

    public void removeAsset(String assetKey) {
        storage.releaseOwner(assetKey);
    }

    public void applyConfig(JSONObject json) {
        settings.applyAdServingConfig(json);
    }

    public boolean checkUnit(AdGroup unit) {
        if (settings != null)
            return settings.shouldRequestAd(unit);
        else
            return false;
    }

    public boolean storeValue(String key, String value) {
        if (storage != null)
            return storage.isPrefetchable(key, value);
        else
            return false;
    }

    /**
     * Counts only while isAvailable is false. For example, with state set to 1, the first two
     * calls for "x" return 1 and then 2. While state is 2, or when the name is null, it returns -1
     * and stores nothing.
     */
    public int incrementCounter(String name) {
        synchronized (this) {
            if (!isAvailable() && name != null) {
                int current;
                if (counters.get(name) == null) {
                    current = 0;
                } else {
                    current = counters.get(name);
                }
                counters.put(name, ++ current);
                return current;
            } else {
                return -1;
            }
        }
    }

    /**
     * Arrays.asList wraps the array without copying it, so the returned list is fixed-size and
     * mirrors subscribedEvents.
     */
    @Override
    public List<EventDispatcher.EventType> getEventTypes() {
        return Arrays.asList(subscribedEvents);
    }

    public void setState(int nextState) {
        state = nextState;
    }

    public void setForeground(Object activity) {
        if (foregroundRef != null) {
            foregroundRef.clear();
        }
        if (activity != null) {
            foregroundRef = new WeakReference<Object>(activity);
        }
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    public EventDispatcher getEventBus() {
        return eventBus;
    }

    public AdRepository getStorage() {
        return storage;
    }

    public HttpTaskRunner getDownloader() {
        return downloader;
    }

    public AssetQueue getDataProvider() {
        return dataProvider;
    }

    public DownloadStrategy getListener() {
        return listener;
    }

    public EventReporter getSessionManager() {
        return sessionManager;
    }

    public PrefetchManager getTaskQueue() {
        return taskQueue;
    }

    /**
     * sessionHandler is created in initHandlers, so this is usable right after construction.
     */
    public void startSession() {
        sessionHandler.scheduleAlarm();
    }

    /**
     * Any Throwable from the retry is sent to the event bus as an error report instead of reaching
     * the caller.
     */
    public void runBackgroundTask() {
        try {
            MacroResolver.retryTracking(new TrackingContext(sdkProvider));
        } catch (Throwable t) {
            ErrorReporter.reportError(eventBus, t);
        }
    }

    /**
     * Unlike start(), resume and pause call the session manager without a null check.
     */
    public void resume() {
        sessionManager.resume();
    }

    public void pause() {
        sessionManager.pause();
    }

    public boolean isAvailable() {
        return state == 2;
    }

    public Object getActivity() {
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        } else {
            return null;
        }
    }

    public void notifyNetworkChanged() {
        if (profileListener != null) {
            profileListener.onProfileEvent(null, NotifyEvent.NETWORK_CHANGE, null);
        }
    }

    /**
     * The flag is set before the queue is shut down, so isFinished already reports true while the
     * shutdown runs.
     */
    public void markFinished() {
        finished = true;
        taskQueue.shutdown();
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * This and the four methods after it delegate straight to the ConfigUpdater and add no logic
     * of their own.
     */
    public boolean isBusy() {
        return stateManager.isUpdateDue();
    }

    public boolean isIdle() {
        return stateManager.needsUpdate();
    }

    public void reset() {
        stateManager.update();
    }

    public boolean isEnabled() {
        return stateManager.isUpdating();
    }

    public void release() {
        stateManager.forceUpdate();
    }

    public Object getForeground() {
        if (foregroundRef != null) {
            return foregroundRef.get();
        }
        return null;
    }
}
