/*
 * Wraps an in-stream video ad. It prepares the loader with an ad break, loads with a timeout, then
 * builds the player view in isReadyToShow and passes player events on to tracking calls and the
 * app's listener. Construction runs init and then setupTracking. loadAd applies the request info,
 * adds size extras and calls setupTracking again before loadAdWithTimeout. isReadyToShow creates
 * adView through the format factory, configures it from inherited fields, the break limits and a
 * copy of the properties map, and attaches it; play, stop, mute, resize and destroy then act on
 * that adView. One DismissClickListener is shared by registered views, the non-skippable countdown
 * and the player's onPause callback.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.ThreadUtils;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.setting.SettingKey;
import com.elderix.sdk.scheduler.CallbackHandler;
import com.elderix.sdk.ui.view.card.FormatRegistry;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdProperty;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.__AdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InStreamAdView extends BaseAd {

    /**
     * Receives load, click, mute, impression and video callbacks; it may be null, so every call on
     * it is guarded.
     */
    private __AdListener adListener = null;
    /**
     * Set by checkVideoStartListener; it decides whether onProgress, onRetry and onShow do
     * anything at all.
     */
    private boolean hasVideoStartListener = false;

    /**
     * Applied to adView in setVideoAutoRepeat and again in isReadyToShow, so a value set before
     * the player exists still reaches it.
     */
    private boolean autoRepeat = true;
    /**
     * Passed to markSized when no adSize has been set.
     */
    private int defaultSize = Integer.MIN_VALUE;
    /**
     * The caller's map, replaced by an empty one when null. It is set only when init finds a
     * context, and isReadyToShow copies it rather than changing it.
     */
    private Map<String, Object> properties = null;
    /**
     * Held weakly so that registering a view does not keep it alive; unregisterInteractionView
     * reads and clears it.
     */
    private WeakReference<View> registeredView = null;
    private DismissClickListener dismissClickListener = null;
    private CEAdSize adSize = null;
    /**
     * Break limits copied in setupTracking. -1 stands for no known limit, and both are used only
     * when greater than 0.
     */
    private int maxAdCount = -1;
    private boolean useSpeaker;
    private long breakDuration = -1;
    /**
     * The break this ad belongs to: the first break of the placement, or the one given to the
     * second constructor.
     */
    private CEAdBreak adBreak = null;
    /**
     * Cue position handed to loader.prepare; it stays 0 unless the second constructor supplies
     * one.
     */
    private long cuePosition = 0;

    /**
     * onClick ignores its argument, so the player callback onPause can call it with null.
     */
    private class DismissClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Playback is finished first and the app is told second; each step is skipped when its
            // target is null.
            if (adView != null) {
                adView.finishPlayback();
            }

            if (adListener != null) {
                adListener.onAdDismiss();
            }
        }
    }

    /**
     * Sets hasVideoStartListener when any public method of the listener's class, inherited ones
     * included, is named onVideoStart, whatever its parameters.
     */
    private void checkVideoStartListener() {
        // Reset first so that a replaced or null listener does not keep the previous answer.
        hasVideoStartListener = false;
        if (adListener == null) {
            return;
        }

        Method[] ms = adListener.getClass().getMethods();

        for (Method m : ms) {
            if (m.getName().equals("onVideoStart")) {
                hasVideoStartListener = true;
                return;
            }
        }
    }

    /**
     * Public entry point: uses the first break configured for the request's placement and cue
     * position 0.
     */
    public InStreamAdView(Context context, Map<String, Object> properties,
            RequestInfo requestInfo) {
        super(context, false, requestInfo);

        this.init(properties);
        // Runs after init. adBreak is null when there is no manager, request, placement or
        // configured break.
        adBreak = findAdBreak(requestInfo);
        this.setupTracking(requestInfo, adBreak, cuePosition);
    }

    /**
     * Takes the break and cue position directly instead of looking them up; internal is passed on
     * to BaseAd.
     */
    public InStreamAdView(Context context, Map<String, Object> properties,
            CEAdBreak adBreak, long cuePosition, boolean internal,
            RequestInfo requestInfo) {
        super(context, internal, requestInfo);
        this.init(properties);
        this.adBreak = adBreak;
        this.cuePosition = cuePosition;
        this.setupTracking(requestInfo, this.adBreak, this.cuePosition);
    }

    /**
     * Removes click listeners from the registered view and all its descendants.
     */
    private void unregisterInteractionView() {
        if (registeredView != null) {
            View v = registeredView.get();
            if (v != null) {
                detachClickListener(v);
                // Cleared only when the view is still alive; a collected view leaves the reference
                // in place until the next successful registration replaces it.
                registeredView = null;
            }

        }
    }

    /**
     * Picks the first break listed for the placement and returns null when any link in that chain
     * is missing or the list is empty.
     */
    private CEAdBreak findAdBreak(RequestInfo requestInfo) {
        CEAdBreak adBreak = null;

        if (manager != null && requestInfo != null
                && requestInfo.getPlacement() != null) {

            List<CEAdBreak> breaks = manager.getAdBreaks(requestInfo.getPlacement());
            if (breaks != null && breaks.size() > 0) {
                adBreak = breaks.get(0);
            }
        }
        return adBreak;
    }

    /**
     * Drops any earlier registration, remembers view weakly and gives the dismiss listener to each
     * View in data; other entries are skipped.
     */
    private void registerViewForInteraction(View view, List<?> data) {
        Logger.logVerboseTagged(this.logTag, this + "registerViewForInteraction", new Object[0]);
        unregisterInteractionView();

        // An empty or null input leaves nothing registered, because the earlier registration was
        // already removed above.
        if (view == null || data == null || data.size() == 0) {
            Logger.logVerboseTagged(this.logTag,
                    this
                            + "registerViewForInteraction but view == null or data == null || List size== 0",
                    new Object[0]);
            return;
        }

        registeredView = new WeakReference<View>(view);

        for (Object obj : data) {
            if (obj instanceof View) {
                attachClickListener((View) obj);
            }
        }
    }

    /**
     * Skipped completely when there is no loader or loader.isReady() is true. The break limits then keep
     * their earlier values, -1 at first.
     */
    private void setupTracking(RequestInfo requestInfo, CEAdBreak adBreak,
            long cuePosition) {
        if (loader != null && !loader.isReady()) {
            String placement = null;

            if (requestInfo != null) {
                placement = requestInfo.getPlacement();
            }
            // The loader gets the break even when it is null; the limits below are copied only for
            // a non-null break.
            loader.prepare(placement, adBreak, cuePosition, internalRequest);

            if (adBreak != null) {
                maxAdCount = adBreak.getMaxAd();
                breakDuration = adBreak.getDuration();
            }

        }
    }

    /**
     * Depth first, parent before children: a layout A holding B and C yields A, B, C in that
     * order.
     */
    private void collectViews(List<View> all, View parent) {
        all.add(parent);

        if (parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                collectViews(all, child);
            }
        }
    }

    /**
     * Sets defaults that hold even without a context, then returns early when context is null,
     * leaving properties, appKey, testMode and dismissClickListener unset.
     */
    private void init(Map<String, Object> properties) {
        logTag = "DISPLAY_AD";
        sequence = 1;
        // Work posted by play and stop runs on the main thread through this handler.
        handler = new CallbackHandler(Looper.getMainLooper());

        if (context == null) {
            Logger.logVerboseTagged(this.logTag, this + " init context is null", new Object[0]);
            return;
        }
        this.pendingTag = StorageManager.getInstance(context).getDirectory();

        // An empty map lets isReadyToShow copy properties without a null check.
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        this.properties = properties;
        appKey = manager.getAppId();
        testMode = manager.isTestMode();
        dismissClickListener = new DismissClickListener();

        Logger.logVerboseTagged(this.logTag, this + "Init", new Object[0]);
    }

    /**
     * Attaches the activity to the player before asking for its view. Returns null while no adView
     * exists.
     */
    private View getViewForActivity(Activity activity) {
        View standardView = null;

        if (adView != null) {
            if (activity != null) {
                adView.attachActivity(activity);
            }
            standardView = adView.getView();
        }

        return standardView;
    }

    private void attachClickListener(View view) {
        view.setOnClickListener(dismissClickListener);
    }

    /**
     * Clears listeners recursively, whereas attachClickListener sets only the one view;
     * registerViewForDismiss therefore passes every descendant to attach separately.
     */
    private void detachClickListener(View view) {
        view.setOnClickListener(null);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;

            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                detachClickListener(child);
            }
        }
    }

    /**
     * Uses the context as the activity only when it is one; otherwise null is passed and no
     * activity is attached.
     */
    public View getView() {
        Activity activity = null;

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        return getView(activity);
    }

    /**
     * adView.setAutoPlay(true) is always recorded. The player call runs directly when ThreadUtils.isMainThread() is true,
     * otherwise it is posted to the main looper. It is skipped when adView.isPlaying() is true.
     */
    public void play() {
        Logger.logVerboseTagged(this.logTag, this + "play", new Object[0]);
        if (adView != null) {
            adView.setAutoPlay(true);
            if (!adView.isPlaying()) {
                if (ThreadUtils.isMainThread()) {
                    adView.start();
                } else {
                    // run on the main looper
                    if (handler != null) {
                        // adView is checked again when the task runs, and any exception is logged
                        // instead of reaching the main looper.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (adView != null) {
                                        adView.start();
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Mirrors play: records false, then runs the player call directly or posts it to the main
     * looper.
     */
    public void stop() {
        Logger.logVerboseTagged(this.logTag, this + "stop", new Object[0]);
        if (adView != null) {
            // The false flag is recorded even when the stop call below is skipped.
            adView.setAutoPlay(false);
            if (!adView.isPlaying()) {
                if (ThreadUtils.isMainThread()) {
                    adView.stop();
                } else {
                    // run on the main looper
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (adView != null) {
                                        adView.stop();
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Acts only when adView.canAutoPlay() is false: it calls onResumed and reports the player's
     * status through trackMute.
     */
    public void mute() {
        Logger.logVerboseTagged(this.logTag, this + "mute", new Object[0]);
        if (adView != null && !adView.canAutoPlay()) {
            adView.onResumed();
            this.trackMute(adView.getAdStatus());
        }
    }

    /**
     * Acts only when adView.canAutoPlay() is true: it calls onPaused and reports the player's
     * status through trackUnmute.
     */
    public void unmute() {
        Logger.logVerboseTagged(this.logTag, this + "unmute", new Object[0]);
        if (adView != null && adView.canAutoPlay()) {
            adView.onPaused();
            this.trackUnmute(adView.getAdStatus());
        }
    }

    /**
     * Returns adView.canAutoPlay(), or true while no player exists.
     */
    public boolean isMute() {
        boolean isMute = true;

        Logger.logVerboseTagged(this.logTag, this + "isMute", new Object[0]);
        if (adView != null) {
            isMute = adView.canAutoPlay();
        }
        return isMute;
    }

    public boolean isSkippableAd() {
        return isSkippable();
    }

    /**
     * Returns getAdType(), not the sequence stored by setPlace.
     */
    public int getPlace() {
        return getAdType();
    }

    public String getEngageUrl() {
        return getClickUrl();
    }

    /**
     * The rectangle last stored by setViewBounds, which resize and isReadyToShow also call.
     */
    public Rect getViewBounds() {
        return visibleRect;
    }

    /**
     * True only when a player exists and reports its ad as cached.
     */
    public boolean isAttachable() {
        boolean attachable = false;

        if (adView != null) {
            attachable = adView.isAdCached();
        }
        Logger.logVerboseTagged(this.logTag, this
                + "isAvailableAttachToWindow " + attachable, new Object[0]);
        return attachable;
    }

    /**
     * Adds the progress view and makes a click on the player dismiss the ad through the shared
     * listener; nothing happens before a player exists.
     */
    public void showNonSkippableButton() {
        if (adView != null) {
            adView.addProgressView();
            adView.setClickListener(dismissClickListener);
        }
    }

    /**
     * Only sets a flag that is never cleared. isReadyToShow then calls adView.reset(), so it
     * affects only players built afterwards.
     */
    public void useSpeaker() {
        useSpeaker = true;
    }

    public View getView(Activity activity) {
        Logger.logVerboseTagged(this.logTag,
                this + "getView[" + activity + "]", new Object[0]);
        return getViewForActivity(activity);
    }

    /**
     * Hides and destroys the player, then runs BaseAd's cleanup. Any exception is logged, and one
     * thrown by the player skips super.destroy().
     */
    @Override
    public void destroy() {
        try {
            if (adView != null) {
                adView.hide();
                adView.destroy();
                ready = false;
            }
            super.destroy();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The stored sequence becomes the player's display mode at the next isReadyToShow.
     */
    public void setPlace(int sequence) {
        Logger.logVerboseTagged(this.logTag, this + "setPlace[" + sequence
                + "]", new Object[0]);
        this.sequence = sequence;
    }

    public void setViewBounds(Rect visibleRect) {
        this.visibleRect = visibleRect;
    }

    /**
     * Forwards load failures to the listener when one is set.
     */
    @Override
    protected void onLoadError(AdError adError) {
        if (adListener != null) {
            adListener.onError(adError);
        }
    }

    /**
     * Read by loadAd for the request extras and by isReadyToShow for sizing. Unlike resize, it
     * does not relayout an existing player.
     */
    public void setAdSize(CEAdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(__AdListener adListener) {
        try {
            Logger.logVerboseTagged(this.logTag, this + "setAdListener(%s)",
                    new Object[]{adListener == null ? "null" : adListener.toString()});
            this.adListener = adListener;
            // Runs after the assignment so that the check reflects the new listener.
            checkVideoStartListener();

            // A listener set after the ad data has arrived gets onAdLoaded at once, so late
            // registration still hears of the load.
            if (adData != null && adListener != null) {
                adListener.onAdLoaded();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setVideoAutoRepeat(boolean repeat) {
        Logger.logVerboseTagged(this.logTag, this
                + "setIsVideoAutoRepeat[" + repeat + "]", new Object[0]);
        autoRepeat = repeat;
        // Takes effect now when a player exists, and is applied again to any player built later.
        if (adView != null) {
            adView.setAutoRepeat(autoRepeat);
        }
    }

    public void loadAd(boolean needBidTime, long bidTime,
            RequestInfo requestInfo) {
        try {
            applyRequestInfo(requestInfo, true);
            // Writes the requested size into the request's local extras, reusing an existing
            // object so that its other keys are kept.
            if (adSize != null) {
                JSONObject local = internalRequest.getLocalExtra();
                if (local == null) {
                    local = new JSONObject();
                }
                local.put("ceadsize_width", adSize.getWidth());
                local.put("ceadsize_height", adSize.getHeight());
                internalRequest.setLocalExtra(local);
            }

            // Runs again after applyRequestInfo; the loader is prepared only if it is not yet
            // ready.
            setupTracking(requestInfo, adBreak, cuePosition);
            // A missing request or a negative timeout falls back to 60000. For example, -1 loads
            // with 60000 and 0 loads with 0.
            loadAdWithTimeout(requestInfo != null && requestInfo.getTimeout() >= 0 ? requestInfo
                    .getTimeout() : 60000L, needBidTime,
                    bidTime);
        } catch (Throwable t) {
            // Any failure, JSON errors included, is logged and not rethrown, so the caller gets no
            // error here.
            Logger.logException(t);
        }
    }

    /**
     * Hands BaseAd the listener, which may be null.
     */
    @Override
    protected Object getRenderTarget() {
        return adListener;
    }

    /**
     * Clears the previous registration, then gives the dismiss listener to view and each
     * descendant. A null view only unregisters.
     */
    public void registerViewForDismiss(View view) {
        unregisterInteractionView();
        if (view == null) {
            Logger.logVerboseTagged(this.logTag,
                    this + "registerViewForDismiss but view == null", new Object[0]);
            return;
        }

        List<View> views = new ArrayList<View>();
        collectViews(views, view);
        registerViewForInteraction(view, views);
    }

    /**
     * Returns false without storing adSize when no player exists. Otherwise it relayouts and
     * resets the bounds to the player's new size at the origin.
     */
    public boolean resize(CEAdSize adSize) {
        if (adView == null) {
            return false;
        }

        this.adSize = adSize;
        adView.relayout(adSize);
        setViewBounds(new Rect(0, 0, adView.getAdWidth(), adView.getAdHeight()));
        return true;
    }

    /**
     * ready is cleared first, so any failure, including missing adData, leaves it false. It
     * becomes true only when adView.getView() returns a view.
     */
    @Override
    protected boolean isReadyToShow() {

        try {
            Logger.logVerboseTagged(this.logTag, this + "loadView", new Object[0]);

            // Returns before ready is cleared, so a missing context leaves ready as it was.
            if (context == null) {
                return false;
            }

            ready = false;
            // The factory is chosen by the ad data's format. Each callback with a body catches and
            // logs its own exceptions, so none of them reaches the player.
            adView = FormatRegistry.getFactory(adData.getFormat()).createView(
                    context,
                    AdFormat.STREAM,
                    adData,

                    new ViewFactory.ViewListener() {

                        @Override
                        public void onStart() {
                            try {
                                Logger.logVerboseTagged(logTag, InStreamAdView.this + "Start", new Object[0]);

                                // Starting playback reports the ad as shown to BaseAd.
                                InStreamAdView.this.onAdShown();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onProgress(int currentPosition,
                                int totalPosition) {
                            // Progress is forwarded only when the listener has onVideoStart;
                            // preloading is then turned off on every tick.
                            if (InStreamAdView.this.hasVideoStartListener) {
                                try {
                                    InStreamAdView.this.loader.disablePreload();

                                    if (InStreamAdView.this.adListener != null) {
                                        InStreamAdView.this.adListener.onVideoProgress(
                                                currentPosition, totalPosition);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }

                        @Override
                        public void openUrl(String url) {
                            try {
                                Logger.logVerboseTagged(logTag, InStreamAdView.this + "Click", new Object[0]);

                                // onAdClicked fires only when trackClick returns true.
                                if (InStreamAdView.this.trackClick(url)
                                        && InStreamAdView.this.adListener != null) {
                                    InStreamAdView.this.adListener.onAdClicked();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void setUrls(List<String> urls) {
                            try {
                                // Hands the player's list of URLs to trackProgress.
                                InStreamAdView.this.trackProgress(urls);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onComplete() {
                            try {
                                Logger.logVerboseTagged(logTag, InStreamAdView.this + "Stop", new Object[0]);

                                // Playback completion closes the ad through BaseAd's onAdClosed.
                                InStreamAdView.this.onAdClosed();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void showMessage(String value) {
                            try {
                                Logger.logVerboseTagged(logTag, InStreamAdView.this + "Mute", new Object[0]);

                                // showMessage records a mute with the given value and tells the
                                // listener only when trackMute returns true.
                                if (InStreamAdView.this
                                        .trackMute(value) && InStreamAdView.this.adListener != null) {
                                    InStreamAdView.this.adListener.onAdMute();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onPause() {
                            try {
                                // Treated as a dismiss: playback finishes and onAdDismiss is sent.
                                InStreamAdView.this.dismissClickListener.onClick(null);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void setTitle(String value) {
                            try {
                                Logger.logVerboseTagged(logTag, InStreamAdView.this + "Unmute", new Object[0]);

                                // setTitle records an unmute and tells the listener only when
                                // trackUnmute returns true.
                                if (InStreamAdView.this
                                        .trackUnmute(value) && InStreamAdView.this.adListener != null) {
                                    InStreamAdView.this.adListener.onAdUnmute();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onResume() {

                        }

                        @Override
                        public void setDescription(String value) {
                            try {
                                Logger.logVerboseTagged(logTag, InStreamAdView.this + "Replay", new Object[0]);

                                // setDescription records a replay; the listener is not told.
                                InStreamAdView.this.trackReplay(value);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onReplay() {

                        }

                        @Override
                        public void setButtonText(String value) {
                            try {
                                Logger.logVerboseTagged(logTag, InStreamAdView.this + "Impression", new Object[0]);

                                // setButtonText records an impression, and onAdImpression fires
                                // only when trackImpression returns true.
                                if (InStreamAdView.this
                                        .trackImpression(value)
                                        && InStreamAdView.this.adListener != null) {
                                    InStreamAdView.this.adListener.onAdImpression();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onClose() {
                            try {
                                // onClose records a skip; onSkip, further down, records a start.
                                InStreamAdView.this.trackSkip();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void setLabel(String value) {
                            try {
                                Logger.logVerboseTagged(logTag, InStreamAdView.this + "Viewable Impression", new Object[0]);

                                // setLabel records a viewable impression with the given value.
                                InStreamAdView.this.trackViewableImpression(value);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onTimeout() {
                            try {
                                // onTimeout records an ad marker click.
                                InStreamAdView.this.trackAdMarkerClick();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void setImageUrl(String value) {
                            try {
                                // setImageUrl passes its value to trackError.
                                InStreamAdView.this.trackError(value);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onBack() {
                            try {
                                // onBack records that the view was attached.
                                InStreamAdView.this.trackViewAttached();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void setVideoUrl(String value) {
                            try {
                                Logger.logVerboseTagged(logTag, InStreamAdView.this + "Custom Event Impression", new Object[0]);

                                // setVideoUrl records a custom event impression with the given
                                // value.
                                InStreamAdView.this.trackCustomImpression(value);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onSkip() {
                            try {
                                // onSkip feeds trackStart.
                                InStreamAdView.this.trackStart();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onFullScreen() {
                            try {
                                // onFullScreen feeds trackThirdQuartile, and onExitFullScreen
                                // below feeds trackComplete.
                                InStreamAdView.this.trackThirdQuartile();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onExitFullScreen() {
                            try {
                                InStreamAdView.this.trackComplete();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onRetry() {
                            // onRetry is where the listener's onVideoStart is sent, and only when
                            // the listener declares that method.
                            if (InStreamAdView.this.hasVideoStartListener) {
                                try {
                                    Logger.logVerboseTagged(
                                            logTag,
                                            InStreamAdView.this + "Video Start", new Object[0]);

                                    if (InStreamAdView.this.adListener != null) {
                                        InStreamAdView.this.adListener.onVideoStart();

                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }

                        @Override
                        public void onShow() {
                            if (InStreamAdView.this.hasVideoStartListener) {
                                try {
                                    Logger.logVerboseTagged(logTag, InStreamAdView.this + "Video End", new Object[0]);

                                    if (InStreamAdView.this.adListener != null) {
                                        InStreamAdView.this.adListener
                                                .onVideoEnd();
                                    }
                                    // After the video ends, the loader is started again with
                                    // timeout 0 and the stored bidTime when isLoaderIdle() is
                                    // false.
                                    if (!InStreamAdView.this
                                            .isLoaderIdle()) {
                                        InStreamAdView.this.loadAdWithTimeout(
                                                0,
                                                false,
                                                InStreamAdView.this.bidTime);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }

                        @Override
                        public void onMute() {
                            try {
                                // onMute feeds trackFirstQuartile and onUnmute feeds
                                // trackMidpoint; neither reaches the listener.
                                InStreamAdView.this.trackFirstQuartile();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onUnmute() {
                            try {
                                InStreamAdView.this.trackMidpoint();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onHide() {
                            try {
                                // onHide records a rewind, onFinish a resume and onError a pause.
                                InStreamAdView.this.trackRewind();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onSwipe() {

                        }

                        @Override
                        public void onFinish() {
                            try {
                                InStreamAdView.this.trackResume();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onError() {
                            try {
                                InStreamAdView.this.trackPause();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });

            // Copies inherited request and break fields into the new player before properties and
            // sizing are applied.
            adView.setTrackingKey(placement);
            adView.setAdUnitId(placementType);
            adView.setAdLabel(eventTag);
            adView.setDisplayMode(sequence);
            adView.setAutoRepeat(autoRepeat);
            adView.setStartedAt(bidTime);
            adView.setLayoutMode(adMode);
            adView.setProgressMax(breakType);
            adView.setViewableTime(breakValue);
            adView.setCurrentPosition(cuePointType);

            // The player's timer is reset only when the loader has ad breaks enabled.
            if (loader != null && loader.isAdBreakEnabled()) {
                adView.resetTimer();
            }

            // Works on a copy so that the hide flags never reach the caller's map. An IN_STREAM_AD
            // value that is not a Boolean fails the cast below and ends in the catch with ready
            // false.
            Map<String, Object> props = new HashMap<String, Object>();
            props.putAll(properties);

            // outside of an in-stream break the ad count and non-skippable button are hidden
            if (!props.containsKey("IN_STREAM_AD")
                    || !(Boolean) props.get("IN_STREAM_AD")) {
                props.put(AdProperty.HIDE_AD_COUNT_VIEW, true);
                props.put(AdProperty.HIDE_NON_SKIPPABLE_BUTTON, true);
            }

            adView.applyProperties(props);

            // skipTime stays -1, and no countdown is shown, when the loader has no break. The ad's
            // own NON_SKIPPABLE_TIME can only raise the break default: a default of 5000 with an
            // ad value of 8000 gives 8000, which is recorded on the break.
            long skipTime = -1;
            long duration = adView.getAdPosition();
            if (loader != null && loader.getAdBreak() != null) {
                skipTime = loader.getAdBreak()
                        .getDefaultNonSkippableTime();

            }
            if (skipTime >= 0
                    && adData.hasProperty(SettingKey.NON_SKIPPABLE_TIME)) {
                skipTime = (long) Math.max(skipTime, adData
                        .getProperty(SettingKey.NON_SKIPPABLE_TIME));
                loader.getAdBreak().setLatestNonSkippableTime(skipTime);
            }

            // The countdown starts only if it ends before getAdPosition(); for example, skipTime
            // 8000 against 6000 shows none.
            if (skipTime >= 0 && skipTime < duration) {
                adView.startCountdown(skipTime);
                adView.setClickListener(dismissClickListener);
            }

            // The overlay shows the loader's ad count against the break's maxAd and needs both to
            // be positive.
            if (loader.getAdCount() > 0 && maxAdCount > 0) {
                adView.setupOverlay(loader.getAdCount(), maxAdCount);
            }
            // Example: break 30000, loader.getExpireTime() 20000 and this ad 15000 give 25000. Negative
            // results are clamped to 0.
            if (breakDuration > 0 && adView.getAdPosition() > 0) {
                long lastUnitDuration = breakDuration - loader.getExpireTime()
                        + adView.getAdPosition();
                if (lastUnitDuration < 0) {
                    lastUnitDuration = 0;
                }
                adView.setTimeOffset(lastUnitDuration);
            }

            // Set by useSpeaker before the view was built.
            if (useSpeaker) {
                adView.reset();
            }

            // An explicit adSize wins; otherwise the player is sized with defaultSize.
            if (adSize != null) {
                adView.onSizeChanged(adSize);
            } else {
                adView.markSized(defaultSize);
            }

            adView.setRequestInfo(internalRequest);
            // Bounds start at the origin with the player's current width and height.
            setViewBounds(new Rect(0, 0, adView.getAdWidth(), adView
                    .getAdHeight()));

            if (context instanceof Activity) {
                adView.attachActivity((Activity) context);
            }

            // Attaches the player to the inherited parent view at viewIndex.
            attachAdView(adView, viewIndex, parentView);

            // ready becomes true only once the player has produced a view, and only after the
            // tracked views are cleared.
            if (adView.getView() != null) {
                clearTrackedViews();
                ready = true;
            }
        } catch (Exception e) {
            // Any exception, a null adData included, leaves the ad not ready.
            ready = false;
            Logger.logException(e);
        }

        return ready;
    }

    /**
     * Only notifies the listener; the view was already built and attached in isReadyToShow.
     */
    @Override
    protected void showAd() {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
