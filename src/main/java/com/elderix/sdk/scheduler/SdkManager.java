/*
 * Boots and fronts an Android ad SDK as one process-wide instance. The private constructor checks
 * the environment on a new thread. initSdkComponents then builds the config store, ad repository,
 * download stack, event scheduler, preloader and trackers, and finally sets initialized. Public
 * calls made before that point are wrapped as PendingTask objects, held in pendingTasks and
 * replayed on mainHandler; each replay re-enters the same public method. After boot, most calls
 * become Bundle events whose "type" is an EventType ordinal, sent through the shared
 * EventDispatcher to the listeners registered during initialization. sdkEnabled gates nearly every
 * method, and it turns false on a null context, failed checks or an SDK_SHUT_DOWN event.
 */
package com.elderix.sdk.scheduler;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elderix.sdk.action.AdRepository;
import com.elderix.sdk.action.MacroMap;
import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.cache.FileCache;
import com.elderix.sdk.cache.ConfigUpdater;
import com.elderix.sdk.cache.ConsentManager;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.config.adbreak.AdBreakData;

import com.elderix.sdk.event.AdStatJson;
import com.elderix.sdk.event.EventKey;
import com.elderix.sdk.event.EventPayload;
import com.elderix.sdk.event.EventReporter;
import com.elderix.sdk.event.NetworkType;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.actions.Action;
import com.elderix.sdk.scheduler.EventDispatcher.EventListener;
import com.elderix.sdk.scheduler.EventDispatcher.EventType;
import com.elderix.sdk.media.ActivityLifecycleHelper;
import com.elderix.sdk.ui.viewability.ForegroundTracker;
import com.elderix.sdk.ui.viewability.UiFactoryImpl;
import com.elderix.sdk.ui.viewability.ViewTimeTracker;
import com.elderix.sdk.ui.viewability.ViewabilityTracker;
import com.elderix.sdk.util.ActivityTracker;
import com.elderix.sdk.util.AdvertisingIdHelper;
import com.elderix.sdk.util.Clock;
import com.elderix.sdk.util.EnvironmentInfo;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.MediaFiles;
import com.elderix.sdk.util.Sequencer;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.util.VideoCodecs;

import com.torrobex.sdk.ADEventListener;
import com.torrobex.sdk.ActivityStatusListener;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.RequestInfo;

import app.filetask.AdCacheDatabase;
import app.filetask.AssetListener;
import app.filetask.AssetQueue;
import app.filetask.BitmapCache;
import app.filetask.CacheEntry;
import app.filetask.Dispatcher;
import app.filetask.DownloadScheduler;
import app.filetask.GroupSelector;
import app.filetask.HttpTaskRunner;
import app.filetask.ImageCacheConfig;
import app.filetask.PendingTask;
import app.filetask.PrefetchManager;
import app.filetask.ResourceSource;
import app.filetask.RetryPolicy;
import app.filetask.UiFactory;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The manager is also a listener on its own bus: initSdkComponents registers it on eventBus, and
 * it reacts to the event types listed in subscribedEvents.
 */
public class SdkManager implements EventListener {

    /**
     * Returned by getEventTypes. onEvent branches on exactly these three types, so adding a type
     * here needs a matching branch there.
     */
    private final EventType[] subscribedEvents = new EventType[]{
            EventType.DATA_SERVING_CFG_CHANGED,
            EventType.SDK_ERROR,
            EventType.SDK_SHUT_DOWN
    };

    //////////////////////////////////////////////////////////////////////////
    //
    // SDK Initialization
    //
    //////////////////////////////////////////////////////////////////////////
    private static final boolean lifecycleSupported = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    /**
     * Set only at the end of initSdkComponents. Until then flushPendingTasks keeps queued work in
     * place, and most getters return null, false or a default value.
     */
    private boolean initialized = false;
    private Context appContext = null;
    /**
     * Cleared by a null context, a failed environment check or SDK_SHUT_DOWN. While it is false,
     * public methods return early and queue nothing.
     */
    private boolean sdkEnabled = true;
    /**
     * Becomes false only when the integration check fails, as opposed to storage being
     * unavailable. The constructor thread uses it to decide whether to print the integration
     * message in mode 1.
     */
    private boolean integrateValid = true;
    private boolean shutdownRequested = false;
    private boolean attached = false;
    /**
     * Created lazily under the class lock by getInstance or getInstanceForMode. It is volatile so
     * that a reference published by one thread is seen by others.
     */
    private static volatile SdkManager instance = null;
    private Handler mainHandler;
    /**
     * Re-runs validation after the constructor thread's first attempt failed. retryCount is raised
     * before the check, so counts 1 to 4 validate again and count 5 stops: at most four retries,
     * 120 seconds apart, all posted on mainHandler.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            try {
                ++retryCount;
                if (retryCount >= 5) {
                    Logger.logWarning("over count " + retryCount);
                    return;
                }

                if (validateEnvironment()) {
                    initSdkComponents(initMode);
                } else {
                    if (mainHandler != null) {
                        // Only a failed check reschedules. A successful one calls
                        // initSdkComponents on the handler's thread and posts nothing further.
                        mainHandler.postDelayed(retryTask, 120 * 1000);
                    }
                }
            } catch (Throwable t) {
                Logger.logException(t);
            }
        }
    };
    private int retryCount;
    /**
     * Holds -1 from getInstance, or 1 or 0 from getInstanceForMode. It is read at the moment
     * initSdkComponents is called, so a setDebugMode made before that still takes effect.
     */
    private int initMode;

    /**
     * Handles DATA_SERVING_CFG_CHANGED. It pushes the new action interval into the throttle and
     * the screen tracking settings into the screen tracker. A null serving config leaves both
     * unchanged.
     */
    private void applyServingConfig() {

        ServingConfig servingConfig = getServingConfig();
        if (servingConfig != null) {
            adLoadTracker.setIntervalMillis(servingConfig.getActionInterval());
            applyScreenState(servingConfig.isScreenTrackingEnabled(), servingConfig.getScreenScanDepth());
        }
    }

    /**
     * Builds the download and scheduling graph in dependency order: executor and HTTP runner,
     * dispatcher, asset queue with its quotas, download strategy, traffic listener, config
     * updater, then PrefetchManager wired to all of them, and finally EventScheduler. It requires
     * sdkConfig, adDataManager, eventBus and appContext, which initSdkComponents sets first.
     */
    private void initDownloadStack() {

        Sequencer policy = new Sequencer();
        ExecutorService executor = createThreadPool();

        HttpTaskRunner worker = new HttpTaskRunner(executor, sdkConfig);
        EventReporter errorReporter = new EventReporter();

        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setDebug(AppConfig.developMode);

        // The defaults of 300 MiB (314,572,800 bytes) and 50 MiB (52,428,800 bytes) apply only
        // when no serving config is loaded yet. Otherwise both quotas come from the config.
        long permanentQuota = 300 * 1024 * 1024;
        long ephemeralQuota = 50 * 1024 * 1024;
        if (sdkConfig.getServingConfig() != null) {
            permanentQuota = sdkConfig.getServingConfig().getPermanentCacheQuota();
            ephemeralQuota = sdkConfig.getServingConfig().getEphemeralCacheQuota();
        }
        // The asset queue gets its own single-thread executor, separate from the shared pool
        // created above.
        AssetQueue assetQueue = new AssetQueue(appContext, permanentQuota, ephemeralQuota, sdkConfig, Executors.newSingleThreadExecutor());

        DownloadStrategy downloadStrategy = new DownloadStrategy(eventBus);
        // Reports download traffic as an SDK_DOWNLOAD_TRAFFIC event. The same listener instance is
        // handed to both ConfigUpdater and PrefetchManager, so traffic from both paths is reported
        // the same way.
        AssetListener notificationListener = new AssetListener() {

            @Override
            public void onDownloadTraffic(CacheEntry entry, long total, int attempts) {
                try {
                    Logger.logDebug("Download traffic, file [%s], traffic [%d], error [%d]",
                            entry.getFileName(), total, attempts);
                    // Zero traffic produces no event, so only downloads that actually moved bytes
                    // are reported.
                    if (total > 0) {
                        JSONObject props = new JSONObject();
                        EventPayload.putValue(props, EventKey.FILE_NAME, entry.getFileName());
                        EventPayload.putValue(props, EventKey.URL_PATH, entry.getUrl());
                        EventPayload.putValue(props, EventKey.TOTAL_FILE_SIZE, entry.getContentLength());
                        EventPayload.putValue(props, EventKey.DOWNLOADED_SIZE, entry.getDownloadedBytes());
                        EventPayload.putValue(props, EventKey.DATA_USAGE, total);
                        // Derived as 3 minus entry.getRetries(); for example, an entry reporting 1
                        // yields 2. The attempts argument is sent under ERROR_CODE, not TRY_COUNT.
                        EventPayload.putValue(props, EventKey.TRY_COUNT, 3 - entry.getRetries());
                        EventPayload.putValue(props, EventKey.ERROR_CODE, attempts);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", EventType.SDK_DOWNLOAD_TRAFFIC.ordinal());
                        bundle.putLong("download_traffic", total);
                        bundle.putString("props", props.toString());
                        eventBus.dispatchEvent(bundle);
                    }
                } catch (Exception e) {
                    // Any failure while building the event is logged and dropped, so reporting
                    // never throws back into the download code that called the listener.
                    Logger.logException(e);
                }
            }
        };
        ConfigUpdater configLoader = new ConfigUpdater(sdkConfig, notificationListener);

        // DownloadScheduler and GroupSelector share adDataManager. GroupSelector also receives the
        // serving config as it stands at this moment, plus the repository's frequency tracker.
        assetDownloader = new DownloadScheduler(AppConfig.developMode, appContext, assetQueue, adDataManager,
                eventBus, new ImageCacheConfig(AppConfig.developMode), new RetryPolicy(AppConfig.developMode));
        assetDownloader.setTimerManager(dispatcher);
        assetCache = new GroupSelector(AppConfig.developMode, sdkConfig.getServingConfig(), adDataManager.getFrequencyTracker(), adDataManager);

        // PrefetchManager is configured entirely through setters, and all of them run before
        // EventScheduler receives it below.
        requestDispatcher = new PrefetchManager();
        requestDispatcher.setDebugEnabled(AppConfig.developMode);
        requestDispatcher.setContext(appContext);
        requestDispatcher.setMonitor(eventBus);
        requestDispatcher.setUnitRepo(adDataManager);
        requestDispatcher.setPolicy(policy);
        requestDispatcher.setDispatcher(dispatcher);
        requestDispatcher.setAssetQueue(assetQueue);
        requestDispatcher.setConnState(downloadStrategy);
        requestDispatcher.setAssetListener(notificationListener);
        requestDispatcher.setSection(assetCache);
        requestDispatcher.setConsumer(assetDownloader);

        // EventScheduler receives the pool, runner, asset queue and strategy built above. It needs
        // configLoader and adDataManager as constructor arguments, so their back-references to it
        // can only be set on the lines that follow.
        sessionManager = new EventScheduler(appContext, eventBus, sdkConfig, adDataManager, requestDispatcher,
                configLoader, executor, errorReporter, worker, assetQueue, downloadStrategy);
        configLoader.setSdk(sessionManager);
        adDataManager.setAdCache(sessionManager);
        adDataManager.setEnvironment(sessionManager.getProvider());
        adDataManager.setRequestListener(errorReporter);
        adDataManager.setAdDelegate(worker);
    }

    /**
     * Sizes the shared pool from the CPU count: with 4 cores that is 9 core threads and a maximum
     * of 17. The queue is an unbounded LinkedBlockingQueue, and ThreadPoolExecutor adds threads
     * beyond the core size only when its queue rejects a task, so extra work waits in the queue
     * instead. allowCoreThreadTimeOut lets even core threads end after 60 idle seconds.
     */
    private ExecutorService createThreadPool() {
        int cores = Runtime.getRuntime().availableProcessors();
        ExecutorService executor = new ThreadPoolExecutor(
                cores * 2 + 1,
                cores * 2 * 2 + 1,
                60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Creates the instance with mode -1 on first use. Later calls ignore the context and return
     * the same object.
     */
    public static SdkManager getInstance(Context context) {

        synchronized (SdkManager.class) {
            if (instance == null) {
                instance = new SdkManager(context, -1);
            }
            return instance;
        }
    }

    /**
     * The first call fixes the context. Later calls only switch the debug mode through
     * setDebugMode.
     */
    public static SdkManager getInstanceForMode(Context context, boolean debugMode) {

        synchronized (SdkManager.class) {
            if (instance == null) {
                instance = new SdkManager(context, debugMode ? 1 : 0);
            } else {
                instance.setDebugMode(debugMode);
            }
            return instance;
        }
    }

    /**
     * Locks on the instance, whereas the factories lock on the class. Before initialization only
     * initMode changes, and initSdkComponents reads it later. Afterwards the config store is
     * updated as well.
     */
    private void setDebugMode(boolean debugMode) {
        synchronized (this) {
            initMode = debugMode ? 1 : 0;
            if (sdkEnabled && isInitialized() && sdkConfig != null) {
                sdkConfig.setDebugMode(debugMode);
            }
        }
    }

    /**
     * Requires screenStateTracker, which initSdkComponents creates before the first call here.
     */
    private void applyScreenState(boolean frameLevel, int screenLevel) {

        screenStateTracker.setEnabled(appContext, frameLevel);
        screenStateTracker.setScanDepth(screenLevel);
    }

    /**
     * Shared runnable posted by enqueueTask and at the end of initSdkComponents. Extra posts find
     * an empty list and do nothing.
     */
    private Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            flushPendingTasks();
        }
    };

    /**
     * Runs on mainHandler. Before initialization it returns without touching the list, so tasks
     * keep accumulating until the post made at the end of initSdkComponents.
     */
    private void flushPendingTasks() {

        try {

            if (!initialized) {
                return;
            }

            List<PendingTask> tasks;
            // The list is swapped under a dedicated lock, so enqueueTask can keep adding to the fresh
            // list while the old one is replayed. Nothing is lost and nothing runs twice.
            synchronized (pendingTasksLock) {
                tasks = pendingTasks;
                pendingTasks = new ArrayList<PendingTask>();
            }

            if (tasks.size() != 0) {
                if (AppConfig.developMode) {
                    Logger.logWarning("flush " + tasks.size());
                }

                // Each task is posted as its own message, so tasks run in queue order. A throw in
                // one, caught in getPendingRunnable, does not stop the rest.
                for (PendingTask task : tasks) {
                    mainHandler.post(getPendingRunnable(task));
                }
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Wraps a task so that any Throwable is logged instead of escaping into the handler's looper.
     */
    private Runnable getPendingRunnable(final PendingTask task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    Logger.logException(t);
                }
            }
        };
    }

    /**
     * A null context leaves sdkEnabled false and every component field null. Public methods check
     * sdkEnabled first, so they return before touching those fields.
     */
    private SdkManager(final Context context, final int debugMode) {

        Logger.logDebug("I2WAPI");
        if (context == null) {
            Logger.logVerboseTagged(AppConfig.appId, "[Wrong] Context is null, SDK init failed!!");
            sdkEnabled = false;
            return;
        }

        // The application context is kept instead of the caller's context, so an Activity passed
        // here is not retained.
        appContext = context.getApplicationContext();
        registerLifecycle(appContext);
        // Built on the main looper of the given context. Pending-task replays, flushes and retries
        // are all posted to this handler.
        mainHandler = new CallbackHandler(context.getMainLooper());

        environmentInfo = new EnvironmentInfo();

        // Created before the init thread starts, so enqueueTask can accept work immediately after
        // construction.
        pendingTasks = new ArrayList<PendingTask>();

        initMode = debugMode;

        // The checks and the heavy setup run on a new thread so the caller does not block. On
        // failure, the first retry is scheduled 120 seconds later on mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (validateEnvironment()) {
                        initSdkComponents(initMode);
                    } else {
                        // The integration message is shown only in mode 1, and only when the
                        // integration check failed rather than storage.
                        if (!integrateValid) {
                            if (initMode == 1) {
                                Log.e(Logger.tag, environmentInfo.getIntegrationMessage());
                                Logger.logVerboseTagged(AppConfig.appId, environmentInfo.getIntegrationMessage());
                            }
                        }
                        mainHandler.postDelayed(retryTask, 120 * 1000);
                    }
                } catch (Throwable t) {
                    Logger.logException(t);
                }
            }
        }).start();
    }

    /**
     * Stores its result in sdkEnabled and returns it. It requires API 14 or higher and a context.
     * The integration check must then pass and storage must be available, in that order, so a
     * failed integration check skips the storage check.
     */
    private boolean validateEnvironment() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && appContext != null) {
            sdkEnabled = environmentInfo.checkIntegration(appContext);
            if (!sdkEnabled) {
                Logger.logWarning("the integrate setting is not valid");
                integrateValid = false;
            } else {
                sdkEnabled = StorageManager.getInstance(appContext).isStorageAvailable();
                if (!sdkEnabled) {
                    Logger.logWarning("the Storage is not available");
                }
            }
        } else {
            sdkEnabled = false;
        }

        return sdkEnabled;
    }

    /**
     * Creates components in dependency order: eventBus first, since most constructors take it;
     * sdkConfig before the repository; both before initDownloadStack; and sessionManager, created
     * there, before the preloader and delay queues that use it. Setting initialized last keeps
     * pending tasks queued until every component exists. This may run on the constructor thread
     * or, via retryTask, on mainHandler.
     */
    private void initSdkComponents(int sdkMode) {
        VideoCodecs.loadDisplayMetrics(appContext);
        eventBus = new EventDispatcher();
        resourceLoader = new VideoPlayer(appContext, new ResourceSource());
        uiFactory = new UiFactoryImpl();

        settingsStore = new FileCache(StorageManager.getInstance(appContext).getDirectory());

        consentManager = new ConsentManager(appContext, eventBus, PreferenceManager.getDefaultSharedPreferences(appContext));

        sdkConfig = new CacheStore(appContext, eventBus, sdkMode, settingsStore, consentManager);
        adDataManager = new AdRepository(sdkConfig, eventBus, settingsStore);

        clock = sdkConfig.getClock();
        bitmapCache = new BitmapCache(sdkConfig.getBitmapCacheSize(Integer.MIN_VALUE));
        appSessionToken = sdkConfig.getDeviceId();

        ActivityTracker activityLifecycleTracker = new ActivityTracker(sdkConfig, adDataManager);
        activityLifecycleTracker.start();

        adViewManager = new ViewTimeTracker(appContext, sdkConfig);

        initDownloadStack();
        // Both start only after initDownloadStack has given them their collaborators.
        adDataManager.start();
        sessionManager.start();

        adPreloader = new AdPreloader(sessionManager, sdkConfig, bitmapCache);
        adPreloader.setGroupMap(new HashMap<String, ExpiringItemList>());
        adPreloader.refreshAll();

        // Both delay queues run on the scheduler's handler and are handed to the preloader below.
        adListCache = new DelayedTaskQueue(sessionManager.getHandler());
        clickTracker = new DelayedTaskQueue(sessionManager.getHandler());
        adLoadTracker = new ActionThrottle(sdkConfig, eventBus);
        // This is the same interval that applyServingConfig applies when the serving config later
        // changes.
        if (sdkConfig.getServingConfig() != null) {
            adLoadTracker.setIntervalMillis(sdkConfig.getServingConfig().getActionInterval());
        }

        adPreloader.setPreloadScheduler(adListCache);
        adPreloader.setDelayScheduler(clickTracker);
        // Listeners are added before the first dispatch below, the NETWORK_CHANGED event, so all
        // four receive it.
        eventBus.addListener(sdkConfig);
        eventBus.addListener(this);
        eventBus.addListener(sessionManager);
        eventBus.addListener(adPreloader);

        screenStateTracker = new AdScheduler(appContext);
        applyScreenState(sdkConfig.isScreenTrackingEnabled(), sdkConfig.getScreenScanDepth());

        // Reports the current network once at startup. A type of 0 sends nothing, and any
        // exception is ignored so the network lookup cannot stop initialization.
        try {
            int sdkNetwork = NetworkType.getNetworkType(appContext);
            Logger.logDebug("Update network status [%s]", NetworkType.getNetworkName(sdkNetwork));
            if (sdkNetwork != 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", EventType.NETWORK_CHANGED.ordinal());
                bundle.putInt("network_type", sdkNetwork);
                eventBus.dispatchEvent(bundle);
            }
        } catch (Exception e) {
        }

        // Foreground and background callbacks become bus events. Coming to the foreground resets
        // the scheduler's counters and session id before SESSION_START is sent. Going to the
        // background sends SESSION_END with the duration the tracker supplies.
        sessionMonitor = new ForegroundTracker(new CallbackHandler(appContext.getMainLooper(), eventBus), new ForegroundTracker.Listener() {

            @Override
            public void onForeground() {
                try {

                    sessionManager.clearCounters();
                    sessionManager.refreshSessionId();

                    Bundle bundle = new Bundle();
                    bundle.putInt("type", EventType.SESSION_START.ordinal());
                    eventBus.dispatchEvent(bundle);
                } catch (Throwable t) {
                    Logger.logException(t);
                }
            }

            @Override
            public void onBackground(int durationSeconds) {
                try {

                    Bundle bundle = new Bundle();
                    bundle.putInt("type", EventType.SESSION_END.ordinal());
                    bundle.putInt("duration", durationSeconds);
                    eventBus.dispatchEvent(bundle);
                } catch (Throwable t) {
                    Logger.logException(t);
                    // If dispatching SESSION_END throws, the scheduler is put into state 2
                    // directly.
                    if (sessionManager != null) {
                        sessionManager.setState(2);
                    }
                }
            }

            @Override
            public void onResumed() {
                try {

                    Bundle bundle = new Bundle();
                    bundle.putInt("type", EventType.ACTIVITY_RESUME.ordinal());
                    eventBus.dispatchEvent(bundle);

                    // The listener set exists only after addActivityStatusListener has been
                    // called. Collected soft references return null and are skipped, but they stay
                    // in the set.
                    if (activityListeners != null) {
                        Iterator<SoftReference<ActivityStatusListener>> iter = activityListeners.iterator();
                        while (iter.hasNext()) {
                            SoftReference<ActivityStatusListener> reference = iter.next();
                            ActivityStatusListener listener = reference.get();
                            if (listener != null) {
                                listener.onActivityResume();
                            }
                        }
                    }
                } catch (Throwable t) {
                    Logger.logException(t);
                }
            }

            @Override
            public void onPaused() {
                try {

                    Bundle bundle = new Bundle();
                    bundle.putInt("type", EventType.ACTIVITY_PAUSE.ordinal());
                    eventBus.dispatchEvent(bundle);

                    if (activityListeners != null) {
                        Iterator<SoftReference<ActivityStatusListener>> iter = activityListeners.iterator();
                        while (iter.hasNext()) {
                            SoftReference<ActivityStatusListener> reference = iter.next();
                            ActivityStatusListener listener = reference.get();
                            if (listener != null) {
                                listener.onActivityPause();
                            }
                        }
                    }
                } catch (Throwable t) {
                    Logger.logException(t);
                }
            }
        });

        // SDK_INIT is sent after all listeners and the foreground tracker are in place.
        Bundle sdkInitBundle = new Bundle();
        sdkInitBundle.putInt("type", EventType.SDK_INIT.ordinal());
        eventBus.dispatchEvent(sdkInitBundle);

        // A single thread, so impression and click callbacks to the host listener run one at a
        // time in the order they were submitted.
        callbackExecutor = Executors.newSingleThreadExecutor();

        activityLifecycleHelper = new ActivityLifecycleHelper(AppConfig.developMode, appContext);
        activityLifecycleHelper.attach(appContext, sdkConfig, eventBus);

        // Tracks campaign keys whose ad view is attached to a window. onAdViewAttached fills it
        // and canShowAd reads it.
        attachedCampaigns = new HashSet<String>();

        // When an ad list is already stored, listeners are told at once, as if it had just
        // changed.
        if (sdkConfig.hasAdList()) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", EventType.DATA_ADLIST_CHANGED.ordinal());
            eventBus.dispatchEvent(bundle);
        }

        // Registered on appContext, so it receives connectivity and screen broadcasts for the
        // lifetime of the application context.
        connectivityReceiver = new ConnectivityReceiver();
        connectivityReceiver.register();

        // From here on pending tasks run directly instead of being queued again
        initialized = true;

        // return to main thread, and flush all pending task
        mainHandler.post(flushRunnable);
    }

    public boolean isDisabled() {
        if (!sdkEnabled) {
            return true;
        }

        return false;
    }

    /**
     * Returns an empty object when the SDK is disabled or not initialized, and omits device_id
     * when sdkConfig is null. JSON errors are logged, and whatever was added so far is returned.
     */
    public JSONObject getSdkInfo() {

        JSONObject sdkInfo = new JSONObject();

        if (!sdkEnabled || !isInitialized()) {
            return sdkInfo;
        }

        try {

            sdkInfo.put("sdk_version", EnvironmentInfo.getSdkVersion());
            sdkInfo.put("os_version", EnvironmentInfo.getOsVersion());
            if (sdkConfig == null) {
                return sdkInfo;
            }

            sdkInfo.put("device_id", sdkConfig.getDeviceId());
        } catch (Exception e) {
            Logger.logException(e);
        }

        return sdkInfo;
    }

    public AdScheduler getScreenStateTracker() {
        return screenStateTracker;
    }

    public boolean isFeatureEnabled() {

        if (!sdkEnabled || !isInitialized() || sdkConfig == null) {
            return false;
        }

        return sdkConfig.isFeatureEnabled();
    }

    /**
     * Unlike most getters, this does not check sdkEnabled. It needs initialization, a serving
     * config and a stored ad list.
     */
    public boolean hasValidConfig() {

        if (!isInitialized() || sdkConfig == null || sdkConfig.getServingConfig() == null || !sdkConfig.hasAdList()) {
            return false;
        }

        return true;
    }

    public List<String> getAudienceList() {

        if (!isInitialized() || sdkConfig == null) {
            return null;
        }

        return sdkConfig.getAudienceTargeting();
    }

    public String getAppId() {

        if (!isInitialized() || sdkConfig == null) {
            return null;
        }

        return sdkConfig.getAppId();
    }

    /**
     * Always returns sessionToken unchanged, and drops the request rather than queuing it before
     * initialization. requestTimestamp must be on the SystemClock.elapsedRealtime base: with now
     * at 50,000 ms and a timestamp of 48,500 ms, elapsed_time is 1,500 ms. requestLimit is sent
     * under "result" and contentTimeDelay under "serial_no".
     */
    public String recordAdRequest(
            String sessionToken, String placementToken, int adStatus, int requestLimit, long requestTimestamp,
            int contentTimeDelay, String appSessionId, long parentRequestToken, int sequence, int adBreakType,
            long adBreakValue, InternalRequestInfo requestInfo) {

        if (!sdkEnabled || !isInitialized() || eventBus == null) {
            return sessionToken;
        }

        EventType eventType = EventType.AD_REQUEST;

        Bundle bundle = new Bundle();
        bundle.putInt("type", eventType.ordinal());
        bundle.putString("placement", placementToken);
        bundle.putInt("place", adStatus);
        bundle.putString("token", sessionToken);
        bundle.putInt("result", requestLimit);
        bundle.putLong("elapsed_time", SystemClock.elapsedRealtime() - requestTimestamp);
        bundle.putInt("serial_no", contentTimeDelay);
        bundle.putString("app_session", appSessionId);
        bundle.putLong("app_req_token", parentRequestToken);
        bundle.putInt("seq_no", sequence);
        bundle.putInt("ad_break_type", adBreakType);
        bundle.putLong("ad_break_value", adBreakValue);
        bundle.putParcelable("request_info", requestInfo);

        eventBus.dispatchEvent(bundle);

        return sessionToken;
    }

    /**
     * Queued when called early. Once running, a size equal to the current maximum is ignored;
     * otherwise the new size is stored in the config store and applied to the live cache.
     */
    public void setBitmapCacheSize(final int size) {

        if (!sdkEnabled) {
            return;
        }

        if (!isInitialized()) {
            enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    setBitmapCacheSize(size);
                }
            });
            return;
        }

        if (bitmapCache.getMaxSize() != size) {
            sdkConfig.setBitmapCacheSize(size);
            bitmapCache.resize(size);
            Logger.logVerboseTagged(AppConfig.appId, "Maximum bitmap cache size: %s", String.valueOf(size));
        }
    }

    /**
     * Dropped, not queued, before initialization. requestTimestamp is sent under "ctd" and
     * requestLimit under "code".
     */
    public void recordAppRequest(
            long parentRequestToken, String placementToken, String adBreaks, long requestTimestamp,
            int requestLimit, InternalRequestInfo requestInfo) {

        if (!isInitialized() || !sdkEnabled || eventBus == null) {
            return;
        }

        EventType eventType = EventType.APP_REQUEST;

        Bundle bundle = new Bundle();
        bundle.putInt("type", eventType.ordinal());
        bundle.putLong("app_req_token", parentRequestToken);
        bundle.putString("placement", placementToken);
        bundle.putString("ad_breaks", adBreaks);
        bundle.putLong("ctd", requestTimestamp);
        bundle.putInt("code", requestLimit);
        bundle.putParcelable("request_info", requestInfo);

        eventBus.dispatchEvent(bundle);
    }

    /**
     * Wraps the public RequestInfo with the placement and the current audience list.
     * getAudienceList returns null before initialization, and recordAppRequest then drops the call
     * anyway.
     */
    public void recordAppRequestFromInfo(
            long parentRequestToken, String placementToken, String adBreaks, long requestTimestamp,
            int requestLimit, RequestInfo requestInfo) {
        recordAppRequest(
                parentRequestToken, placementToken, adBreaks, requestTimestamp,
                requestLimit, new InternalRequestInfo(placementToken, getAudienceList(), requestInfo));
    }

    /**
     * A null activity is ignored. Otherwise the call is queued until initialization and then
     * handed to the lifecycle helper together with the config store and the bus.
     */
    public void attachActivity(final Activity activity) {

        if (!sdkEnabled || activity == null) {
            return;
        }

        if (!isInitialized()) {
            enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    attachActivity(activity);
                }
            });
            return;
        }

        activityLifecycleHelper.attach(activity, sdkConfig, eventBus);
    }

    /**
     * Bus callback for the types in subscribedEvents. The type is read back as an index into
     * EventType.values(), so sender and receiver must share the same enum order.
     */
    @Override
    public void onEvent(Bundle bundle) {

        try {

            if (!sdkEnabled) {
                return;
            }

            if (!isInitialized()) {
                return;
            }

            EventType eventType = EventType.values()[bundle.getInt("type")];
            if (eventType == EventType.DATA_SERVING_CFG_CHANGED) {
                applyServingConfig();
            } else if (eventType == EventType.SDK_ERROR) {
                ServingConfig servingConfig = sdkConfig != null ? sdkConfig.getServingConfig() : null;
                if (servingConfig == null) {
                    return;
                }

                // nextDouble gives a value in [0, 1), so errors are sampled at the configured
                // rate. With a rate of 0.1, about one error in ten is reported; a rate of 0
                // reports none and a rate of 1 reports all.
                double ranValue = new Random().nextDouble() * (1 - 0) + 0;
                if (ranValue < servingConfig.getErrorReportRate()) {

                    String errorReason = bundle.getString("error_reason", "");
                    String errorMessage = bundle.getString("error_message", "");
                    ArrayList<String> errorStack = bundle.getStringArrayList("error_stack");

                    sessionManager.getSessionManager().reportError(errorReason, errorMessage, errorStack);
                }
            } else if (eventType == EventType.SDK_SHUT_DOWN) {
                // After this, every public method that checks sdkEnabled returns early, and
                // queued-task replays stop at the same check.
                sdkEnabled = false;
                sessionManager.markFinished();
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * These components are null until initSdkComponents creates them, so getters that return them
     * directly can yield null before then.
     */
    private AdRepository adDataManager = null;
    private BitmapCache bitmapCache = null;
    private VideoPlayer resourceLoader = null;
    private CacheStore sdkConfig = null;
    private EventDispatcher eventBus = null;
    private AdPreloader adPreloader = null;
    /**
     * Work requested before initialization. The list is created in the constructor and replaced on
     * every flush.
     */
    private List<PendingTask> pendingTasks = null;
    /**
     * A fixed monitor for pendingTasks. The list reference changes on each flush, so locking on
     * the list itself would let enqueueTask and a flush hold different monitors.
     */
    private final Object pendingTasksLock = new Object();
    private DelayedTaskQueue adListCache = null;
    private DelayedTaskQueue clickTracker = null;
    private PrefetchManager requestDispatcher = null;
    private DownloadScheduler assetDownloader = null;
    private GroupSelector assetCache = null;
    private EventScheduler sessionManager = null;
    private ActionThrottle adLoadTracker = null;
    private Clock clock = null;
    private ForegroundTracker sessionMonitor = null;

    private ConnectivityReceiver connectivityReceiver = null;
    private ExecutorService callbackExecutor = null;

    private Object hostObject = null;
    private Object interstitialListener = null;
    /**
     * Held weakly so that registering a host listener does not keep it alive. notifyAdEvent skips
     * dispatch once the listener is collected.
     */
    private WeakReference<ADEventListener> adEventListenerRef = null;

    private ActivityLifecycleHelper activityLifecycleHelper = null;

    private ViewTimeTracker adViewManager;
    private UiFactory uiFactory;

    private Set<String> attachedCampaigns;
    private AdScheduler screenStateTracker = null;
    private EnvironmentInfo environmentInfo = null;
    private String appSessionToken = null;

    private FileCache settingsStore = null;
    /**
     * Read and cleared by takeCachedView.
     */
    private Map<String, ViewabilityTracker> placementViews = new HashMap<String, ViewabilityTracker>();
    private ConsentManager consentManager;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;

    /**
     * Starts at 0, so the first shouldPauseAds call performs the Play services check and later
     * calls reuse the result.
     */
    private int playServicesState = 0;
    /**
     * Created lazily and holds soft references. SoftReference does not override equals, so adding
     * the same listener twice stores two entries and that listener is notified twice.
     */
    private Set<SoftReference<ActivityStatusListener>> activityListeners = null;

    /**
     * Returns a fresh random id on every call, not the current session id; getAppSessionId returns
     * that.
     */
    public String getSessionId() {
        return StringUtils.randomId();
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Before sessionManager exists, a fixed string is returned instead of a scheduler-issued id.
     */
    public String getAppSessionId() {
        if (sessionManager == null) {
            return "0000000001";
        }

        return sessionManager.getSessionId();
    }

    /**
     * Queued until initialization, then sent as a TASK_BACKGROUND_FETCH event for the bus
     * listeners to act on.
     */
    public void requestBackgroundFetch() {

        if (!sdkEnabled) {
            return;
        }

        if (!isInitialized()) {
            enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    requestBackgroundFetch();
                }
            });
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("type", EventType.TASK_BACKGROUND_FETCH.ordinal());
        eventBus.dispatchEvent(bundle);
    }

    /**
     * Null until initialized and again after shutdown, so callers must check the result.
     */
    public BitmapCache getBitmapCache() {

        if (sdkEnabled && isInitialized()) {
            return bitmapCache;
        }

        return null;
    }

    public AdPreloader getAdBreakManager() {
        return adPreloader;
    }

    public VideoPlayer getResourceLoader() {
        return resourceLoader;
    }

    public boolean isShutdownRequested() {
        return shutdownRequested;
    }

    public void markShutdownRequested() {
        shutdownRequested = true;
    }

    /**
     * Reports "NONE" while the SDK is not running, whatever the actual network is.
     */
    public String getConnectionType() {

        if (sdkEnabled && isInitialized()) {
            return sdkConfig.getConnectionType();
        }

        return "NONE";
    }

    public void reloadConfig() {

        if (sdkEnabled && isInitialized()) {
            sdkConfig.reloadConfig();
        }
    }

    public boolean isAdListReady() {

        if (!sdkEnabled || !isInitialized()) {
            return false;
        }

        return sdkConfig.hasAdList();
    }

    public String getAdUnitId() {

        if (!sdkEnabled || !isInitialized()) {
            return null;
        }

        ServingConfig servingConfig = getServingConfig();
        if (servingConfig != null) {
            return servingConfig.getAdUnitId();
        }

        return null;
    }

    /**
     * Does not require initialization, only sdkConfig. That field exists slightly before
     * initialized becomes true, so this works during the last steps of setup.
     */
    public ServingConfig getServingConfig() {
        if (!sdkEnabled || sdkConfig == null) {
            return null;
        }

        return sdkConfig.getServingConfig();
    }

    public boolean isSessionActive() {
        if (sdkEnabled && isInitialized() && sessionManager != null) {
            return sessionManager.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * Dropped before initialization. AdStatJson.toBundle builds the whole event bundle from the
     * arguments, and the bundle goes straight onto the bus.
     */
    public void sendAdEvent(
            String actionToken, String placementToken, boolean adResult, AdUnit adInfo, int eventType, int elapsedTime,
            int adStatus, int guestInfo, long requestTimestamp, int appThreadId, int contentTimeDelay,
            long parentRequestToken, long cpd, int adBreakType, long duration, InternalRequestInfo requestInfo) {

        if (!sdkEnabled || !isInitialized()) {
            return;
        }

        Bundle bundle = AdStatJson.toBundle(actionToken, placementToken, adResult, adInfo, eventType, elapsedTime,
                adStatus, guestInfo, requestTimestamp, appThreadId, contentTimeDelay, parentRequestToken,
                cpd, adBreakType, duration, requestInfo);
        eventBus.dispatchEvent(bundle);
    }

    /**
     * When called early, a copy of the list is queued, so the caller's later edits do not change
     * what is applied after initialization.
     */
    public void setAudienceTargeting(List<String> audienceList) {

        if (!sdkEnabled) {
            return;
        }

        if (!isInitialized()) {
            final List<String> copy;
            if (audienceList != null) {
                copy = new ArrayList<String>(audienceList);
            } else {
                copy = null;
            }

            enqueueTask(new PendingTask() {
                public void run() {
                    setAudienceTargeting(copy);
                }
            });
            return;
        }

        if (sdkConfig != null) {
            sdkConfig.setAudienceTargeting(audienceList);
            if (audienceList != null && audienceList.size() != 0) {
                StringBuilder audiences = new StringBuilder();
                for (String audience : audienceList) {
                    audiences.append(audience).append(",");
                }
                // Removes the trailing comma: ["a", "b"] builds "a,b," and becomes "a,b". The list
                // is non-empty here, so the length is at least 1.
                audiences.setLength(audiences.length() - 1);

                String msg = String.format("AudienceTargeting : set [%s]", audiences.toString());
                Logger.logVerboseTagged(AppConfig.appId, msg);
            } else {
                Logger.logVerboseTagged(AppConfig.appId, "Audience targeting is empty");
            }
        }
    }

    /**
     * Sends AD_VIEW_ATTACHED_TO_WINDOW_STATE and keeps attachedCampaigns in step: an attached view
     * adds the campaign key and a detached one removes it. adInfo must not be null.
     */
    private void onAdViewAttached(boolean result, AdUnit adInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE.ordinal());
        bundle.putInt("adid", adInfo.getAdId());
        bundle.putString("campaign_id", adInfo.getKey());
        bundle.putInt("result", result ? 1 : 0);
        eventBus.dispatchEvent(bundle);

        if (result) {
            attachedCampaigns.add(adInfo.getKey());
        } else {
            attachedCampaigns.remove(adInfo.getKey());
        }
    }

    /**
     * Before initialization, the private handler itself is queued, so the replay does not go
     * through this method's checks again.
     */
    public void reportAdAttached(final boolean result, final AdUnit adInfo) {

        if (!sdkEnabled) {
            return;
        }

        if (!isInitialized()) {
            enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    onAdViewAttached(result, adInfo);
                }
            });
            return;
        }

        onAdViewAttached(result, adInfo);
    }

    /**
     * A null array is rejected before anything is queued. Otherwise the array is sent as a PRELOAD
     * event, with targetAdUnit under "is_internal".
     */
    public void preloadAds(final InternalRequestInfo[] requestInfos, final int targetAdUnit) {

        if (!sdkEnabled) {
            return;
        }

        if (requestInfos == null) {
            Logger.logVerboseTagged(AppConfig.appId, "Preload param incorrect!!");
            return;
        }

        if (!isInitialized()) {
            enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    preloadAds(requestInfos, targetAdUnit);
                }
            });
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("type", EventType.PRELOAD.ordinal());
        bundle.putParcelableArray("request_info", requestInfos);
        bundle.putInt("is_internal", targetAdUnit);
        eventBus.dispatchEvent(bundle);
    }

    /**
     * Converts each public RequestInfo using the current audience list and a preload count of 1,
     * then goes through preloadAds. Conversion happens immediately, so if this is called before
     * initialization the audience list in each entry is null.
     */
    public void preloadRequests(RequestInfo[] preloadInfos, int targetAdUnit) {

        if (!sdkEnabled) {
            return;
        }

        if (preloadInfos == null) {
            Logger.logVerboseTagged(AppConfig.appId, "Preload param incorrect!!");
            return;
        }

        InternalRequestInfo[] sdkRequestInfos = new InternalRequestInfo[preloadInfos.length];
        for (int i = 0; i < preloadInfos.length; ++i) {
            sdkRequestInfos[i] = new InternalRequestInfo(
                    preloadInfos[i].getPlacement(), getAudienceList(), preloadInfos[i]);
            sdkRequestInfos[i].setPreloadCount(1);
        }
        preloadAds(sdkRequestInfos, targetAdUnit);
    }

    /**
     * A null array is rejected. Otherwise the call is queued until initialization and then sent as
     * an ACTIVE_PLACEMENT event carrying the whole array.
     */
    public void setActivePlacements(final String[] placements) {

        if (!sdkEnabled) {
            return;
        }

        if (placements == null) {
            Logger.logVerboseTagged(AppConfig.appId, "Set active placements incorrect");
            return;
        }

        if (!isInitialized()) {
            enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    setActivePlacements(placements);
                }
            });
            return;
        }

        Logger.logVerboseTagged(AppConfig.appId, "Set active placements: %s", Arrays.toString(placements));

        Bundle bundle = new Bundle();
        bundle.putInt("type", EventType.ACTIVE_PLACEMENT.ordinal());
        bundle.putStringArray("placement", placements);
        eventBus.dispatchEvent(bundle);
    }

    /**
     * Ads pause when the config store asks for it or when Play services are unavailable. A missing
     * config store, or any error during the check, is answered with false.
     */
    public boolean shouldPauseAds() {

        try {

            if (sdkConfig == null) {
                return false;
            }

            // Checked once, then cached: 1 when the helper reports true, 2 otherwise
            if (playServicesState == 0) {
                if (AdvertisingIdHelper.isGooglePlayServicesAvailable(appContext)) {
                    playServicesState = 1;
                } else {
                    playServicesState = 2;
                }
            }

            if (sdkConfig.shouldPauseAds() || playServicesState == 2) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            Logger.logException(t);
            return false;
        }
    }

    /**
     * A campaign whose view is attached is always allowed. Otherwise the stored row must exist
     * with status READY, and every asset of the ad must already be cached.
     */
    public boolean canShowAd(AdUnit adInfo) {

        if (!sdkEnabled || !isInitialized()) {
            return false;
        }

        if (!attachedCampaigns.contains(adInfo.getKey())) {
            AdCacheDatabase.CampaignRow stats = sessionManager.getStorage().getAdStatus(adInfo.getKey());
            return stats != null && stats.status == AdUnit.AdStatus.READY.ordinal()
                    && MediaFiles.isAllCached(sessionManager.getContext(), adInfo.getAssets());
        }

        return true;
    }

    /**
     * Delegates to the scheduler's storeValue. Returns false when the SDK is disabled or before
     * the scheduler exists.
     */
    public boolean isPlacementAllowed(String string, String placementToken) {
        if (!sdkEnabled || sessionManager == null) {
            return false;
        }

        return sessionManager.storeValue(string, placementToken);
    }

    /**
     * True only when the placement exists in the config and the preloader can build a serve
     * request with at least one entry for it.
     */
    public boolean hasAdsForRequest(RequestInfo requestInfo) {

        if (!sdkEnabled || !isInitialized() || adPreloader == null || sdkConfig == null) {
            return false;
        }

        if (requestInfo != null && requestInfo.getPlacement() != null) {
            String placementToken = requestInfo.getPlacement();

            AdGroup placementItems = sdkConfig.getPlacement(placementToken);
            if (placementItems != null) {
                InternalRequestInfo sdkRequestInfo = new InternalRequestInfo(placementToken, sdkConfig.getAudienceTargeting(), requestInfo);
                sdkRequestInfo.setPlacementGroupName(placementItems.getName());

                if (placementItems != null && adPreloader.createServeRequest(sdkRequestInfo, null).getCount() > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The placement group may be null for an unknown token. It is passed to getAdBreakData as it
     * is.
     */
    public AdBreakData getAdBreakInfo(String placementToken) {

        if (!sdkEnabled || !isInitialized()) {
            return null;
        }

        AdGroup placementItems = this.getPlacementConfig(placementToken);
        if (sdkConfig == null || sdkConfig.getServingConfig() == null) {
            return null;
        }

        return sdkConfig.getServingConfig().getAdBreakData(placementItems, placementToken);
    }

    @Override
    public List<EventType> getEventTypes() {
        return Arrays.asList(this.subscribedEvents);
    }

    /**
     * Works only from API 14 and with an Application context. Each activity resume and pause goes
     * to onAppResumed and onAppPaused, which queue until initialization.
     */
    private void registerLifecycle(Context context) {
        if (lifecycleSupported && context instanceof Application) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    onAppResumed();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    onAppPaused();
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

            ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else {
            Logger.logVerboseTagged(AppConfig.appId,
                    "register lifecycle failed, " +
                            "current os version: %s, is application context: %s",
                    String.valueOf(android.os.Build.VERSION.SDK_INT),
                    context instanceof Application);
        }
    }

    /**
     * Clears lifecycleCallbacks after unregistering, so a second call only logs.
     */
    private void unregisterLifecycle(Context context) {
        if (lifecycleSupported && context instanceof Application) {
            if (lifecycleCallbacks != null) {
                ((Application) context).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                lifecycleCallbacks = null;
            } else {
                Logger.logVerboseTagged(AppConfig.appId, "Not need to unregister lifecycle");
            }
        } else {
            Logger.logVerboseTagged(AppConfig.appId,
                    "unregister lifecycle failed, " +
                            "current os version: %s, is application context: %s",
                    String.valueOf(android.os.Build.VERSION.SDK_INT),
                    context instanceof Application);
        }
    }

    /**
     * Uses the context given here rather than appContext, so it unregisters only when the caller
     * passes the Application itself.
     */
    public void unregisterAppLifecycle(final Context context) {

        if (!sdkEnabled) {
            return;
        }

        if (!isInitialized()) {
            enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    unregisterAppLifecycle(context);
                }
            });
            return;
        }

        unregisterLifecycle(context);
    }

    /**
     * While the SDK is not running, the callback gets onInterstitialDismissed invoked by
     * reflection at once and is not stored. If that reflective call throws, for example because
     * the method does not exist, the catch logs it and execution falls through, so the callback is
     * stored after all.
     */
    public void setInterstitialListener(Object callback) {

        try {

            if (!sdkEnabled || !isInitialized()) {
                if (callback != null) {
                    Method method = callback.getClass().getMethod("onInterstitialDismissed");
                    method.invoke(callback);
                }

                return;
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }

        interstitialListener = callback;
    }

    /**
     * Returns null when the SDK is not running, when the placement has no ad break data, or when
     * that data has no cue points.
     */
    public List<CEAdBreak> getAdBreaks(String placementToken) {

        if (!sdkEnabled || !isInitialized()) {
            return null;
        }

        AdBreakData adBreakInfo = getAdBreakInfo(placementToken);
        if (adBreakInfo != null && adBreakInfo.getCuePoints() != null) {
            return adBreakInfo.getCuePoints().getAdBreaks();
        }

        return null;
    }

    /**
     * Clears the stored listener only when the very same object, compared by identity, is passed.
     */
    public void clearInterstitialListener(Object callback) {
        if (interstitialListener != null && callback != null) {
            if (interstitialListener == callback) {
                interstitialListener = null;
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Whether the SDK was started in test (debug) mode, as getInstanceForMode(context, true) does.
     */
    public boolean isTestMode() {
        return initMode == 1;
    }

    /**
     * Returns 1 before the scheduler exists. Afterwards it returns whatever the scheduler's
     * incrementCounter gives for that key.
     */
    public int getPlacementStatus(String adType) {

        if (sessionManager == null) {
            return 1;
        }

        return sessionManager.incrementCounter(adType);
    }

    public CacheStore getSdkConfig() {
        return sdkConfig;
    }

    /**
     * When called early, a weak reference is queued so the host is not kept alive while waiting.
     * If the host is collected first, the replay passes null on.
     */
    public void addWeakHost(final Object host) {

        if (!sdkEnabled) {
            return;
        }

        if (!isInitialized()) {
            final WeakReference<Object> ref = new WeakReference<>(host);

            enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    addWeakHost(ref.get());
                }
            });
            return;
        }

        sessionManager.setActivity(host);
    }

    public MacroMap getPlacementCache() {
        return sdkConfig.getMacroMap();
    }

    /**
     * Same queuing as addWeakHost. Once running, the host goes to the scheduler's setForeground.
     */
    public void removeWeakHost(final Object host) {

        if (!sdkEnabled) {
            return;
        }

        if (!isInitialized()) {
            final WeakReference<Object> ref = new WeakReference<>(host);

            enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    removeWeakHost(ref.get());
                }
            });
            return;
        }

        sessionManager.setForeground(host);
    }

    public AdGroup getPlacementConfig(String placementToken) {

        if (!sdkEnabled || !isInitialized() || placementToken == null) {
            return null;
        }

        return sdkConfig.getPlacement(placementToken);
    }

    public void setHostObject(Object hostObject) {
        this.hostObject = hostObject;
    }

    public Object getHostObject() {
        return hostObject;
    }

    public Object getInterstitialListener() {
        return interstitialListener;
    }

    /**
     * Returns 0 when the SDK is not running; otherwise the time comes from the clock taken from
     * the config store.
     */
    public long getServerTime() {

        if (!sdkEnabled || !isInitialized()) {
            return 0;
        }

        return clock.currentTime();
    }

    public void recordPlacementView(String name, long time) {

        if (sdkEnabled && isInitialized() && adViewManager != null) {
            adViewManager.recordView(name, time);
        }
    }

    /**
     * Answers true when the SDK is not running, so callers treat placements as hidden until the
     * tracker exists.
     */
    public boolean isPlacementHidden(String name) {

        if (!isInitialized() || !sdkEnabled || adViewManager == null || sdkConfig == null) {
            return true;
        }

        return adViewManager.wasViewedRecently(name);
    }

    /**
     * When the token is present, the whole map is cleared, not only that entry, so a second call
     * for any token returns null.
     */
    public ViewabilityTracker takeCachedView(String placementToken) {

        ViewabilityTracker cache = null;
        if (placementViews.containsKey(placementToken)) {
            cache = placementViews.get(placementToken);
            placementViews.clear();
        }

        return cache;
    }

    /**
     * Called from the lifecycle callbacks. Queued until initialization, then forwarded to the
     * foreground tracker, which produces the session and resume events.
     */
    public void onAppResumed() {
        if (!sdkEnabled) {
            return;
        }

        if (!isInitialized()) {
            enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    onAppResumed();
                }
            });
            return;
        }

        sessionMonitor.onResume();
    }

    /**
     * The pause counterpart of onAppResumed, with the same queuing. Once running, it lets the
     * foreground tracker emit ACTIVITY_PAUSE and, when it decides so, SESSION_END.
     */
    public void onAppPaused() {
        if (!sdkEnabled) {
            return;
        }

        if (!isInitialized()) {
            enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    onAppPaused();
                }
            });
            return;
        }

        sessionMonitor.onPause();
    }

    /**
     * Adds the task under the lock and posts a flush. The flush leaves tasks queued until
     * initialized, so they run in the order they were added.
     */
    public void enqueueTask(PendingTask task) {
        synchronized (pendingTasksLock) {
            pendingTasks.add(task);
        }

        mainHandler.post(flushRunnable);
    }

    /**
     * Ignored before initialization, unlike most setters, which queue their work.
     */
    public void addActivityStatusListener(ActivityStatusListener listener) {

        if (!sdkEnabled || !isInitialized() || listener == null) {
            return;
        }

        if (activityListeners == null) {
            activityListeners = new HashSet<>();
        }

        activityListeners.add(new SoftReference<>(listener));
    }

    /**
     * True when an ad list is stored or, failing that, when the serving config reports that it has
     * ads.
     */
    public boolean hasAdAvailable() {

        if (!sdkEnabled || !isInitialized() || sdkConfig.getServingConfig() == null) {
            return false;
        } else {

            if (sdkConfig.hasAdList()) {
                return true;
            } else {
                ServingConfig servingConfig = sdkConfig.getServingConfig();
                return servingConfig.hasAds();
            }
        }
    }

    /**
     * Executed on callbackExecutor. The ad id is passed to the host as a string, and exceptions
     * from the host listener are discarded.
     */
    private class ImpressionTask implements Runnable {

        final ADEventListener listener;
        final int placementIndex;

        public ImpressionTask(ADEventListener listener, int placementIndex) {
            this.listener = listener;
            this.placementIndex = placementIndex;
        }

        @Override
        public void run() {
            try {
                listener.onAdImpression(String.valueOf(placementIndex));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Like ImpressionTask, but it also passes the action target, which may be null when no action
     * was found.
     */
    private class ClickTask implements Runnable {

        final ADEventListener listener;
        final int placementIndex;
        final String actionToken;

        public ClickTask(ADEventListener listener, int placementIndex, String actionToken) {
            this.listener = listener;
            this.placementIndex = placementIndex;
            this.actionToken = actionToken;
        }

        @Override
        public void run() {
            try {
                listener.onAdClick(String.valueOf(placementIndex), actionToken);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the host listener through its weak reference. Only IMPRESSION and CLICK are forwarded,
     * and this EventType is the event package's enum, not the dispatcher's.
     */
    private void notifyAdEvent(int placementToken, com.elderix.sdk.event.EventType eventType, Action item) {

        ADEventListener adEventListener = null;
        if (adEventListenerRef != null) {
            adEventListener = adEventListenerRef.get();
        }

        if (adEventListener == null) {
            return;
        }

        switch (eventType) {
            case IMPRESSION:
                callbackExecutor.execute(new ImpressionTask(adEventListener, placementToken));
                break;
            case CLICK:
                String clickToken = item != null ? item.getTarget() : null;
                callbackExecutor.execute(new ClickTask(adEventListener, placementToken, clickToken));
                break;
            default:
                break;
        }
    }

    /**
     * Attaches the current audience list, hands the request to the throttle, then notifies the
     * host listener with the asset's ad id and the action for this slot and type.
     */
    public void loadAd(String placementToken, ActionThrottle.ActionRequest actionRequest) {
        if (!sdkEnabled || !isInitialized()) {
            return;
        }

        if (sdkConfig != null) {
            actionRequest.tags = sdkConfig.getAudienceTargeting();
        }

        adLoadTracker.submit(placementToken, actionRequest);

        notifyAdEvent(actionRequest.asset.getAdId(),
                actionRequest.actionType, actionRequest.asset.getAction(actionRequest.slotId, actionRequest.actionType));
    }

    /**
     * Queued until initialization, then sent as a one-element array through setActivePlacements.
     */
    public void setActivePlacement(final String placementName) {

        if (!sdkEnabled || placementName == null) {
            return;
        }

        if (!isInitialized()) {
            enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    setActivePlacement(placementName);
                }
            });
            return;
        }

        setActivePlacements(new String[]{placementName});
    }

    /**
     * Turns connectivity and screen broadcasts into bus events. For screen on, screen off and user
     * present, it also updates screenStateTracker before dispatching.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        private void registerActions() {

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);

            appContext.registerReceiver(this, filter);
        }

        /**
         * Registration failures are ignored, and the SDK then runs without these broadcasts.
         */
        public void register() {
            try {
                registerActions();
            } catch (Exception e) {
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // UNKNOWN marks actions not handled below, and those return without sending an
                // event.
                int eventType = EventType.UNKNOWN.ordinal();

                // A null action throws here, and the catch logs it.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    eventType = EventType.CONNECTIVITY_ACTION.ordinal();
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) == true) {
                    eventType = EventType.SCREEN_ON.ordinal();
                    screenStateTracker.setScreenOn(appContext, true);
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) == true) {
                    eventType = EventType.SCREEN_OFF.ordinal();
                    screenStateTracker.setScreenOn(appContext, false);
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) == true) {
                    eventType = EventType.USER_PRESENT.ordinal();
                    // USER_PRESENT, which arrives after unlock, marks the screen as no longer
                    // locked.
                    screenStateTracker.setScreenLocked(false);
                }

                if (eventType == EventType.UNKNOWN.ordinal()) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putInt("type", eventType);
                eventBus.dispatchEvent(bundle);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
