/*
 * Adapts the Moat analytics library to the SDK's TrackingListener callbacks, so one instance
 * measures one ad as an image, video or WebView. The static create() makes an instance only when a
 * partner code is set, and then for every VPAID ad or for a random share of the rest;
 * isSupported() caches in a process-wide flag whether the library can run at all. setAudible()
 * opens a tracking session once a view is attached, by building the tracker that matches the
 * content type. The video callbacks then feed Moat events in order: setDuration, onPlayComplete
 * (which calls trackVideoAd), then progress, quartile and completion events. Work that touches a
 * tracker runs on the main thread, and calls from other threads are posted to the given handler.
 */
package com.elderix.sdk.ui.viewability;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.scheduler.CallbackHandler;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.ui.viewability.ViewabilityTracker.ContentType;
import com.elderix.sdk.ui.viewability.ViewabilityTracker.TrackingListener;
import com.elderix.sdk.util.EnvironmentInfo;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.util.ThreadUtils;
import com.moat.analytics.mobile.iwow.MoatAdEvent;
import com.moat.analytics.mobile.iwow.MoatAdEventType;
import com.moat.analytics.mobile.iwow.MoatAnalytics;
import com.moat.analytics.mobile.iwow.MoatFactory;
import com.moat.analytics.mobile.iwow.MoatOptions;
import com.moat.analytics.mobile.iwow.NativeDisplayTracker;
import com.moat.analytics.mobile.iwow.ReactiveVideoTracker;
import com.moat.analytics.mobile.iwow.ReactiveVideoTrackerPlugin;
import com.moat.analytics.mobile.iwow.WebAdTracker;

import app.filetask.MacroResolver;
import app.filetask.TrackingConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoatTracker implements TrackingListener {
    /**
     * Handler that receives tracker work called off the main thread; when it is null, such calls
     * are dropped.
     */
    private Handler handler;

    /**
     * Shared by all instances: -1 means not yet checked, 0 unsupported, 1 supported. Any failure
     * to create a factory or tracker sets it to 0, which turns off Moat for every later tracker in
     * the process.
     */
    private static int supportState = -1;

    private JSONObject config;
    /**
     * Overwritten by create() with the configured partner code, which is passed to the video
     * tracker plugin.
     */
    private String partnerCode = "MOAT_VIDEO_PARTNER_CODE_PLACEHOLDER";

    private Context context = null;
    private MoatFactory moatFactory = null;
    /**
     * Last volume sent to the video tracker, so the same value is not sent twice; stopTracking
     * resets it to -1.
     */
    private double volume = -1;
    private ReactiveVideoTracker videoTracker = null;
    private NativeDisplayTracker displayTracker = null;
    private WebAdTracker webTracker = null;
    private AdUnit adModel = null;
    private Map<String, String> extraParams = null;
    private String deviceInfo = null;
    private String adPlacement = null;
    private String adGroup = null;
    private String appInfo = null;
    private ContentType adType = ContentType.IMAGE;

    private View adView = null;

    private int duration = 0;
    private int firstQuartile;
    private int midPoint;
    private int thirdQuartile;

    /**
     * True from setAudible until stopTracking; every track and dispatch method checks it.
     */
    private boolean tracking = false;

    private boolean isVpaidAd = false;
    /**
     * Holds both event-type names and ContentType names for the current session. A type is added
     * here when it is sent, and setAudible clears the set when a new session starts.
     */
    private Set<String> trackedEvents = new HashSet<String>();

    /**
     * If isSupported() is false, every field stays at its default and the instance does nothing,
     * because each action checks moatFactory first. extraParams is set before the factory, so a
     * non-null moatFactory implies a non-null extraParams.
     */
    private MoatTracker(Context context, Handler handler, AdUnit adModel, ContentType adType) {
        if (MoatTracker.isSupported()) {
            this.context = context;
            this.handler = handler;
            this.adModel = adModel;
            this.deviceInfo = EnvironmentInfo.getDeviceInfo(context);
            this.appInfo = EnvironmentInfo.getAppInfo(context);
            this.adType = adType;
            this.isVpaidAd = this.adModel.isVpaid();

            try {
                this.extraParams = new HashMap<String, String>();
                this.moatFactory = MoatFactory.create();

                if (this.moatFactory == null) {
                    // A null factory marks Moat unsupported for the whole process, and release()
                    // nulls the factory so this instance stays inert.
                    MoatTracker.supportState = 0;
                    this.release();
                    Logger.logDebug("MOAT", "get null MoatFactory");
                } else {
                    Logger.logDebug("MOAT", "create Moat tracking");
                }
            } catch (Throwable t) {
                MoatTracker.supportState = 0;
                this.release();
                Logger.logDebug("MOAT", "create Moat fail %s", t.toString());
                Logger.logException(t);
            }
        }
    }

    /**
     * Creates a MoatTracker for VPAID ads, or for other ads with the configured ratio.
     */
    public static MoatTracker create(Context context, Handler handler, AdUnit adUnit, ContentType adType, JSONObject config) {
        // Returns null if any argument is null, the partner code is empty or the sampling draw
        // fails. When Moat is unsupported, it returns an inert instance.
        if (context != null && adUnit != null && config != null) {
            String partnerCode = config.optString("partnerCode", "");
            MoatTracker signalTracker = null;

            if (!partnerCode.isEmpty()) {
                boolean enabled = false;

                // VPAID ads are always tracked; the check matches on the format's string form.
                if (adUnit.getFormat().toString().contains("VPAID")) {
                    enabled = true;
                } else {
                    double ratio = config.optDouble("ratio", 0.0);
                    Random r = new Random();
                    // nextDouble() is in [0, 1), so ratio 0.25 tracks about one non-VPAID ad in
                    // four, ratio 0 (also the default when the key is absent) tracks none, and a
                    // ratio of 1 or more tracks all.
                    if (r.nextDouble() < ratio) {
                        enabled = true;
                    }
                }

                if (enabled) {
                    signalTracker = new MoatTracker(context, handler, adUnit, adType);
                    signalTracker.partnerCode = partnerCode;
                    signalTracker.config = config;
                }
            }
            return signalTracker;
        }
        return null;
    }

    /**
     * Fills params with one entry per key of the config's "info" object. Each value has its macros
     * resolved against the SDK macro map and the ad's tracking info. Existing keys are
     * overwritten; a JSONException stops the loop, so params may be only partly filled.
     */
    void fillExtraParams(Map<String, String> params, String appInfo, String zoneId, String placementId) {
        if (this.config != null) {
            JSONObject info = this.config.optJSONObject("info");
            if (info != null) {
                Iterator<?> keys = info.keys();
                JSONObject obj = this.adModel.getTrackingInfo();
                try {
                    if (obj == null) {
                        obj = new JSONObject();
                    } else {
                        // Copies through a string round trip so that the puts below do not change
                        // the ad model's own tracking JSON.
                        obj = new JSONObject(obj.toString());
                    }

                    // Adds the keys "PLACEMENT" and "GROUP" for macro lookup. Each falls back to
                    // "UNKNOWN" when empty; for example, a null slot id resolves as "UNKNOWN".
                    obj.put("placement".toUpperCase(),
                            StringUtils.isEmpty(placementId) ? "UNKNOWN" : placementId);
                    obj.put("group".toUpperCase(),
                            StringUtils.isEmpty(zoneId) ? "UNKNOWN" : zoneId);

                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        String value = info.optString(key);
                        value = MacroResolver.resolve(value, SdkManager.getInstance(context).getSdkConfig().getMacroMap(),
                                TrackingConfig.parse(obj.toString()));
                        params.put(key, value);
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Returns null when any input is null or creation fails. The extra params are filled only
     * after the tracker exists, because they are first used later by trackVideoAd in
     * onPlayComplete. Here apkName is the zone id, which fillExtraParams takes as its group value.
     */
    private ReactiveVideoTracker createVideoTracker(MoatFactory factory, Map<String, String> params, AdUnit adModel, String deviceInfo, String adPlacement, String appInfo, String apkName) {
        ReactiveVideoTracker tracker = null;
        if (factory != null && params != null && adModel != null && deviceInfo != null && adPlacement != null && appInfo != null) {
            try {
                tracker = factory.createCustomTracker(new ReactiveVideoTrackerPlugin(this.partnerCode));
                if (tracker != null) {
                    this.fillExtraParams(params, appInfo, apkName, adPlacement);
                    Logger.logDebug("MOAT", "NativeVideoTracker is created for adid %d", adModel.getAdId());
                } else {
                    MoatTracker.supportState = 0;
                    this.release();
                    Logger.logDebug("MOAT", "create NativeVideoTracker null");
                }
            } catch (Throwable t) {
                MoatTracker.supportState = 0;
                this.release();
                Logger.logDebug("MOAT", "create NativeVideoTracker fail %s", t.toString());
                Logger.logException(t);
            }
        }

        return tracker;
    }

    /**
     * The params are filled before the tracker is created, because the factory takes them at
     * creation. A null result or an exception disables Moat for the process and releases this
     * instance.
     */
    private NativeDisplayTracker createDisplayTracker(View adView, MoatFactory factory, Map<String, String> params, AdUnit adModel, String deviceInfo, String adPlacement, String appInfo, String apkName) {
        NativeDisplayTracker tracker = null;
        if (adView != null && factory != null && params != null && adModel != null && deviceInfo != null && adPlacement != null && appInfo != null) {
            try {
                this.fillExtraParams(params, appInfo, apkName, adPlacement);
                tracker = factory.createNativeDisplayTracker(adView, params);

                if (tracker != null) {
                    Logger.logDebug("MOAT", "NativeDisplayTracker is created for adid %d", adModel.getAdId());
                } else {
                    MoatTracker.supportState = 0;
                    this.release();
                    Logger.logDebug("MOAT", "create NativeDisplayTracker null");
                }
            } catch (Throwable t) {
                MoatTracker.supportState = 0;
                this.release();
                Logger.logDebug("MOAT", "create NativeDisplayTracker fail %s", t.toString());
                Logger.logException(t);
            }
        }

        return tracker;
    }

    private WebAdTracker createWebTracker(WebView webView, MoatFactory factory) {
        WebAdTracker tracker = null;
        if (webView != null && factory != null) {
            try {
                tracker = factory.createWebAdTracker(webView);

                if (tracker == null) {
                    MoatTracker.supportState = 0;
                    this.release();
                    Logger.logDebug("MOAT", "create WebAdTracker null");
                }
            } catch (Throwable t) {
                MoatTracker.supportState = 0;
                this.release();
                Logger.logDebug("MOAT", "create WebAdTracker fail %s", t.toString());
                Logger.logException(t);
            }
        }

        return tracker;
    }

    @Override
    public void onResume() {
    }

    /**
     * Starts the library only when the serving config enables Moat; startMoat always runs on the
     * main thread, either at once or posted to the main looper.
     */
    public static void init(final Application application, final boolean debug) {
        if (application != null) {
            ServingConfig config = SdkManager.getInstance(application).getServingConfig();
            if (config != null && config.isMoatEnabled()) {
                if (ThreadUtils.isMainThread()) {
                    MoatTracker.startMoat(application, debug);
                } else {
                    CallbackHandler handler = new CallbackHandler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MoatTracker.startMoat(application, debug);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs dispatchEvent at once on the main thread, otherwise posts it to the handler. The posted
     * runnable catches Throwable so that a tracker exception is logged instead of thrown on the
     * handler's thread.
     */
    private void sendEvent(final MoatAdEventType type, final int position, final boolean unique) {
        if (ThreadUtils.isMainThread()) {
            this.dispatchEvent(type, position, unique);
        } else {
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dispatchEvent(type, position, unique);
                        } catch (Throwable e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    }

    private void setVolume(final boolean on) {
        if (ThreadUtils.isMainThread()) {
            this.setPlayerVolume(on);
        } else {
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setPlayerVolume(on);
                        } catch (Throwable e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * The unique flag sends a type at most once per session, while non-unique types such as
     * PLAYING and PAUSED may repeat. Once COMPLETE has been recorded, no further event of any kind
     * is sent.
     */
    private void dispatchEvent(MoatAdEventType type, int position, boolean unique) {
        if (this.tracking &&
            this.moatFactory != null &&
            this.videoTracker != null &&
            this.adModel != null &&
            (!unique || !trackedEvents.contains(type.toString())) && !trackedEvents.contains(MoatAdEventType.AD_EVT_COMPLETE.toString())) {
            trackedEvents.add(type.toString());
            MoatAdEvent event = new MoatAdEvent(type, position);
            this.videoTracker.dispatchEvent(event);
            Logger.logDebug("MOAT", "moat dispatchEvent type = " + type + " position %d for adid %d", position, adModel.getAdId());
        }
    }

    private static void startMoat(Application application, boolean debug) {
        try {
            MoatOptions options = new MoatOptions();
            // Sets the options' field a to the debug flag before start() receives the options.
            options.a = debug;
            MoatAnalytics.getInstance().start(options, application);
            MoatAnalytics.getInstance().prepareNativeDisplayTracking("MOAT_DISPLAY_PARTNER_CODE_PLACEHOLDER");
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Sends MoatAdEvent.b when on is true and MoatAdEvent.c when it is false, only while a session
     * runs, before COMPLETE, and only when the value differs from the last one sent.
     */
    private void setPlayerVolume(boolean on) {
        if (this.tracking &&
            !trackedEvents.contains(MoatAdEventType.AD_EVT_COMPLETE.toString()) &&
            MoatTracker.isSupported() &&
            this.moatFactory != null &&
            this.videoTracker != null &&
            this.adModel != null &&
            this.volume != (on ? MoatAdEvent.b : MoatAdEvent.c)) {
            this.volume = on ? MoatAdEvent.b : MoatAdEvent.c;
            this.videoTracker.setPlayerVolume(this.volume);
            Logger.logDebug("MOAT", "moat setPlayerVolume for adid %d, volume: %f", adModel.getAdId(), this.volume);
        }
    }

    /**
     * Returns the "moat2" array of the ad's viewability config, or null when the ad or its config
     * is missing.
     */
    public static JSONArray getMoat2Config(AdUnit adModel) {
        if (adModel != null && adModel.getViewabilityConfig() != null) {
            return adModel.getViewabilityConfig().optJSONArray("moat2");
        }
        return null;
    }

    private void fireFirstQuartile(int position) {
        this.sendEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, position, true);
    }

    private void fireMidPoint(int position) {
        this.sendEvent(MoatAdEventType.AD_EVT_MID_POINT, position, true);
    }

    private void fireThirdQuartile(int position) {
        this.sendEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, position, true);
    }

    /**
     * Records the IMAGE key before calling a(), so each session calls it at most once.
     */
    private void trackImageAd() {
        if (this.moatFactory != null &&
            !trackedEvents.contains(ContentType.IMAGE.toString()) &&
            this.adModel != null &&
            this.displayTracker != null &&
            this.tracking) {
            for (String key : this.extraParams.keySet()) {
                Logger.logDebug("MOAT", "moat trackImageAd key %s value %s", key, this.extraParams.get(key));
            }

            trackedEvents.add(ContentType.IMAGE.toString());
            this.displayTracker.a();
            Logger.logDebug("MOAT", "moat trackImageAd for adid %d", adModel.getAdId());
        }
    }

    /**
     * Runs once per session, in the same way as trackImageAd, for WebView ads.
     */
    private void trackWebViewAd() {
        if (this.moatFactory != null &&
            !trackedEvents.contains(ContentType.WEBVIEW.toString()) &&
            this.webTracker != null &&
            this.adModel != null &&
            this.tracking) {
            trackedEvents.add(ContentType.WEBVIEW.toString());
            this.webTracker.a();
            Logger.logDebug("MOAT", "moat trackWebViewAd for adid %d", adModel.getAdId());
        }
    }

    private void startImageTracking() {
        if (ThreadUtils.isMainThread()) {
            this.trackImageAd();
        } else {
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            trackImageAd();
                        } catch (Throwable e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    }

    private void startWebViewTracking() {
        if (ThreadUtils.isMainThread()) {
            this.trackWebViewAd();
        } else {
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            trackWebViewAd();
                        } catch (Throwable e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stops only one tracker, checking video, then display, then web, which matches setAudible
     * creating at most one per session.
     */
    private void stopTracking() {
        if (this.tracking) {
            // adModel may already be null here when release() ran before a posted stopTracking, so
            // the log falls back to id 0.
            int adId = (this.adModel != null) ? this.adModel.getAdId() : 0;

            if (videoTracker != null) {
                videoTracker.b();
                videoTracker = null;

                Logger.logDebug("MOAT", "NativeVideoTracker stopTracking for adid %d", adId);
            } else if (displayTracker != null) {
                displayTracker.b();
                displayTracker = null;

                Logger.logDebug("MOAT", "NativeDisplayTracker stopTracking for adid %d", adId);
            } else if (webTracker != null) {
                webTracker.b();
                webTracker = null;

                Logger.logDebug("MOAT", "WebAdTracker stopTracking for adid %d", adId);
            }

            // Resetting volume makes the next session's first setPlayerVolume call compare against
            // -1 rather than against a value from the session that just ended.
            this.volume = -1;
            this.tracking = false;
        }
    }

    /**
     * Lazily decides support once and caches it in supportState. Devices below API 21 are never
     * supported; later failures elsewhere can still change the cached value from 1 to 0.
     */
    public static boolean isSupported() {
        if (MoatTracker.supportState == -1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                MoatTracker.supportState = 0;
            } else {
                try {
                    // Probes whether the Moat SDK classes are available
                    MoatOptions options = new MoatOptions();
                    MoatTracker.supportState = 1;
                } catch (Throwable t) {
                    // Catching Throwable also covers the errors raised when library classes cannot
                    // be loaded.
                    MoatTracker.supportState = 0;
                }
            }

            Logger.logWarning("is support moat sdk " + (MoatTracker.supportState == 1));
        }

        return (MoatTracker.supportState == 1);
    }

    // -- TrackingListener --
    @Override
    public void attachView(View view) {
        // A null view is ignored, and attaching a new view does not restart a session that is
        // already running.
        if (view != null && this.adView != view) {
            this.adView = view;
        }
    }

    @Override
    public void detachView(View view) {
    }

    @Override
    public void reportProgress(int position) {
        // Video events pass only after onPlayComplete has called trackVideoAd and recorded the
        // VIDEO key. ContentType names and event-type names share one set, so their string forms must
        // not collide.
        if (this.trackedEvents.contains(ContentType.VIDEO.toString())) {
            // STOPPED is unique, so only the first progress report after trackVideoAd sends it.
            this.sendEvent(MoatAdEventType.AD_EVT_STOPPED, position, true);
        }
    }

    @Override
    public void setSlotId(String slotId) {
        if (slotId != null) {
            this.adPlacement = slotId;
        }
    }

    @Override
    public void setZoneId(String zoneId) {
        if (zoneId != null) {
            this.adGroup = zoneId;
        }
    }

    @Override
    public void setAudible(boolean audible) {
        // Only the first call with an attached view and no running session starts tracking; the
        // audible value itself is not used.
        synchronized (this) {
            if (this.adView != null && !this.tracking) {
                this.trackedEvents.clear();
                // tracking is set before the trackers are built, because trackImageAd and
                // trackWebViewAd check it. If creation fails, release() on the main thread stops
                // the session again.
                this.tracking = true;

                switch (this.adType) {
                    case IMAGE:
                        this.displayTracker = this.createDisplayTracker(this.adView, this.moatFactory, this.extraParams, this.adModel, deviceInfo, this.adPlacement, this.appInfo, this.adGroup);
                        this.startImageTracking();
                        break;
                    case VIDEO:
                        // Video only builds the tracker here; Moat starts measuring later, when
                        // onPlayComplete calls trackVideoAd.
                        this.videoTracker = this.createVideoTracker(this.moatFactory, this.extraParams, this.adModel, deviceInfo, this.adPlacement, this.appInfo, this.adGroup);
                        break;
                    case WEBVIEW:
                        // A WEBVIEW ad whose view is not a WebView keeps tracking true with no
                        // tracker, so every later event is ignored until stopTracking.
                        if (this.adView instanceof WebView) {
                            this.webTracker = this.createWebTracker((WebView)this.adView, this.moatFactory);
                            this.startWebViewTracking();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean isViewAttached() {
        // Reports whether a session is running, not whether a view was attached.
        return this.tracking;
    }

    @Override
    public String describe() {
        return "MOAT";
    }

    /**
     * Quartile marks use integer division: a duration of 10000 gives 2500, 5000 and 7500, and 10
     * gives 2, 5 and 7 (30 / 4).
     */
    @Override
    public void setDuration(int duration) {
        this.duration = duration;
        this.firstQuartile = this.duration / 4;
        this.midPoint = this.duration / 2;
        this.thirdQuartile = this.duration * 3 / 4;
    }

    @Override
    public void onTimeChanged(int position) {
        // Tests are strict, and the events are unique, so each quartile is sent once, at the first
        // position past its mark. For example, with duration 10000, position 5001 sends the first
        // quartile and the midpoint together. Before setDuration all marks are 0, so any positive
        // position sends all three.
        if (position > this.firstQuartile) {
            this.fireFirstQuartile(position);
        }

        if (position > this.midPoint) {
            this.fireMidPoint(position);
        }

        if (position > this.thirdQuartile) {
            this.fireThirdQuartile(position);
        }
    }

    @Override
    public void onDurationSet(int duration) {
        // COMPLETE is sent only after trackVideoAd, and after it dispatchEvent and setPlayerVolume
        // send nothing more this session.
        if (!this.trackedEvents.contains(ContentType.VIDEO.toString())) return;
        this.sendEvent(MoatAdEventType.AD_EVT_COMPLETE, duration, true);
    }

    @Override
    public void onPlayComplete() {
        // Starts Moat video measurement once per session with the current extra params, duration
        // and view. Recording the VIDEO key afterwards is what lets the play, pause, progress and
        // completion callbacks send events. If setDuration has not run, 0 is passed as the
        // duration.
        if (this.moatFactory != null &&
            !trackedEvents.contains(ContentType.VIDEO.toString()) &&
            this.videoTracker != null &&
            this.adModel != null &&
            this.tracking) {
            for (String key : this.extraParams.keySet()) {
                Logger.logDebug("MOAT", "moat trackVideoAd key %s value %s", key, this.extraParams.get(key));
            }

            this.videoTracker.trackVideoAd(this.extraParams, this.duration, this.adView);
            trackedEvents.add(ContentType.VIDEO.toString());
            Logger.logDebug("MOAT", "moat trackVideoAd duration %d for adid %d", this.duration, adModel.getAdId());
        }
    }

    @Override
    public void onPlayStartedAt(int position) {
        if (this.trackedEvents.contains(ContentType.VIDEO.toString())) {
            // PLAYING is not unique, so each resume sends it again until COMPLETE.
            this.sendEvent(MoatAdEventType.AD_EVT_PLAYING, position, false);
        }
    }

    @Override
    public void onPlayPaused(int position) {
        if (this.trackedEvents.contains(ContentType.VIDEO.toString())) {
            this.sendEvent(MoatAdEventType.AD_EVT_PAUSED, position, false);
        }
    }

    @Override
    public void onOffScreen() {
        // On the main thread the session stops at once; otherwise stopTracking is posted and runs
        // later.
        synchronized (this) {
            if (ThreadUtils.isMainThread()) {
                this.stopTracking();
            } else {
                if (this.handler != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                stopTracking();
                            } catch (Throwable e) {
                                Logger.logException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Tells viewability tracker that it's no longer needed
     */
    @Override
    public void release() {
        // When called off the main thread, the fields below are cleared before the posted
        // stopTracking runs, so that stop logs ad id 0.
        this.onOffScreen();
        this.context = null;
        this.adModel = null;
        this.moatFactory = null;
        this.config = null;
    }

    @Override
    public void onAudioLevel(int level) {
        // Passes the level through as the position of a COMPLETE event, under the same VIDEO-key
        // rule as onDurationSet.
        this.onDurationSet(level);
    }

    @Override
    public void onVolumeChange(int level, double positionMillis) {
    }

    @Override
    public void onVolumeStartUpdate(int level, double positionMillis) {
        // Start of a volume update sends the on value, and its end sends the off value; level and
        // position are not used.
        this.setVolume(true);
    }

    @Override
    public void onVolumeEndUpdate(int level, double positionMillis) {
        this.setVolume(false);
    }

    @Override
    public void onAdPaused() {
    }

    @Override
    public boolean isVisible() {
        // Returns whether the ad model was VPAID at construction, a value that release() does not
        // clear.
        return this.isVpaidAd;
    }

    @Override
    public void onProgressChanged(int progress) {
        // START is unique, so only the first progress callback of a session sends it, with the
        // progress value as its position.
        this.sendEvent(MoatAdEventType.AD_EVT_START, progress, true);
    }
}
