/*
 * Reports video ad playback events and volume to an AVID managed video session for IAS measurement
 * scripts. The static create method samples script URLs from the ad's viewability config and
 * returns null when none apply. setAudible starts a session on the main thread: it registers the
 * attached view, injects the scripts with macros resolved from ad metadata, and registers views
 * collected as obstructions. Player callbacks map to events through dispatchEvent and fireEvent.
 * Those deduplicate through firedEvents and stop once COMPLETE or STOPPED is recorded. onOffScreen
 * and release end the session.
 */
package com.elderix.sdk.ui.viewability;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.config.BuildConfig;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.util.ThreadUtils;
import com.aldevio.avid.library.torrobex.session.AvidAdSessionManager;
import com.aldevio.avid.library.torrobex.session.AvidManagedVideoAdSession;
import com.aldevio.avid.library.torrobex.session.ExternalAvidAdSessionContext;
import com.aldevio.avid.library.torrobex.video.AvidVideoPlaybackListener;

import app.filetask.MacroResolver;
import app.filetask.TrackingConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IasViewabilityTracker implements ViewabilityTracker.TrackingListener {
    // -1 not checked yet, 0 unsupported, 1 supported
    private static int iasSupportState = -1;
    private Context context = null;
    private Activity activity = null;
    private AdUnit ad = null;
    private Handler handler = null;
    private ViewabilityTracker.ContentType adType = null;
    private View adView = null;
    private String placement = null;
    private CacheStore dataManager = null;
    private ArrayList<String> scriptUrls = null;
    /**
     * Quartile thresholds in milliseconds, all 0 until setDuration is called.
     */
    private int firstQuartile = 0;
    private int midpoint = 0;
    private int thirdQuartile = 0;
    /**
     * -1 means no volume has been set in this session yet, so the first real value always counts
     * as a change.
     */
    private double volume = -1.0d;
    private boolean muted = true;
    private boolean sessionActive = false;
    private boolean skippable = false;
    /**
     * Names of the events recorded in the current session. They are used to drop duplicates and to
     * limit volume reports to the span from START until COMPLETE or STOPPED.
     */
    private HashSet<String> firedEvents = null;
    /**
     * Views with weak keys are registered as friendly obstructions on the next startSession; the
     * stored value is always an empty string.
     */
    private WeakHashMap<View, String> obstructions = null;
    private ExternalAvidAdSessionContext sessionContext = null;
    private AvidManagedVideoAdSession adSession = null;
    private AvidVideoPlaybackListener playbackListener = null;

    /**
     * Returns null when IAS is unsupported, any argument is null, the ad has no "ias" array in its
     * viewability config, or no script survives sampling.
     */
    public static IasViewabilityTracker create(Context context, Handler handler, AdUnit ad, ViewabilityTracker.ContentType adType) {
        JSONArray iasResources = null;
        if (!isSupported() || context == null || handler == null || ad == null || adType == null) {
            return null;
        }
        if (ad.getViewabilityConfig() != null) {
            iasResources = ad.getViewabilityConfig().optJSONArray("ias");
        }
        if (iasResources == null) {
            return null;
        }
        ArrayList<String> scripts = new ArrayList<>();
        int length = iasResources.length();
        // Each tracker draws once per entry: a ratio of 0.25 keeps a URL in about a quarter of
        // trackers, and a missing ratio defaults to 0.0, so that URL is never kept.
        for (int i = 0; i < length; i++) {
            String url;
            JSONObject resource = iasResources.optJSONObject(i);
            if (resource != null) {
                url = resource.optString("url", "");
                // Each script is sampled by its configured ratio.
                if (!url.isEmpty() && new Random().nextDouble() < resource.optDouble("ratio", 0.0d)) {
                    scripts.add(url);
                }
            }
        }
        if (scripts.isEmpty()) {
            return null;
        }
        return new IasViewabilityTracker(context, handler, ad, adType, scripts);
    }

    private IasViewabilityTracker(Context context, Handler handler, AdUnit ad, ViewabilityTracker.ContentType adType, ArrayList<String> scriptUrls) {
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) this.context;
        this.ad = ad;
        this.handler = handler;
        this.adType = adType;
        this.scriptUrls = scriptUrls;
        // The SDK config supplies the macro map used in injectScripts; when it is null, no scripts
        // are injected.
        this.dataManager = SdkManager.getInstance(this.context).getSdkConfig();
        this.skippable = ad.isSkippable();
        this.firedEvents = new HashSet();
        this.obstructions = new WeakHashMap();
        this.sessionContext = new ExternalAvidAdSessionContext(String.valueOf(BuildConfig.versionCode), true);
    }

    /**
     * Sends the volume only when it changes and playback lies between START and COMPLETE/STOPPED.
     * The value is scaled by 100 and truncated, so 0.35 becomes 35. The field updates even when
     * nothing is sent, so the same value later is not sent again.
     */
    private void setVolume(double volume) {
        if (this.volume != volume) {
            this.volume = volume;
            try {
                if (this.sessionActive && this.playbackListener != null && this.firedEvents.contains(EventType.START.toString()) && !this.firedEvents.contains(EventType.COMPLETE.toString()) && !this.firedEvents.contains(EventType.STOPPED.toString())) {
                    this.playbackListener.recordAdVolumeChangeEvent((int) (this.volume * 100.0d));
                }
            } catch (Throwable t) {
                Logger.logException(t);
            }
        }
    }

    /**
     * Session calls run on the main thread: a call from another thread is posted to the handler.
     */
    private void dispatchEvent(final EventType event, final boolean force) {
        if (ThreadUtils.isMainThread()) {
            fireEvent(event, force);
        } else {
            this.handler.post(new Runnable() {
                public void run() {
                    IasViewabilityTracker.this.fireEvent(event, force);
                }
            });
        }
    }

    private void fireEvent(EventType event, boolean force) {
        // Nothing is recorded without an active session, and nothing after COMPLETE or STOPPED,
        // until startSession clears firedEvents.
        if (this.sessionActive && this.playbackListener != null && !this.firedEvents.contains(EventType.COMPLETE.toString()) && !this.firedEvents.contains(EventType.STOPPED.toString())) {
            // Without force, each event fires at most once per session; RESUME, PAUSE and CLICK
            // are dispatched with force so they can repeat.
            if (force || !this.firedEvents.contains(event.toString())) {
                try {
                    // The event is marked before the session call, so a call that throws still
                    // counts as fired and is not retried.
                    this.firedEvents.add(event.toString());
                    switch (event) {
                        case LOADED:
                            // LOADED also marks the deferred session as ready before recording the
                            // loaded event.
                            this.adSession.getAvidDeferredAdSessionListener().recordReadyEvent();
                            this.playbackListener.recordAdLoadedEvent();
                            return;
                        case START:
                            this.playbackListener.recordAdStartedEvent();
                            this.playbackListener.recordAdVideoStartEvent();
                            this.playbackListener.recordAdImpressionEvent();
                            return;
                        case RESUME:
                            this.playbackListener.recordAdPlayingEvent();
                            return;
                        case PAUSE:
                            this.playbackListener.recordAdPausedEvent();
                            return;
                        case STOPPED:
                            this.playbackListener.recordAdStoppedEvent();
                            return;
                        case SKIP:
                            this.playbackListener.recordAdSkippedEvent();
                            return;
                        case FIRST_QUARTILE:
                            this.playbackListener.recordAdVideoFirstQuartileEvent();
                            return;
                        case MIDPOINT:
                            this.playbackListener.recordAdVideoMidpointEvent();
                            return;
                        case THIRD_QUARTILE:
                            this.playbackListener.recordAdVideoThirdQuartileEvent();
                            return;
                        case COMPLETE:
                            // COMPLETE records a stop as well, and its entry in firedEvents then
                            // blocks every later event in this session.
                            this.playbackListener.recordAdCompleteEvent();
                            this.playbackListener.recordAdStoppedEvent();
                            return;
                        case CLICK:
                            this.playbackListener.recordAdClickThruEvent();
                            return;
                        default:
                            return;
                    }
                } catch (Throwable t) {
                    Logger.logException(t);
                    return;
                }
            }
            return;
        }
    }

    /**
     * The result is cached in a static field: below Lollipop it is unsupported, otherwise it
     * depends on whether the AVID session context class can be loaded.
     */
    public static boolean isSupported() {
        if (iasSupportState == -1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                iasSupportState = 0;
            } else {
                try {
                    Class.forName("com.aldevio.avid.library.torrobex.session.ExternalAvidAdSessionContext");
                    iasSupportState = 1;
                } catch (ClassNotFoundException e) {
                    iasSupportState = 0;
                }
            }
            Logger.logDebug("IAS is supported: " + (iasSupportState == 1), new Object[0]);
            Logger.logVerboseTagged("IAS", "IAS is supported: " + (iasSupportState == 1), new Object[0]);
        }
        return iasSupportState == 1;
    }

    /**
     * Builds macro values from a copy of the ad metadata, using upper-case keys that override
     * those in the metadata. Missing values become "UNKNOWN". Each script URL is resolved against
     * the SDK macro map and injected into the current session. If building the JSON fails, no
     * script is injected.
     */
    private void injectScripts() {
        if (this.dataManager != null) {
            TrackingConfig config;
            try {
                String id;
                JSONObject creativeData = this.ad.getMeta();
                if (creativeData != null) {
                    id = creativeData.optString("ad_id".toUpperCase(Locale.ROOT), "UNKNOWN");
                } else {
                    id = "UNKNOWN";
                }
                String creativeId = String.valueOf(this.ad.getCreativeId());
                // A creative id of -1 or 0 from the ad unit is replaced by CREATIVE_ID from the
                // metadata, if present.
                if (creativeId.equals("-1") || creativeId.equals("0")) {
                    if (creativeData != null) {
                        creativeId = creativeData.optString("creative_id".toUpperCase(Locale.ROOT), "UNKNOWN");
                    } else {
                        creativeId = "UNKNOWN";
                    }
                }
                String campaignId = String.valueOf(this.ad.getCampaignId());
                JSONObject params = creativeData == null ? new JSONObject() : new JSONObject(creativeData.toString());
                params.put("adid".toUpperCase(Locale.ROOT), this.ad.getAdId());
                params.put("ad_id".toUpperCase(Locale.ROOT), StringUtils.isEmpty(id) ? "UNKNOWN" : id);
                params.put("placement".toUpperCase(Locale.ROOT), StringUtils.isEmpty(this.placement) ? "UNKNOWN" : this.placement);
                params.put("campaign_id".toUpperCase(Locale.ROOT), StringUtils.isEmpty(campaignId) ? "UNKNOWN" : campaignId);
                params.put("creative_id".toUpperCase(Locale.ROOT), StringUtils.isEmpty(creativeId) ? "UNKNOWN" : creativeId);
                params.put("provider_id".toUpperCase(Locale.ROOT), this.ad.getProviderId());
                params.put("unit_id".toUpperCase(Locale.ROOT), this.ad.getUnitId());
                config = TrackingConfig.parse(params.toString());
            } catch (JSONException e) {
                Logger.logException(e);
                return;
            }
            for (String url : this.scriptUrls) {
                String resolved = MacroResolver.resolve(url, this.dataManager.getMacroMap(), config);
                this.adSession.injectJavaScriptResource(resolved);
            }
            return;
        }
        Logger.logWarning("[injectUrls] mDataManager is null");
    }

    /**
     * Needs an attached view, otherwise it does nothing. Any earlier session is ended first, so
     * each call starts fresh.
     */
    private void startSession() {
        try {
            if (this.adView == null) {
                return;
            }
            stopSession();
            // Only VIDEO content opens a session; for any other type adSession stays null after
            // stopSession and sessionActive ends up false.
            switch (this.adType) {
                case VIDEO:
                    this.adSession = AvidAdSessionManager.startAvidManagedVideoAdSession(this.context, this.sessionContext);
                    this.playbackListener = this.adSession.getAvidVideoPlaybackListener();
                    this.adSession.registerAdView(this.adView, this.activity);
                    injectScripts();
                    break;
                default:
                    break;
            }
            for (View obstruction : this.obstructions.keySet()) {
                if (this.adSession != null) {
                    this.adSession.registerFriendlyObstruction(obstruction);
                }
            }
            // Clearing the record lets every event fire again in the new session.
            this.firedEvents.clear();
            this.sessionActive = this.adSession != null;
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    private void stopSession() {
        this.sessionActive = false;
        // Resetting to -1 makes the first volume in the next session count as a change.
        this.volume = -1.0d;
        try {
            if (this.adSession != null) {
                this.adSession.unregisterAdView(this.adView);
                this.adSession.endSession();
                this.adSession = null;
                this.playbackListener = null;
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    @Override
    public void onPlayStartedAt(int currentTime) {
        dispatchEvent(EventType.RESUME, true);
    }

    @Override
    public void onTimeChanged(int timeMs) {
        // For a duration of 30,000 ms the thresholds are 7,500, 15,000 and 22,500. A time of
        // 16,000 dispatches the first quartile and the midpoint, and repeats are dropped because
        // force is false. setDuration must come before time updates, since with 0 thresholds any
        // positive time passes all three.
        if (timeMs > this.firstQuartile) {
            dispatchEvent(EventType.FIRST_QUARTILE, false);
        }
        if (timeMs > this.midpoint) {
            dispatchEvent(EventType.MIDPOINT, false);
        }
        if (timeMs > this.thirdQuartile) {
            dispatchEvent(EventType.THIRD_QUARTILE, false);
        }
    }

    @Override
    public void setDuration(int durationMs) {
        // Integer division truncates: a duration of 10,001 gives 2,500, 5,000 and 7,500.
        this.firstQuartile = durationMs / 4;
        this.midpoint = durationMs / 2;
        this.thirdQuartile = (durationMs * 3) / 4;
    }

    @Override
    public void onDurationSet(int currentTime) {
        // Records COMPLETE and then ends the session through onOffScreen.
        dispatchEvent(EventType.COMPLETE, false);
        onOffScreen();
    }

    @Override
    public void onAudioLevel(int level) {
        dispatchEvent(EventType.SKIP, false);
    }

    @Override
    public void onPlayPaused(int currentTime) {
        dispatchEvent(EventType.PAUSE, true);
    }

    @Override
    public void onProgressChanged(int level) {
        dispatchEvent(EventType.START, false);
    }

    @Override
    public void reportProgress(int progress) {
        // Records STOPPED and then ends the session.
        dispatchEvent(EventType.STOPPED, false);
        onOffScreen();
    }

    @Override
    public void onPlayComplete() {
        dispatchEvent(EventType.LOADED, false);
    }

    @Override
    public void onVolumeStartUpdate(int durationMs, double volumePercent) {
        // While muted, volume changes are reported as 0 until onVolumeEndUpdate clears the flag.
        this.muted = true;
        if (ThreadUtils.isMainThread()) {
            setVolume(0.0d);
        } else {
            this.handler.post(new Runnable() {
                public void run() {
                    IasViewabilityTracker.this.setVolume(0.0d);
                }
            });
        }
    }

    @Override
    public void onVolumeEndUpdate(int durationMs, final double volumePercent) {
        this.muted = false;
        if (ThreadUtils.isMainThread()) {
            setVolume(volumePercent);
        } else {
            this.handler.post(new Runnable() {
                public void run() {
                    IasViewabilityTracker.this.setVolume(volumePercent);
                }
            });
        }
    }

    @Override
    public void onVolumeChange(int durationMs, double volumePercent) {
        if (ThreadUtils.isMainThread()) {
            // A muted state overrides the requested level with 0.
            if (this.muted) {
                volumePercent = 0.0d;
            }
            setVolume(volumePercent);
            return;
        }
        final double requestedPercent = volumePercent;
        this.handler.post(new Runnable() {
            public void run() {
                double percent;
                IasViewabilityTracker iasViewabilityTracker = IasViewabilityTracker.this;
                // The flag is read when the posted task runs, not when it was posted.
                if (IasViewabilityTracker.this.muted) {
                    percent = 0.0d;
                } else {
                    percent = requestedPercent;
                }
                iasViewabilityTracker.setVolume(percent);
            }
        });
    }

    @Override
    public void onAdPaused() {
        dispatchEvent(EventType.CLICK, true);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onOffScreen() {
        // Ending the session always happens on the main thread; from other threads it is posted to
        // the handler.
        synchronized (this) {
            if (ThreadUtils.isMainThread()) {
                stopSession();
            } else {
                this.handler.post(new Runnable() {
                    public void run() {
                        IasViewabilityTracker.this.stopSession();
                    }
                });
            }
        }
    }

    @Override
    public void attachView(View view) {
        // The view is only stored here and is registered when the next session starts.
        if (view != null && this.adView != view) {
            this.adView = view;
        }
    }

    @Override
    public void detachView(View view) {
        if (view != null) {
            // The view is registered as a friendly obstruction when the next session starts, not
            // in the one already running.
            this.obstructions.put(view, "");
        }
    }

    @Override
    public void setSlotId(String placement) {
        if (placement != null) {
            this.placement = placement;
        }
    }

    @Override
    public void setZoneId(String zoneId) {
    }

    @Override
    public void setAudible(boolean audible) {
        // Stores the flag in muted and starts a new session on the main thread; since startSession
        // clears firedEvents, each call begins a fresh event sequence.
        synchronized (this) {
            this.muted = audible;
            if (ThreadUtils.isMainThread()) {
                startSession();
            } else {
                this.handler.post(new Runnable() {
                    public void run() {
                        IasViewabilityTracker.this.startSession();
                    }
                });
            }
        }
    }

    @Override
    public boolean isViewAttached() {
        // True once any event was recorded or while a session is active.
        return this.firedEvents.size() > 0 || this.sessionActive;
    }

    @Override
    public boolean isVisible() {
        return this.skippable;
    }

    @Override
    public String describe() {
        return "IAS";
    }

    @Override
    public void release() {
        // The session is ended before the fields are cleared; after this the tracker cannot be
        // used again.
        onOffScreen();
        this.context = null;
        this.activity = null;
        this.ad = null;
        this.handler = null;
        this.adType = null;
        this.adView = null;
        this.placement = null;
        this.dataManager = null;
        this.scriptUrls.clear();
        this.scriptUrls = null;
        this.obstructions.clear();
        this.firedEvents.clear();
        this.firedEvents = null;
        this.sessionContext = null;
        this.playbackListener = null;
        this.sessionActive = false;
    }
}
