/*
 * Keeps the state of one ad request for a placement and runs it from the load call to display or
 * error. loadAdWithTimeout resets per-load fields, then either checks and starts the load at once
 * or, while the SDK manager is not initialized, polls through timeoutChecker on the handler.
 * startLoad asks the AdPreloader for an ad, synchronously when the timeout is 0 or through a
 * listener otherwise. The result goes to the subclass hooks isReadyToShow, showAd and onLoadError,
 * with reportEvent recording each outcome. The track* methods build ActionRequest objects from
 * adData and adView, and firedEvents decides whether an event counts as first or repeated.
 */
package app.filetask;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdPreloader;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.config.adbreak.AdBreakData;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.actions.Action;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.scheduler.AdPreloader.ResultHolder;
import com.elderix.sdk.scheduler.ActionThrottle.ActionRequest;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.ThreadUtils;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.RequestInfo;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Subclasses supply the render target, the readiness check, the display step and error delivery,
 * while this class owns request bookkeeping and event tracking.
 */
public abstract class BaseAd {
    protected String logTag = "";
    protected Context context = null;
    protected SdkManager manager = null;
    protected AdUnit adData = null;
    protected String placement = null;
    protected String placementType = null;
    protected String eventTag = null;
    protected String pendingTag = null;
    /**
     * Starts at 1 and is only read in this class: it goes into requestKey, every tracking request
     * and every reportEvent call.
     */
    protected int sequence = 1;
    protected Rect visibleRect = new Rect();
    /**
     * Events already sent once for the current ad; loadAdWithTimeout clears it when it throws away
     * an old ad view, so the next ad's events count as first again.
     */
    protected Set<EventType> firedEvents = new HashSet<>();
    protected WeakReference<View> viewRef = null;
    protected AdPreloader loader = null;
    /**
     * Set as a side effect of indexOfAdView to the parent of the last ad view it measured.
     */
    protected ViewGroup parentView = null;
    protected String appKey = "";
    protected BaseAdView adView = null;
    protected String requestId = null;
    protected int placementIndex = -1;
    /**
     * Position the previous ad view had in its parent, or -1 when there was none or it was
     * detached; attachAdView rejects a negative index.
     */
    protected int viewIndex = -1;
    /**
     * Number of ads the loader reports, or 1 without a loader.
     */
    protected int adMode;
    /**
     * breakType, breakValue and cuePointType come from the loader's ad break at load time, each -1
     * when there is none.
     */
    protected int breakType;
    protected long breakValue;
    protected int cuePointType;
    /**
     * Cleared at the start of each load and set once that attempt ends in success, error or
     * timeout. destroy tests it together with timeout to decide whether an unfinished timed
     * request still needs syncing.
     */
    protected boolean loadDone = false;
    protected boolean destroyed = false;
    protected boolean ready = false;
    protected boolean testMode = false;
    /**
     * Null here, yet loadAdWithTimeout, timeoutChecker and onAdLoaded call it without a null
     * check, so it must be set before a load.
     */
    protected Handler handler = null;
    /**
     * isAdVisible returns false whenever this is off, without asking the manager.
     */
    protected boolean trackingEnabled = true;
    /**
     * Load timeout in milliseconds, clamped to 0 or more. Exactly 0 selects the synchronous path
     * in startLoad.
     */
    protected long timeout = 0;
    /**
     * SystemClock.elapsedRealtime at load start; timeoutChecker measures elapsed time from it.
     */
    protected long startTime = 0;
    /**
     * -1 until a load sets it, either from the caller or from the manager's current time.
     */
    protected long bidTime = -1L;
    protected int loadCount = 0;
    /**
     * Captured once per instance and printed by toString.
     */
    protected int pid = android.os.Process.myPid();
    protected InternalRequestInfo internalRequest = null;

    /**
     * Built in startLoad as appKey_placement_sequence; for appKey "abc", placement "home" and
     * sequence 1 it is "abc_home_1".
     */
    private String requestKey = null;
    /**
     * Views registered before an ad view exists. Weak keys let views that are gone drop out, and
     * the value is always "".
     */
    protected WeakHashMap<View, String> trackedViews = null;

    /**
     * Checks in a fixed order: hibernation, render target, destroyed, then placement guard time.
     * Each failure sets loadDone and returns false, so the caller does not start a load.
     */
    private boolean canLoad() {
        if (manager.isDisabled()) {
            loadDone = true;
            Logger.logVerboseTagged(logTag, this + "SDK hibernate", new Object[0]);
            onLoadError(createError(placement, AdError.CODE_SDK_HIBERNATE, testMode));
            return false;
        }

        // Unlike the other checks, a missing render target only reports code 14 and calls no
        // onLoadError.
        if (getRenderTarget() == null) {
            loadDone = true;
            reportEvent(14, startTime, placementIndex, requestId);
            return false;
        }

        if (destroyed) {
            loadDone = true;
            Logger.logVerboseTagged(logTag, this + "App destroyed", new Object[0]);
            reportEvent(7, startTime, placementIndex, requestId);
            onLoadError(createError(placement, AdError.CODE_APP_CANCELED, testMode));
            return false;
        }

        // A placement inside its guard time is reported to the app as no fill.
        if (manager.isPlacementHidden(placement)) {
            loadDone = true;
            Logger.logVerboseTagged(logTag, this + "Request in guard time", new Object[0]);
            reportEvent(3, startTime, placementIndex, requestId);
            onLoadError(createError(placement, AdError.CODE_NO_FILL_ERROR, testMode));
            return false;
        }
        return true;
    }

    /**
     * Maps the status codes that the loader returns (holder.status or the listener's result) to an
     * AdError whose message carries the timeout. For example, result 9, placement "home", timeout
     * 3000 and testMode give "Request Test AD(home), timeout for 3000 milliseconds" with
     * CODE_REQUEST_TIMEOUT_ERROR.
     */
    public static AdError createTimedError(String placement, int result, long timeout, boolean testMode) {
        String message;
        int code = AdError.CODE_NO_FILL_ERROR;
        String tag = "";
        // A null placement is printed as the text "null" instead of failing in format.
        if (placement == null) {
            placement = "null";
        }

        if (testMode) {
            tag = "Test ";
        }

        // Statuses 4, 5 and 12 all become the init-not-ready error.
        switch (result) {
            case 4:
            case 5:
            case 12:
                message = String.format("Request %sAD(%s)(%d), SDK Init Not Ready Error", new Object[]{tag, placement, Long.valueOf(timeout)});
                code = AdError.CODE_SDK_INIT_NOT_READY_ERROR;
                break;
            case 6:
                message = String.format("Request %sAD(%s)(%d), invalid placement", new Object[]{tag, placement, Long.valueOf(timeout)});
                code = AdError.CODE_INVALID_PLACEMENT_ERROR;
                break;
            case 7:
                message = String.format("Request %sAD(%s)(%d), APP canceled this request", new Object[]{tag, placement, Long.valueOf(timeout)});
                code = AdError.CODE_APP_CANCELED;
                break;
            case 8:
                message = String.format("Request %sAD(%s)(%d), SDK hibernate", new Object[]{tag, placement, Long.valueOf(timeout)});
                code = AdError.CODE_SDK_HIBERNATE;
                break;
            case 9:
                message = String.format("Request %sAD(%s), timeout for %d milliseconds", new Object[]{tag, placement, Long.valueOf(timeout)});
                code = AdError.CODE_REQUEST_TIMEOUT_ERROR;
                break;
            case 10:
                message = String.format("Request %sAD(%s)(%d), Network Error", new Object[]{tag, placement, Long.valueOf(timeout)});
                code = AdError.CODE_NETWORK_ERROR;
                break;
            case 11:
                message = String.format("Request %sAD(%s)(%d), Ad Not Serving Error", new Object[]{tag, placement, Long.valueOf(timeout)});
                code = AdError.CODE_AD_NOT_SERVING_ERROR;
                break;
            case 13:
                message = String.format("Request %sAD(%s)(%d), storage space not enough", new Object[]{tag, placement, Long.valueOf(timeout)});
                code = AdError.CODE_STORAGE_SPACE_NOT_ENOUGH;
                break;
            case 15:
                message = String.format("Request %sAD(%s)(%d), internal error", new Object[]{tag, placement, Long.valueOf(timeout)});
                code = AdError.CODE_INTERNAL_ERROR;
                break;
            // Any status not listed keeps the CODE_NO_FILL_ERROR set at the top.
            default:
                message = String.format("Request %sAD(%s)(%d), No Fill Error", new Object[]{tag, placement, Long.valueOf(timeout)});
                break;
        }

        return new AdError(code, message);
    }

    /**
     * Same message scheme as createTimedError but keyed by AdError codes and without a timeout.
     * For example, CODE_SDK_HIBERNATE with a null placement and testMode off gives "Request
     * AD(null), SDK hibernate".
     */
    public static AdError createError(String placement, int result, boolean testMode) {
        String message;
        int code = AdError.CODE_NO_FILL_ERROR;
        String tag = "";
        if (placement == null) {
            placement = "null";
        }

        if (testMode) {
            tag = "Test ";
        }

        switch (result) {
            case AdError.CODE_NETWORK_ERROR:
                message = String.format("Request %sAD(%s), Network Error", new Object[]{tag, placement});
                code = AdError.CODE_NETWORK_ERROR;
                break;
            case AdError.CODE_SERVER_ERROR:
                message = String.format("Request %sAD(%s), Server Error", new Object[]{tag, placement});
                code = AdError.CODE_SERVER_ERROR;
                break;
            case AdError.CODE_INTERNAL_ERROR:
                message = String.format("Request %sAD(%s), Internal Error", new Object[]{tag, placement});
                code = AdError.CODE_INTERNAL_ERROR;
                break;
            case AdError.CODE_SDK_INIT_NOT_READY_ERROR:
                message = String.format("Request %sAD(%s), SDK Init Not Ready Error", new Object[]{tag, placement});
                code = AdError.CODE_SDK_INIT_NOT_READY_ERROR;
                break;
            case AdError.CODE_AD_NOT_SERVING_ERROR:
                message = String.format("Request %sAD(%s), Ad Not Serving Error", new Object[]{tag, placement});
                code = AdError.CODE_AD_NOT_SERVING_ERROR;
                break;
            case AdError.CODE_SDK_HIBERNATE:
                message = String.format("Request %sAD(%s), SDK hibernate", new Object[]{tag, placement});
                code = AdError.CODE_SDK_HIBERNATE;
                break;
            case AdError.CODE_STORAGE_SPACE_NOT_ENOUGH:
                message = String.format("Request %sAD(%s), storage space not enough", new Object[]{tag, placement});
                code = AdError.CODE_STORAGE_SPACE_NOT_ENOUGH;
                break;
            // The message for CODE_PARAMETER_ERROR always names a null context, whatever caused
            // the parameter error.
            case AdError.CODE_PARAMETER_ERROR:
                message = String.format("Request %sAD(%s), context is null", new Object[]{tag, placement});
                code = AdError.CODE_PARAMETER_ERROR;
                break;
            case AdError.CODE_AD_RENDER_ERROR:
                message = String.format("Request %sAD(%s), AD render error", new Object[]{tag, placement});
                code = AdError.CODE_AD_RENDER_ERROR;
                break;
            case AdError.CODE_APP_CANCELED:
                message = String.format("Request %sAD(%s), APP canceled this request", new Object[]{tag, placement});
                code = AdError.CODE_APP_CANCELED;
                break;
            // Unknown codes, CODE_NO_FILL_ERROR among them, end up here as no fill.
            default:
                message = String.format("Request %sAD(%s), No Fill Error", new Object[]{tag, placement});
                break;
        }

        return new AdError(code, message);
    }

    public BaseAd(Context context, boolean testMode, RequestInfo request) {
        init(context, testMode, request);
    }

    /**
     * With a null context both the loader and the manager stay null. A later loadAdWithTimeout then fails
     * with 110 because the context is null.
     */
    private void init(Context context, boolean testMode, RequestInfo request) {

        if (context != null) {
            this.context = context;
            this.loader = new AdPreloader(this.context, AppConfig.developMode);
            if (testMode) {
                this.loader.enableAdBreak();
            }

            // The manager is a per-context singleton, so every ad built from the same context
            // shares its state.
            this.manager = SdkManager.getInstance(this.context);
        }
        // Created even with a null context, so trackView and trackViews work before any load.
        this.trackedViews = new WeakHashMap<>();
        // overwrite is false here, so internalRequest is built only when a request is given and
        // the manager exists.
        applyRequestInfo(request, false);
    }

    public String getAdId() {
        return this.adData == null ? null : String.valueOf(this.adData.getAdId());
    }

    protected boolean trackMidpoint() {
        return trackEvent(EventType.MIDPOINT);
    }

    protected boolean trackFirstQuartile() {
        return trackEvent(EventType.FIRST_QUARTILE);
    }

    protected boolean trackThirdQuartile() {
        return trackEvent(EventType.THIRD_QUARTILE);
    }

    protected boolean trackStart() {
        return trackEvent(EventType.START);
    }

    protected boolean trackComplete() {
        return trackEvent(EventType.COMPLETE);
    }

    protected boolean trackSkip() {
        return trackEvent(EventType.SKIP);
    }

    protected boolean trackPause() {
        return trackEvent(EventType.PAUSE);
    }

    protected boolean trackResume() {
        return trackEvent(EventType.RESUME);
    }

    protected boolean trackRewind() {
        return trackEvent(EventType.REWIND);
    }

    /**
     * The tag is stored before the event is sent because sendTrackEvent copies this.eventTag into
     * the request and passes it to manager.loadAd. It then stays set for all later events.
     */
    protected boolean trackImpression(String eventTag) {
        this.eventTag = eventTag;
        return trackEvent(EventType.IMPRESSION);
    }

    protected boolean trackViewableImpression(String eventTag) {
        this.eventTag = eventTag;
        return trackEvent(EventType.VIEWABLE_IMPRESSION);
    }

    protected boolean trackCustomImpression(String eventTag) {
        this.eventTag = eventTag;
        return trackEvent(EventType.CUSTOM_EVENT_IMPRESSION);
    }

    /**
     * Progress and error events go straight to sendTrackEvent so they can carry macros or an error
     * value.
     */
    protected boolean trackProgress(List<String> macros) {
        return sendTrackEvent("*", EventType.PROGRESS, sequence, macros, null);
    }

    protected boolean trackError(String macro) {
        return sendTrackEvent("*", EventType.AD_ERROR, sequence, null, macro);
    }

    /**
     * Sends CLICK_TRACKING and then CLICK, and returns only the CLICK result.
     */
    protected boolean trackClick(String eventTag) {
        this.eventTag = eventTag;
        trackEvent(EventType.CLICK_TRACKING);
        return trackEvent(EventType.CLICK);
    }

    protected boolean trackMute(String eventTag) {
        this.eventTag = eventTag;
        return trackEvent(EventType.MUTE);
    }

    protected boolean trackUnmute(String eventTag) {
        this.eventTag = eventTag;
        return trackEvent(EventType.UNMUTE);
    }

    protected boolean trackReplay(String eventTag) {
        this.eventTag = eventTag;
        return trackEvent(EventType.REPLAY);
    }

    protected void onAdShown() {
    }

    protected void onAdClosed() {
    }

    /**
     * Records the app request only when the caller asked for a bid time, along with the current
     * cue points as JSON.
     */
    private void trackLoad(boolean needBidTime) {
        if (needBidTime) {
            this.manager.recordAppRequest(this.bidTime, this.placement, getCuePointJson(), -1L, 1, this.internalRequest);
        }
    }

    /**
     * The wrappers fill in slot "*" and the current sequence.
     */
    private boolean trackEvent(EventType event) {
        return trackEventWithIndex(event, this.sequence);
    }

    private boolean trackEventWithIndex(EventType event, int sequence) {
        return trackEventFor("*", event, sequence);
    }

    private boolean trackEventFor(String slotType, EventType event, int sequence) {
        return sendTrackEvent(slotType, event, sequence, null, null);
    }

    // An event is always sent the first time; later repeats only if the ad allows it.
    private boolean sendTrackEvent(String slotType, EventType event, int sequence, List<String> macros, String error) {
        // The first occurrence of each event type is marked here, so a later call for the same
        // type is treated as a repeat.
        boolean firstTime = !this.firedEvents.contains(event);
        if (firstTime) {
            this.firedEvents.add(event);
        }

        ActionRequest action = new ActionRequest();
        action.asset = this.adData;
        action.sequence = this.sequence;
        action.placement = this.placement;
        action.slotId = slotType;
        action.eventTag = this.eventTag;
        action.firstTime = firstTime;
        action.shouldTrack = firstTime;
        if (!firstTime) {
            action.shouldTrack = this.adData.isRepeatable(event);
        }
        action.actionType = event;
        action.macros = macros;
        // Without an ad view, every view-derived field below is -1 (or null for eventExtra).
        // COMPLETE reports the ad position, and other events report the preferred orientation.
        action.position = (this.adView == null) ? -1 : ((event == EventType.COMPLETE) ? this.adView.getAdPosition() : this.adView.getPreferredOrientation());
        action.duration = (this.adView == null) ? -1 : this.adView.getAdPosition();
        action.trackingInfo = this.adData.getTrackingInfo();
        // The queued extra is looked up by slot type concatenated with the event's string form,
        // and it is polled, so each extra is attached to at most one event.
        action.eventExtra = (this.adView == null) ? null : this.adView.pollQueuedAction(slotType + event);
        action.error = error;
        action.bidTime = this.bidTime;
        action.viewWidth = (this.adView == null) ? -1 : this.adView.getAdWidth();
        action.viewHeight = (this.adView == null) ? -1 : this.adView.getAdHeight();
        action.playedTime = (this.adView == null) ? -1L : this.adView.getPlayedTime();
        action.maxDuration = (this.adView == null) ? -1L : this.adView.getMaxDuration();
        action.volume = (this.adView == null) ? -1 : this.adView.getVolume();
        action.startOffset = (this.adView == null) ? -1L : this.adView.getWatchedTime();
        action.requestInfo = this.internalRequest;

        // The request goes to the manager tagged with the current eventTag. The return value below
        // tells the caller whether this call was meant to be tracked.
        this.manager.loadAd(this.eventTag, action);

        return action.shouldTrack;
    }

    /**
     * Returns "[]" when there is no loader or manager, when ad breaks are off, or when the
     * placement has no cue points.
     */
    protected String getCuePointJson() {
        AdBreakData info = null;
        if (this.loader != null && this.manager != null && this.loader.isAdBreakEnabled()) {
            info = this.manager.getAdBreakInfo(this.placement);
        }

        if (info == null || info.getCuePoints() == null) {
            return "[]";
        }

        return info.getCuePoints().toJsonString();
    }

    protected abstract void onLoadError(AdError error);

    /**
     * Running it again does nothing. After it runs, canLoad fails with code 7 and a late
     * onAdLoaded drops its ad.
     */
    public void destroy() {
        Logger.logVerboseTagged(logTag, this + " call destroy", new Object[0]);
        if (this.destroyed) {
            return;
        }
        // A timed load that is still running has its request key synced before the loader is
        // released.
        if (this.timeout > 0L && !this.loadDone) {
            cacheRequest(this.requestKey);
        }
        if (this.loader != null) {
            this.loader.release();
        }

        trackedViews.clear();
        // Dropping the context makes getTotalFileSize return 0 from now on.
        this.context = null;
        this.destroyed = true;
    }

    /**
     * Does nothing without a manager, which happens when the ad was built with a null context. The
     * code is either a loader status or a local one such as 1 (ready), 15 (view failed) or 17
     * (wrong thread).
     */
    protected void reportEvent(int code, long createTime, int placementIndex, String taskId) {
        if (this.manager == null) {
            return;
        }
        this.manager.recordAdRequest(this.eventTag, this.placement, this.sequence, code, createTime, placementIndex, taskId, this.bidTime, this.adMode, this.breakType, this.breakValue, this.internalRequest);
    }

    public JSONObject getExtraJson() {
        JSONObject extra = null;
        if (adData != null) {
            extra = adData.getExtras();
        }

        Logger.logVerboseTagged(AppConfig.appId, new StringBuilder().append("getExtra : ").append(extra != null ? extra.toString() : "null").toString(), new Object[0]);
        return extra;
    }

    /**
     * The manager is only asked when an ad is loaded and tracking is on.
     */
    public boolean isAdVisible() {
        return (this.adData != null && this.trackingEnabled) ? this.manager.canShowAd(this.adData) : false;
    }

    /**
     * Stored on the ad view as watched time; getStartOffset and the startOffset of tracked events
     * read it back.
     */
    public void setVideoOffset(long videoPosition) {
        if (this.adView != null) {
            this.adView.setWatchedTime(videoPosition);
        }
    }

    public void setPlaybackPosition(long position) {
        if (this.adView != null) {
            this.adView.setPlayedTime(position);
        }
    }

    /**
     * Reports idle when there is no loader at all.
     */
    public boolean isLoaderIdle() {
        return (this.loader != null) ? this.loader.isExhausted() : true;
    }

    /**
     * Must run with handler set. A null manager fails at once through onLoadError; otherwise state
     * is reset and the load starts now or waits for initialization.
     */
    protected void loadAdWithTimeout(long timeout, boolean needBidTime, long bidTime) {
        this.loadDone = false;
        this.loadCount += 1;

        if (this.manager == null) {
            this.loadDone = true;
            if (this.context != null) {
                Logger.logVerboseTagged(this.logTag, this + "internal error", new Object[0]);
                onLoadError(new AdError(AdError.CODE_INTERNAL_ERROR, "internal error"));
                return;
            }
            Logger.logVerboseTagged(this.logTag, this + "context is null", new Object[0]);
            onLoadError(new AdError(AdError.CODE_PARAMETER_ERROR, "context is null"));
            return;
        }

        // Removing the pending checker keeps a repeated call from leaving two pollers running.
        this.handler.removeCallbacks(this.timeoutChecker);
        this.startTime = SystemClock.elapsedRealtime();
        // A negative timeout is treated as 0, which means a synchronous load.
        this.timeout = timeout < 0L ? 0L : timeout;
        this.eventTag = this.manager.getSessionId();
        this.requestId = this.manager.getAppSessionId();
        this.placementIndex = this.manager.getPlacementStatus(this.placement);

        // With needBidTime the manager's clock replaces the bidTime argument.
        if (needBidTime) {
            bidTime = this.manager.getCurrentTime();
        }
        this.bidTime = bidTime;

        this.adMode = ((this.loader != null) ? this.loader.getAdCount() : 1);
        // The old view's index is taken before the view is destroyed, so a subclass can put the
        // new view at the same position with attachAdView.
        this.viewIndex = indexOfAdView(this.adView);
        if (this.adView != null) {
            this.adView.hide();
            this.adView.destroy();
            this.adView = null;
            this.firedEvents.clear();
        }

        CEAdBreak breaker = (this.loader != null) ? this.loader.getAdBreak() : null;

        this.breakType = ((breaker != null) ? breaker.getType() : -1);
        this.breakValue = ((breaker != null) ? breaker.getValue() : -1L);
        this.cuePointType = ((breaker != null && breaker.getCuePoint() != null) ? breaker.getCuePoint().getType() : -1);
        Logger.logVerboseTagged(this.logTag, this + "loadAd timeout: %s", new Object[]{
                String.valueOf(timeout)
        });
        // When the manager is ready, the request is recorded first, and then canLoad decides
        // whether startLoad runs.
        if (this.manager.isInitialized()) {
            trackLoad(needBidTime);

            if (canLoad()) {
                startLoad();
            }

        } else {
            // Before initialization, recording the request is queued on the manager so it runs
            // later.
            this.manager.enqueueTask(new PendingTask() {
                @Override
                public void run() {
                    trackLoad(needBidTime);
                }
            });

            // A zero timeout cannot wait for initialization, so it fails at once. The report with
            // code 16 is queued like the record above.
            if (this.timeout == 0L) {
                this.loadDone = true;
                this.manager.enqueueTask(new PendingTask() {
                    @Override
                    public void run() {
                        reportEvent(16, startTime, placementIndex, requestId);
                    }
                });
                onLoadError(createError(this.placement, AdError.CODE_SDK_INIT_NOT_READY_ERROR, this.testMode));
                return;
            }

            // The first poll waits the smaller of the timeout and 100 ms: 50 ms for a 50 ms
            // timeout, 100 ms for 3000 ms.
            long delay = 100L > this.timeout ? this.timeout : 100L;

            Logger.logVerboseTagged(this.logTag, this + "loadAd delay: %s", new Object[]{
                    String.valueOf(delay)
            });
            this.handler.postDelayed(this.timeoutChecker, delay);
        }
    }

    // Polls every 100 ms at most until the SDK is initialized or the load timeout has passed.
    protected Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (manager.isInitialized()) {
                    if (BaseAd.this.canLoad()) {
                        BaseAd.this.startLoad();
                    }
                    return;
                }

                // Each run waits for the remaining time, capped at 100 ms. With a 250 ms timeout
                // and 180 ms elapsed, the next check is 70 ms away, and at 250 ms or more the load
                // fails as init-not-ready.
                long current = SystemClock.elapsedRealtime();
                long diff = current - BaseAd.this.startTime;
                if (diff < BaseAd.this.timeout) {
                    long delay = BaseAd.this.timeout - diff;
                    if (100L <= delay) {
                        delay = 100L;
                    }
                    BaseAd.this.handler.postDelayed(BaseAd.this.timeoutChecker, delay);
                    return;
                }

                BaseAd.this.loadDone = true;
                Logger.logVerboseTagged(logTag, BaseAd.this + "loadAd timeout: %s", new Object[]{
                        String.valueOf(BaseAd.this.timeout)
                });
                BaseAd.this.onLoadError(BaseAd.createError(BaseAd.this.placement, AdError.CODE_SDK_INIT_NOT_READY_ERROR, BaseAd.this.testMode));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    private void startLoad() {
        // loadAdWithTimeout has already cleared loadDone, so this syncs the previous key whenever
        // one exists and the new timeout is positive. It has to run before the key is overwritten
        // below.
        if (this.requestKey != null && this.timeout > 0L && !this.loadDone) {
            cacheRequest(this.requestKey);
        }
        // With the default empty appKey the key starts with an underscore, e.g. "_home_1".
        this.requestKey = this.appKey + "_" + this.placement + "_" + this.sequence;
        if (this.timeout == 0L) {
            // The synchronous path is allowed only on the main thread. Elsewhere it reports 17 and
            // fails with a parameter error.
            if (!ThreadUtils.isMainThread()) {
                onLoadError(new AdError(AdError.CODE_PARAMETER_ERROR, "Error: loadAd(0) MUST be called on the UI thread"));
                Logger.logVerboseTagged(this.logTag, "Error: loadAd(0) MUST be called on the UI thread", new Object[0]);
                reportEvent(17, this.startTime, this.placementIndex, this.requestId);
                return;
            }

            // When the request returns no ad, the holder carries the loader's status, which is
            // both reported and turned into an error below.
            ResultHolder holder = new ResultHolder();
            this.adData = this.loader.request(this.requestKey, this.sequence, holder, this.internalRequest);
            // The attempt counts as done before readiness is checked, whatever the outcome.
            this.loadDone = true;
            if (this.adData != null) {
                // A loaded ad is shown only if the subclass says it is ready; otherwise it is
                // reported as 15 and an internal error.
                if (isReadyToShow()) {
                    Logger.logVerboseTagged(this.logTag, this + "loadAd on ready", new Object[0]);
                    reportEvent(1, this.startTime, this.placementIndex, this.requestId);
                    showAd();
                    return;
                }

                Logger.logVerboseTagged(this.logTag, this + "loadView fail", new Object[0]);
                reportEvent(15, this.startTime, this.placementIndex, this.requestId);
                onLoadError(createError(this.placement, AdError.CODE_INTERNAL_ERROR, this.testMode));
                return;
            }

            Logger.logVerboseTagged(this.logTag, this + "loadAd on failed , result: %d", new Object[]{
                    Integer.valueOf(holder.status)
            });
            reportEvent(holder.status, this.startTime, this.placementIndex, this.requestId);
            // The synchronous failure message always shows a timeout of 0.
            onLoadError(createTimedError(this.placement, holder.status, 0L, this.testMode));
            return;
        }

        // For a positive timeout the loader calls back later, possibly off the handler's thread,
        // so both paths below go through the handler to reach the subclass.
        this.loader.requestWithListener(this.requestKey, this.timeout, this.sequence, new AdRequestListener() {
            @Override
            public void onAdFailed(final int result) {
                loadDone = true;
                reportEvent(result, startTime, placementIndex, requestId);
                Logger.logVerboseTagged(logTag, BaseAd.this + "loadAd on failed , result: %d", new Object[]{
                        Integer.valueOf(result)
                });
                // The previous ad is dropped before the error is posted, so tracking after a
                // failed load has no ad to use.
                adData = null;

                // Without a handler the failure is reported but never delivered to onLoadError.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onLoadError(createTimedError(placement, result, timeout, testMode));
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdLoaded(AdUnit data) {
                Logger.logVerboseTagged(logTag, BaseAd.this + "loadAd on ready", new Object[0]);
                loadDone = true;
                // A destroy during the request throws the new ad away. This error is delivered
                // directly on the listener's thread rather than posted.
                if (destroyed) {
                    Logger.logVerboseTagged(logTag, BaseAd.this + " ad was be destoryed", new Object[0]);
                    adData = null;
                    reportEvent(7, startTime, placementIndex, requestId);
                    onLoadError(createError(placement, AdError.CODE_APP_CANCELED, testMode));
                    return;
                }

                // adData is set at once, but readiness and showAd run later on the handler.
                adData = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isReadyToShow()) {
                                reportEvent(1, startTime, placementIndex, requestId);
                                showAd();
                            } else {
                                Logger.logVerboseTagged(logTag, BaseAd.this + " load View failed", new Object[0]);
                                reportEvent(15, startTime, placementIndex, requestId);
                                onLoadError(createError(placement, AdError.CODE_INTERNAL_ERROR, testMode));
                            }

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }, this.internalRequest);
    }

    /**
     * Builds the cover path by joining the storage directory and the asset's file name. The cover
     * asset is cast to ImageAsset, so it must be one.
     */
    public String getCoverUrl(Context context) {
        if (adData == null) {
            return null;
        }

        Asset asset = adData.getAsset(AssetSlot.COVER);
        if (asset == null) {
            return null;
        }

        String path = ((ImageAsset) asset).getFileName();
        return StorageManager.getInstance(context).getDirectory() + path;
    }

    /**
     * Forwards to the ad view when there is one; otherwise the view is kept until
     * clearTrackedViews hands it over.
     */
    public void trackView(View view) {
        if (adView != null) {
            adView.trackView(view);
        } else {
            trackedViews.put(view, "");
        }
    }

    /**
     * A null list is ignored, and each element goes the same way as in trackView.
     */
    public void trackViews(List<View> views) {
        if (views == null) {
            return;
        }
        if (adView != null) {
            for (View view : views) {
                adView.trackView(view);
            }
        } else {
            for (View view : views) {
                trackedViews.put(view, "");
            }
        }
    }

    /**
     * Hands every buffered view to the ad view and then empties the buffer. With no ad view the
     * buffer is kept for a later call.
     */
    void clearTrackedViews() {
        if (adView == null || trackedViews.size() <= 0) {
            return;
        }

        Iterator<View> iter = trackedViews.keySet().iterator();
        while (iter.hasNext()) {
            View view = iter.next();
            adView.trackView(view);
        }
        trackedViews.clear();
    }

    /**
     * Assumes the ad view's root is a RelativeLayout. It records the parent in parentView and
     * returns -1 when the view is missing or detached.
     */
    protected int indexOfAdView(BaseAdView adView) {
        if (adView == null) {
            return -1;
        }

        RelativeLayout view = (RelativeLayout) adView.getView();
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parentView = parent;
                return parent.indexOfChild(view);
            }
        }
        return -1;
    }

    /**
     * Silently skips a null view, a null parent or a negative index, so a viewIndex of -1 never
     * reattaches.
     */
    protected void attachAdView(BaseAdView adView, int index, ViewGroup parent) {
        if (adView == null || index < 0 || parent == null) {
            return;
        }
        View view = adView.getView();
        if (view != null) {
            parent.addView(view, index);
        }
    }

    protected abstract Object getRenderTarget();

    protected abstract boolean isReadyToShow();

    protected abstract void showAd();

    protected boolean trackAdMarkerClick() {
        return trackEvent(EventType.AD_MARKER_CLICK);
    }

    protected void trackViewAttached() {
        trackEvent(EventType.VIEW_ATTACHED);
    }

    /**
     * internalRequest is rebuilt when a manager exists and either a request is given or overwrite
     * is set. In the overwrite case with a null request, the current placement is kept.
     */
    void applyRequestInfo(RequestInfo request, boolean overwrite) {
        boolean internal = (overwrite || request != null) && this.manager != null;
        if (request != null) {
            // A different placement is only logged; the new one still replaces it.
            if (this.placement != null && !this.placement.equals(request.getPlacement())) {
                Logger.logDebug("Request info's placement is different previous placement. Current: " + request.getPlacement() + " Previous: " + this.placement, new Object[0]);
            }

            // A null placement from the request becomes "", and the manager marks it as the active
            // placement.
            this.placement = (request.getPlacement() != null) ? request.getPlacement() : "";
            if (this.manager != null) {
                AdGroup config = this.manager.getPlacementConfig(this.placement);
                if (config != null) {
                    this.placementType = config.getName();
                }
                this.manager.setActivePlacement(this.placement);
            }
        }

        if (internal) {
            this.internalRequest = new InternalRequestInfo(this.placement, this.manager.getAudienceList(), request);
        }
    }

    /**
     * A null key is ignored. The manager is dereferenced, which holds for the callers here because
     * a positive timeout is only set after loadAdWithTimeout has found a manager.
     */
    private void cacheRequest(String key) {
        if (key != null) {
            this.manager.getAdBreakManager().syncGroupIntent(this.placement, key);
        }
    }

    public int getSequence() {
        return this.sequence;
    }

    public long getBidTime() {
        return this.bidTime;
    }

    public int getAdMode() {
        return this.adMode;
    }

    public int getBreakType() {
        return this.breakType;
    }

    public long getBreakValue() {
        return this.breakValue;
    }

    public String getEventTag() {
        return this.eventTag;
    }

    public String getPlacement() {
        return this.placement;
    }

    public long getMaxDuration() {
        return (this.adView != null) ? this.adView.getMaxDuration() : -1L;
    }

    public int getCuePointType() {
        return this.cuePointType;
    }

    public long getStartOffset() {
        return (this.adView != null) ? this.adView.getWatchedTime() : -1L;
    }

    /**
     * What setPlaybackPosition last gave the ad view; -1 without a view.
     */
    public long getCuePointProgressTime() {
        return (this.adView != null) ? this.adView.getPlayedTime() : -1L;
    }

    public String getCampaignId() {
        return adData == null ? null : String.valueOf(adData.getCampaignId());
    }

    /**
     * Returns 0 without a loaded ad or after destroy, because destroy clears the context.
     */
    public long getTotalFileSize() {
        if (this.adData == null) {
            Logger.logVerboseTagged("I2WAPI", "getTotalFileSize data is null", new Object[0]);
            return 0L;
        }
        if (this.context == null) {
            Logger.logVerboseTagged("I2WAPI", "getTotalFileSize context is null", new Object[0]);
            return 0L;
        }
        return this.adData.getTotalFileSize(this.context);
    }

    /**
     * An ad's custom event decides through its cache flag; without one, any video format counts.
     */
    public boolean isSkippable() {
        if (adData == null) {
            return false;
        }

        BaseCustomEvent event = this.adData.getCustomEvent();
        if (event != null) {
            return event.isCacheEnabled();
        }
        return CreativeFormat.isVideo(adData.getFormat());
    }

    /**
     * The video flag that NativeAdAdapter.isLoaded gives native ads.
     */
    public boolean hasVideoContent() {
        return isSkippable();
    }

    /**
     * Returns the numeric ad id, or 0 when no ad is loaded.
     */
    public int getAdType() {
        return (this.adData != null) ? this.adData.getAdId() : 0;
    }

    /**
     * Takes the target of the CLICK action for slot "*"; null without an ad or such an action.
     */
    public String getClickUrl() {
        String url = null;
        if (adData != null) {
            Action action = adData.getAction("*", EventType.CLICK);
            if (action != null) {
                url = action.getTarget();
            }
        }
        return url;
    }

    /**
     * Every log call in this class puts this in front of its message. It calls isAdVisible, so it
     * asks the manager whenever an ad is loaded and tracking is on.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("pid[").append(this.pid).append("]");
        builder.append("tid[").append(Thread.currentThread().getId()).append("]");
        builder.append("Key[").append(this.appKey).append("]");
        builder.append("Aid[").append(getAdType()).append("]");
        builder.append("V[").append(isAdVisible()).append("]");
        builder.append("T[").append(this.eventTag).append("]");
        builder.append("F[").append(this.loadDone).append("]");
        builder.append("D[").append(this.destroyed).append("]");
        builder.append("L[").append(this.loadCount).append("]");
        builder.append("P[").append(this.placement).append("]");
        builder.append("TM[").append(this.testMode).append("]");
        builder.append("C[").append(this.context == null).append("]");
        builder.append("R[").append(this.ready).append("]");
        builder.append("=> ");
        return builder.toString();
    }
}
