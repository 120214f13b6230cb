/*
 * Loads and shows full-screen interstitial ads for the caller and reports their life cycle to an
 * InterstitialAd listener. The constructor reads the app id and test mode from SdkManager, and
 * loadAd applies the request info and starts a timed load. setAdListener and showAd report a
 * loaded ad to the listener. show takes one of two paths: it either binds a tracking listener and
 * hands off to a custom event, or it launches InterstitialAdActivity with a bundle holding the ad
 * JSON and request fields. destroy unregisters the listener and releases the custom event before
 * the base cleanup runs.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;

import com.elderix.sdk.event.EventType;
import com.elderix.sdk.scheduler.CallbackHandler;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.InterstitialAdActivity;
import com.torrobex.sdk.RequestInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterstitialAdController extends BaseAd {

    /**
     * Receives load, display, playback and error callbacks. It stays null until setAdListener is
     * called, and destroy sets it back to null, so callbacks that read the field are dropped after
     * that.
     */
    private InterstitialAd.__InterstitialAdListener listener = null;

    /**
     * Both animation ids stay -1 until showWithAnimation sets them. hasCustomAnim decides which
     * launch branch show takes.
     */
    private int enterAnimId = -1;
    private int exitAnimId = -1;
    private boolean hasCustomAnim = false;

    // control auto close or not
    private boolean autoCloseWhenEngaged = false;
    /**
     * Only read by show, for the SILENT_START key. It is set by the three-argument constructor
     * after delegation, so nothing that runs during construction sees it.
     */
    private Map<String, Object> extras = null;
    /**
     * Recreated on each custom-event show, so the impression below is reported at most once per
     * show.
     */
    private Set<EventType> trackedEvents = null;
    /**
     * Both values are passed to scheduleAdBreak. In this class they keep their initial values,
     * null and 0.
     */
    private CEAdBreak adBreak = null;
    private long adBreakTime = 0;


    /**
     * The handler is built on the main looper, so work posted through it runs on the UI thread.
     */
    public InterstitialAdController(Context context, RequestInfo requestInfo) {
        super(context, false, requestInfo);
        logTag = "InterstitialAd_AD";
        handler = new CallbackHandler(Looper.getMainLooper());
        this.context = context;
        // A null context returns early and leaves manager, appKey and pendingTag unset. show then
        // returns immediately because it checks context.
        if(this.context == null) {
            Logger.logVerboseTagged(logTag, this + "init context is null", new Object[0]);
            return;
        }

        this.pendingTag = StorageManager.getInstance(this.context).getDirectory();

        manager = SdkManager.getInstance(this.context);
        sequence = 1;
        appKey = manager.getAppId();
        testMode = manager.isTestMode();

        // Field initializers have already run here, so the call receives a null ad break and a
        // time of 0.
        scheduleAdBreak(requestInfo, adBreak, adBreakTime);
        Logger.logVerboseTagged(logTag, this + "Interstitial Ad init", new Object[0]);
    }

    /**
     * extras is assigned only after the two-argument constructor finishes, including its ad-break
     * scheduling.
     */
    public InterstitialAdController(Context context, Map<String, Object> extras, RequestInfo requestInfo) {
        this(context, requestInfo);
        this.extras = extras;
    }

    /**
     * Reads the placement from requestInfo, leaving it null when requestInfo is null. It then
     * passes the placement, the break values and internalRequest to loader.prepare.
     */
    private void scheduleAdBreak(RequestInfo requestInfo, CEAdBreak adBreak, long time) {
        // Nothing is scheduled without a loader or when the loader is already prepared.
        if (loader == null || loader.isReady()) {
            return;
        }

        // This local shadows the placement field that show writes into the bundle.
        String placement = null;

        if (requestInfo != null) {
            placement = requestInfo.getPlacement();
        }

        loader.prepare(placement, adBreak, time, this.internalRequest);
    }

    /**
     * Builds a view listener and binds it to adData under the name eventTag plus "_00", so a tag
     * "abc" becomes "abc_00". Each callback catches and logs its own exception, so a failing
     * tracker or listener never propagates back into the view. The callbacks read this parameter,
     * which shadows the field, so they keep the listener that was current when show ran.
     */
    private void registerPlaybackListener(final InterstitialAd.__InterstitialAdListener listener) {

        final String name = this.eventTag + "_00";

        ViewFactory.ViewListener viewListener = new ViewFactory.ViewListener() {

            @Override
            public void onStart() {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Start", new Object[0]);
                    onAdShown();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onComplete() {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Stop", new Object[0]);
                    onAdClosed();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onPause() {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Dismiss", new Object[0]);
                    if(listener != null) {
                        listener.onInterstitialDismissed();
                    }
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onResume() {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Show", new Object[0]);
                    if(listener != null) {
                        listener.onInterstitialDisplayed();
                    }

                    // A null set means no custom-event show has run, so no impression is reported.
                    // The listener hears onAdImpression only when trackImpression returns true.
                    if (trackedEvents != null && !trackedEvents.contains(EventType.IMPRESSION)) {
                        trackedEvents.add(EventType.IMPRESSION);
                        if(trackImpression(name) && listener != null) {
                            listener.onAdImpression();
                        }
                    }
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onReplay() {
            }

            // Only logs; the uri is ignored.
            @Override
            public void setButtonText(String uri) {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Impression", new Object[0]);
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            // Each callback from here on forwards to one fixed tracking method. The pairing is set
            // by this code, not by the names: onSkip calls trackStart and onClose calls trackSkip,
            // for example.
            @Override
            public void onSkip() {
                try {
                    trackStart();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void setLabel(String uri) {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Viewable Impression", new Object[0]);
                    trackViewableImpression(uri);
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onMute() {
                try {
                    trackFirstQuartile();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void setImageUrl(String uri) {
                try {
                    trackError(uri);
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void setVideoUrl(String uri) {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Custom Event Impression", new Object[0]);
                    trackCustomImpression(uri);
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onUnmute() {
                try {
                    trackMidpoint();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFullScreen() {
                try {
                    trackThirdQuartile();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onExitFullScreen() {
                try {
                    trackComplete();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onClose() {
                try {
                    trackSkip();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            // onRetry and onShow notify the listener of video start and video end without calling
            // any tracker.
            @Override
            public void onRetry() {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Video Start", new Object[0]);
                    if(listener != null) {
                        listener.onVideoStart();
                    }
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onShow() {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Video End", new Object[0]);
                    if(listener != null) {
                        listener.onVideoEnd();
                    }

                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onHide() {
                try {
                    trackRewind();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onError() {
                try {
                    trackPause();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFinish() {
                try {
                    trackResume();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            // onSwipe is the only callback that reports a reward to the listener.
            @Override
            public void onSwipe() {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Rewarded", new Object[0]);
                    if(listener != null) {
                        listener.onRewarded();
                    }
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void showMessage(String uri) {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Mute", new Object[0]);
                    // Mute, unmute and click notify the listener only when their tracker returns
                    // true.
                    if(trackMute(uri) && listener != null) {
                        listener.onAdMute();
                    }
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void setTitle(String uri) {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Unmute", new Object[0]);
                    if(trackUnmute(uri) && listener != null) {
                        listener.onAdUnmute();
                    }
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void setDescription(String uri) {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Replay", new Object[0]);
                    trackReplay(uri);
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onBack() {
                try {
                    trackViewAttached();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onTimeout() {
                try {
                    trackAdMarkerClick();
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void setUrls(List<String> urls) {
                try {
                    trackProgress(urls);
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            // Passes position and duration to the listener unchanged and records no tracking.
            @Override
            public void onProgress(int position, int duration) {
                try {
                    if(listener != null) {
                        listener.onVideoProgress(position, duration);
                    }
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void openUrl(String uri) {
                try {
                    Logger.logVerboseTagged(logTag, InterstitialAdController.this + "Click", new Object[0]);
                    if(trackClick(uri) && listener != null) {
                        listener.onAdClicked();
                    }
                } catch(Exception e) {
                    Logger.logException(e);
                }
            }
        };
        // Registers the callbacks above against adData under the computed name. Both remaining
        // arguments are null.
        BaseAdView.bindTracking(adData, viewListener, null, null, name);
    }

    /**
     * Requires both adData and context; without either, it only logs and returns.
     */
    public void show() {
        Logger.logVerboseTagged(logTag, this + " show " + (adData != null && context != null), new Object[0]);
        if(adData == null || context == null) {
            return;
        }

        // Registers the listener with SdkManager, where destroy later removes it with
        // clearInterstitialListener.
        if(listener != null) {
            SdkManager.getInstance(context).setInterstitialListener(listener);
        }
        BaseCustomEvent customEvent = adData.getCustomEvent();
        if(customEvent != null) {
            // A fresh set resets the impression gate, so a repeated show can report its own
            // impression.
            this.trackedEvents = new HashSet<EventType>();
            registerPlaybackListener(listener);

            // A custom event of any other type gets the tracking binding but is not shown.
            if(customEvent instanceof RewardedVideoCustomEvent) {
                ((RewardedVideoCustomEvent) customEvent).show();
            } else if(customEvent instanceof InterstitialCustomEvent) {
                ((InterstitialCustomEvent) customEvent).show();
            }

        } else {

            Intent adIntent = new Intent();
            adIntent.setClass(context, InterstitialAdActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if(!(context instanceof Activity)) {
                adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Bundle bundle = new Bundle();
            // These keys are the contract InterstitialAdActivity reads. The auto-close flag
            // travels as 1 or 0, and a null placement group travels as an empty string.
            bundle.putString("PROFILE", adData.getJson().toString());
            bundle.putString("PLACEMENT", placement);
            bundle.putString("TOKEN", eventTag);
            bundle.putInt("IS_AUTO_CLOSE_WHEN_ENGAGED", autoCloseWhenEngaged ? 1 : 0);
            bundle.putString("PLACEMENT_GROUP", this.placementType != null ? this.placementType : "");
            bundle.putLong("app_req_token", this.bidTime);
            bundle.putInt("seq_no", this.adMode);
            bundle.putInt("ad_break_type", this.breakType);
            bundle.putLong("ad_break_value", this.breakValue);
            bundle.putLong("cppt", this.getMaxDuration());
            bundle.putInt("cue_point_type", this.cuePointType);
            bundle.putLong("cue_point_value", this.getStartOffset());

            // SILENT_START is added only when extras exist. It defaults to true when the key is
            // absent.
            if (extras != null) {
                boolean isSilentStart = true;
                if (extras.containsKey("SILENT_START")) {
                    isSilentStart = (Boolean) extras.get("SILENT_START");
                }
                bundle.putBoolean("SILENT_START", isSilentStart);
            }

            bundle.putParcelable("request_info", this.internalRequest);

            // Without a custom animation the activity starts with the system default transition.
            if(!this.hasCustomAnim) {
                adIntent.putExtras(bundle);
                context.startActivity(adIntent);
            } else {
                bundle.putInt("ENTER_ANIM_ID", this.enterAnimId);
                adIntent.putExtras(bundle);
                context.startActivity(adIntent);
                // overridePendingTransition takes effect only when called right after
                // startActivity and only on an Activity, so a non-Activity context starts without
                // the animation.
                if(context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(this.enterAnimId, this.exitAnimId);
                }
            }
        }
    }

    /**
     * The next three accessors return base-class values under different names: getSeqNumber
     * returns getAdType and getToken returns getClickUrl.
     */
    public boolean isSkippableAd() {
        return isSkippable();
    }

    public int getSeqNumber() {
        return getAdType();
    }

    public String getToken() {
        return getClickUrl();
    }

    public Rect getBounds() {
        return visibleRect;
    }

    /**
     * The order matters. The listener is unregistered while its reference still exists, the
     * tracked events are cleared, and the custom event is destroyed and detached before
     * super.destroy runs. Catching Throwable means destroy never throws to the caller.
     */
    @Override
    public void destroy() {
        try {
            if(context != null && listener != null) {
                SdkManager.getInstance(context).clearInterstitialListener(listener);
            }
            this.listener = null;
            if(this.adData != null) {
                BaseCustomEvent customEvent = this.adData.getCustomEvent();
                if(customEvent != null) {
                    if(this.trackedEvents != null) {
                        this.trackedEvents.clear();
                    }
                    customEvent.destroy();
                    // Detaching the event makes adData.getCustomEvent() return null after destroy.
                    this.adData.setCustomEvent(null);
                }
            }
            super.destroy();
        } catch(Throwable throwable) {
            Logger.logException(throwable);
        }
    }

    /**
     * hasCustomAnim is never reset, so later plain show calls also use these animation ids.
     */
    public void showWithAnimation(int enterAnimId, int exitAnimId) {
        this.enterAnimId = enterAnimId;
        this.exitAnimId = exitAnimId;
        this.hasCustomAnim = true;
        show();
    }

    /**
     * Stored as given and returned by getBounds.
     */
    public void setBounds(Rect visibleRect) {
        this.visibleRect = visibleRect;
    }

    /**
     * Errors that arrive before setAdListener has been called are not delivered to anyone.
     */
    @Override
    protected void onLoadError(AdError errorCode) {
        if(listener != null) {
            listener.onError(errorCode);
        }
    }

    /**
     * If an ad has already loaded, onAdLoaded fires immediately, so a listener set late still
     * learns of the load. Passing null does not remove an earlier registration made with
     * SdkManager.
     */
    public void setAdListener(InterstitialAd.__InterstitialAdListener listener) {
        Logger.logVerboseTagged(logTag, this + "setAdListener is null " + (listener == null ? true : false), new Object[0]);
        this.listener = listener;
        if(adData != null && this.listener != null) {
            this.listener.onAdLoaded();
        }
    }

    /**
     * Read only by show, which sends it to the activity as 1 or 0.
     */
    public void setAutoCloseWhenEngaged(boolean isAutoClose) {
        Logger.logVerboseTagged(logTag, this + "setAutoCloseWhenEngaged isAutoClose=" + isAutoClose, new Object[0]);
        this.autoCloseWhenEngaged = isAutoClose;
    }

    /**
     * The timeout falls back to 0 when requestInfo is null or reports a negative timeout. For
     * example, -1 becomes 0 and 5000 stays 5000. Any failure is logged rather than thrown.
     */
    public void loadAd(boolean needBidTime, long bidTime, RequestInfo requestInfo) {
        try {
            applyRequestInfo(requestInfo, true);
            scheduleAdBreak(requestInfo, this.adBreak, this.adBreakTime);

            long timeout = 0;
            if (requestInfo != null && requestInfo.getTimeout() >= 0) {
                timeout = requestInfo.getTimeout();
            }

            loadAdWithTimeout(timeout, needBidTime, bidTime);
        } catch(Throwable throwable) {
            Logger.logException(throwable);
        }
    }

    /**
     * The listener is returned as the render target, so it is null until setAdListener is called.
     */
    @Override
    protected Object getRenderTarget() {
        return this.listener;
    }

    /**
     * Always true, so readiness never blocks showAd.
     */
    @Override
    protected boolean isReadyToShow() {
        return true;
    }

    /**
     * Only announces the load to the listener. Displaying the ad still needs a call to show.
     */
    @Override
    protected void showAd() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /**
     * Does nothing when context is null. A host object of another type makes the cast throw, and
     * that exception is caught and logged.
     */
    public void closeAd(Context context) {
        Logger.logVerboseTagged(logTag, this + " close " + (context != null ? true : false), new Object[0]);
        if(context != null) {
            try {
                Object hostObject = SdkManager.getInstance(context).getHostObject();
                if(hostObject != null) {
                    ((InterstitialHost) hostObject).close();
                }
            } catch(Exception exception) {
                Logger.logException(exception);
            }
        }
    }
}
