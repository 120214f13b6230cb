/*
 * Wraps an InterstitialAdController behind the Ad API. Each constructor builds a RequestInfo,
 * optionally with a placement and a config map, and hands it to a new controller, and most
 * getters, setters and actions simply forward to that controller. Loads that carry a RequestInfo
 * pass through requestAd, which copies the request timeout into the inherited startTime field.
 * setAdListener adapts the caller's InterstitialAdListener to the controller's argument-free
 * callbacks. Each adapted callback either runs inline or is posted to a main-looper handler,
 * depending on startTime and isReady(). A constructor must finish before any other call, because
 * most methods dereference the controller without a null check.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.PinkiePie;
import com.elderix.sdk.scheduler.CallbackHandler;

import app.filetask.ErrorReporter;
import app.filetask.InterstitialAdController;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InterstitialAd extends Ad {

    /**
     * An interface for listening callback status change.
     */
    public interface __InterstitialAdListener {

        /**
         * Fire this event when user clicks on the interstitial ad.
         */
        public void onAdClicked();

        /**
         * Fire this event when ad leaves the app context.
         */
        public void onAdLeftApplication();

        /**
         * Fire this event when the ad loads successfully.
         */
        public void onAdLoaded();

        /**
         * Fire this event on an ad impression.
         */
        public void onAdImpression();

        public void onAdMute();

        public void onAdUnmute();

        /**
         * Fire this event when an error occurs.
         */
        public void onError(AdError error);

        public void onInterstitialDismissed();

        public void onInterstitialDisplayed();

        public void onRewarded();

        /**
         * Fire this event when the video ad ends.
         */
        public void onVideoEnd();

        /**
         * elapsed and total reach InterstitialAdListener.onVideoProgress unchanged; their units
         * are whatever the controller reports.
         */
        public void onVideoProgress(int elapsed, int total);

        public void onVideoStart();

    }

    /**
     * An interface for listening callback status change.
     */
    public static interface InterstitialAdListener {

        /**
         * Fire this event when user clicks on the interstitial ad.
         */
        public void onAdClicked(Ad ad);

        /**
         * Fire this event when the ad loads successfully.
         */
        public void onAdLoaded(Ad ad);

        /**
         * Fire this event on an ad impression.
         */
        public void onAdImpression(Ad ad);

        public void onAdMute(Ad ad);

        public void onAdUnmute(Ad ad);

        /**
         * Fire this event when an error occurs.
         */
        public void onError(Ad ad, AdError error);

        public void onInterstitialDismissed(Ad ad);

        public void onInterstitialDisplayed(Ad ad);

        /**
         * Fire this event when the video ad ends.
         */
        public void onVideoEnd(Ad ad);

        /**
         * This receives the same elapsed and total values as the controller-side onVideoProgress,
         * with this InterstitialAd passed as ad.
         */
        public void onVideoProgress(Ad ad, int elapsed, int total);

        public void onVideoStart(Ad ad);

    }

    /**
     * This is bound to the main looper in initialize, so any Runnable posted to it by the listener
     * adapter runs on the UI thread.
     */
    private Handler mainHandler = null;
    /**
     * Set once in initialize and never replaced in this class; every ad property the getters
     * report is read from it.
     */
    private InterstitialAdController controller = null;
    /**
     * This is the context given at construction; close() reuses it, so callers do not pass a
     * context when closing.
     */
    private Context context = null;
    /**
     * These request settings persist across loads. loadAd(long, RequestInfo) can swap in the
     * caller's object and then mutates its timeout.
     */
    private RequestInfo requestInfo = null;

    /**
     * This constructor uses a RequestInfo with no placement set and a null config map.
     */
    public InterstitialAd(Context context) {
        super();

        this.requestInfo = new RequestInfo();
        this.initialize(context, null, this.requestInfo);
    }
    
    /**
     * The placement is written into the RequestInfo before initialize, so the controller is
     * constructed already knowing it.
     */
    public InterstitialAd(Context context, String placement) {
        super();

        this.requestInfo = new RequestInfo();
        this.requestInfo.setPlacement(placement);
        this.initialize(context, null, this.requestInfo);
    }

    public InterstitialAd(Context context, String placement, Map<String, Object> config) {
        super();

        this.requestInfo = new RequestInfo();
        this.requestInfo.setPlacement(placement);
        this.initialize(context, config, this.requestInfo);
    }

    public InterstitialAd(Context context, Map<String, Object> config) {
        super();

        this.requestInfo = new RequestInfo();
        this.initialize(context, config, this.requestInfo);
    }

    /**
     * The controller is built from the caller's config and request first. The handler is then
     * created on the main looper whatever thread constructs the ad, so every posted listener call
     * lands on the UI thread.
     */
    private void initialize(Context context, Map<String, Object> config, RequestInfo requestInfo) {
        this.controller = new InterstitialAdController(context, config, requestInfo);
        this.context = context;

        this.mainHandler = new CallbackHandler(Looper.getMainLooper());
    }
    
    /**
     * The loadAd overloads that take a RequestInfo use this method. A null request is replaced by
     * a default with timeout 0 and the controller's current placement, so loadAd((RequestInfo)
     * null) leaves startTime at 0.
     */
    void requestAd(final boolean needBidTime, final long bidTime, final RequestInfo requestInfo) {
        RequestInfo realRequestInfo = requestInfo;
        if (realRequestInfo == null) {
            realRequestInfo = new RequestInfo();
            realRequestInfo.setTimeout(0);
            realRequestInfo.setPlacement(this.controller.getPlacement());
        }
        
        // startTime is the inherited field every listener adapter tests. Any nonzero timeout makes
        // callbacks go through mainHandler instead of running inline.
        this.startTime = realRequestInfo.getTimeout();
        // needBidTime and bidTime are passed through unchanged. The public loadAd overloads always send
        // true and -1.
        this.controller.loadAd(needBidTime, bidTime, realRequestInfo);
    }

    /**
     * Close the interstitial ad manually.
     */
    public void close() {
        // This closes using the context captured at construction, not one supplied at call time.
        this.controller.closeAd(this.context);
    }

    /**
     * Destroy the interstitial ad.
     */
    @Override
    public void destroy() {
        this.controller.destroy();
    }

    /**
     * Get the break type of ad from the request.
     *
     * @return An integer represents the break type.
     */
    @Override
    public int getAdBreakType() {
        return this.controller.getBreakType();
    }

    /**
     * Get the break time / percentage of ad from the request.
     *
     * @return A long value represents the break time or percentage.
     */
    @Override
    public long getAdBreakValue() {
        return this.controller.getBreakValue();
    }

    @Override
    public int getAdId() {
        return this.controller.getSeqNumber();
    }

    @Override
    public int getAdSeqNum() {
        return this.controller.getAdMode();
    }

    @Override
    public String getCampaignId() {
        return this.controller.getCampaignId();
    }

    /** @hide */
    @Override
    public long getCuePointProgressTime() {
        return this.controller.getCuePointProgressTime();
    }

    /** @hide */
    @Override
    public int getCuePointType() {
        return this.controller.getCuePointType();
    }

    /** @hide */
    @Override
    public long getCuePointValue() {
        return this.controller.getStartOffset();
    }

    @Override
    public String getEngageUrl() {
        return this.controller.getClickUrl();
    }

    /** @hide */
    @Override
    public JSONObject getExtra() {
        return this.controller.getExtraJson();
    }

    /** @hide */
    @Override
    public int getPlace() {
        return this.controller.getSequence();
    }

    @Override
    public String getPlacement() {
        return this.controller.getPlacement();
    }

    /**
     * @hide
     */
    @Override
    public Rect getSize() {
        return this.controller.getBounds();
    }

    @Override
    public String getToken() {
        return this.controller.getToken();
    }

    @Override
    public long getTotalFileSize() {
        return this.controller.getTotalFileSize();
    }

    /** @hide */
    @Override
    public String getVideoCoverPath(Context context) {
        // Returns null rather than throwing when no controller is present.
        String videoCoverPath = null;
        if (this.controller != null) {
            videoCoverPath = this.controller.getCoverUrl(context);
        }
        return videoCoverPath;

    }

    @Override
    public boolean hasVideoContent() {
        return this.controller.hasVideoContent();
    }

    /**
     * Check if interstitial ad view is still valid or not.
     *
     * @return TRUE if valid, FALSE otherwise.
     */
    @Override
    public boolean isValid() {
        // Validity comes from the controller's visibility state, not from load status.
        return this.controller.isAdVisible();
    }

    public void loadAd() {
        RequestInfo requestInfo = this.requestInfo;
        // Delegates to PinkiePie instead of requesting an ad.
        PinkiePie.DianePie();
    }

    public void loadAd(final long timeout) {
        RequestInfo requestInfo = this.requestInfo;
        // Delegates to PinkiePie instead of requesting an ad.
        PinkiePie.DianePie();
    }
    
    /**
     * A non-null request replaces the stored one, and setTimeout then mutates that object,
     * including a caller's own instance. For example, loadAd(5000, null) sets the stored request's
     * timeout to 5000, startTime becomes 5000, and every later callback is posted to the main
     * thread.
     */
    public void loadAd(final long timeout, final RequestInfo requestInfo) {
        if (requestInfo != null) {
            this.requestInfo = requestInfo;
        }
        this.requestInfo.setTimeout(timeout);
        this.requestAd(true, -1, this.requestInfo);
    }

    /**
     * Unlike the two-argument overload, this does not store the request in this.requestInfo. A
     * null argument falls back to requestAd's default with timeout 0.
     */
    public void loadAd(final RequestInfo requestInfo) {
        this.requestAd(true, -1, requestInfo);
    }

    /**
     * @hide
     */
    @Override
    public void registerViewObstruction(View view) {}

    /**
     * @hide
     */
    @Override
    public void registerViewObstruction(List<View> views) {}

    /**
     * Set a listener to get callback of loaded ads, errors, and other events.
     *
     * @param listener An implementation of {@link InterstitialAdListener}.
     */
    public void setAdListener(final InterstitialAdListener listener) {
        // A null listener detaches whatever adapter the controller held, so no further events
        // reach a listener set earlier.
        if (listener == null) {
            this.controller.setAdListener(null);
            return;
        }

        // Every callback below follows one pattern. When startTime is nonzero or isReady() is
        // false, the call is posted to mainHandler; otherwise it runs on the caller's thread.
        // Either way, an exception thrown by the app's listener is caught and handed to
        // ErrorReporter, so it never propagates back into the controller.
        __InterstitialAdListener iListener = new __InterstitialAdListener() {

            @Override
            public void onAdClicked() {
                // Example: after a load with timeout 0, this runs inline only while isReady() is
                // true. A timeout of 5000 always defers delivery to the main handler, even when
                // isReady() is true.
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdClicked(InterstitialAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onAdClicked(InterstitialAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            @Override
            public void onAdImpression() {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdImpression(InterstitialAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onAdImpression(InterstitialAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            // InterstitialAdListener has no matching method, so this event goes nowhere.
            @Override
            public void onAdLeftApplication() {
                // leave empty
            }

            @Override
            public void onAdLoaded() {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdLoaded(InterstitialAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onAdLoaded(InterstitialAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            @Override
            public void onAdMute() {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdMute(InterstitialAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onAdMute(InterstitialAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            @Override
            public void onAdUnmute() {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdUnmute(InterstitialAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onAdUnmute(InterstitialAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            // error is final so the posted Runnable can capture it and deliver the same object
            // later on the main thread.
            @Override
            public void onError(final AdError error) {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onError(InterstitialAd.this, error);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onError(InterstitialAd.this, error);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            @Override
            public void onInterstitialDismissed() {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onInterstitialDismissed(InterstitialAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onInterstitialDismissed(InterstitialAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            @Override
            public void onInterstitialDisplayed() {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onInterstitialDisplayed(InterstitialAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onInterstitialDisplayed(InterstitialAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            // Dropped for the same reason as onAdLeftApplication: the public listener has no
            // reward callback.
            @Override
            public void onRewarded() {
                // leave empty
            }

            @Override
            public void onVideoEnd() {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onVideoEnd(InterstitialAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onVideoEnd(InterstitialAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            // elapsed and total are final so the deferred Runnable can capture them. A posted
            // update carries the values from when the event fired, not from when it runs.
            @Override
            public void onVideoProgress(final int elapsed, final int total) {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onVideoProgress(InterstitialAd.this, elapsed, total);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onVideoProgress(InterstitialAd.this, elapsed, total);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            @Override
            public void onVideoStart() {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onVideoStart(InterstitialAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onVideoStart(InterstitialAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

        };

        // This replaces any adapter previously registered on this controller. Calling
        // setAdListener twice leaves only the second listener receiving events.
        this.controller.setAdListener(iListener);

    }

    /**
     * Forwards the flag to the controller's setAutoCloseWhenEngaged.
     */
    public void setAutoCloseWhenEngaged(boolean autoClose) {
        this.controller.setAutoCloseWhenEngaged(autoClose);
    }

    @Override
    public void setCuePointProgressTime(long time) {
        // The cue point progress time is stored as the controller's playback position.
        this.controller.setPlaybackPosition(time);
    }

    @Override
    public void setCuePointValue(long value) {
        // The cue point value is stored through the controller's setVideoOffset.
        this.controller.setVideoOffset(value);
    }

    /**
     * @hide
     */
    @Override
    public void setSize(Rect bounds) {
        this.controller.setBounds(bounds);
    }

    /**
     * Show the interstitial ad.
     */
    public void show() {
        // This method checks neither load state nor validity; the controller decides what happens
        // when nothing is loaded.
        this.controller.show();
    }

    /**
     * Show the interstitial ad with the given animations.
     */
    public void show(int inAnim, int outAnim) {
        // inAnim and outAnim reach the controller unchanged; what they refer to is decided there.
        this.controller.showWithAnimation(inAnim, outAnim);
    }
}
