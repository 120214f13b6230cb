/*
 * Wraps an InterstitialAdController to provide a rewarded video ad. The constructors build the
 * controller around a RequestInfo that this object also keeps, loads go through requestAd, and
 * nearly every Ad getter and setter forwards straight to the controller. setAdListener adapts the
 * public RewardedVideoAdListener into the controller's internal listener, turning the interstitial
 * displayed and dismissed events into rewarded video ones. Each event is either called at once on
 * the calling thread or posted to a main-looper handler; the choice depends on the inherited
 * startTime, which requestAd sets from the request timeout, and on isReady(). Exceptions thrown by
 * the app's listener are reported through ErrorLogger instead of being rethrown.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.PinkiePie;
import com.elderix.sdk.scheduler.CallbackHandler;

import app.filetask.ErrorLogger;
import app.filetask.InterstitialAdController;

import java.util.List;

import org.json.JSONObject;

/**
 * Class RewardedVideoAd.
 * 
 * This class provides the control or management for rewarded video ad.
 * 
 * To set listener, use setAdListener interface with a listener.
 * 
 */
public class RewardedVideoAd extends Ad {

    /**
     * Interface to delegate ad event.
     */
    static public interface RewardedVideoAdListener {

        /**
         * Ad is clicked.
         * 
         * @param ad The ad object.
         */
        public void onAdClicked(Ad ad);

        /**
         * Ad impression.
         * 
         * @param ad The ad object.
         */
        public void onAdImpression(Ad ad);

        /**
         * Ad is loaded.
         * 
         * @param ad The ad object.
         */
        public void onAdLoaded(Ad ad);

        /**
         * Ad muted.
         * 
         * @param ad The ad object.
         */
        public void onAdMute(Ad ad);

        /**
         * Ad unmuted.
         * 
         * @param ad The ad object.
         */
        public void onAdUnmute(Ad ad);

        /**
         * An error occurred.
         * 
         * @param ad The ad object.
         * @param error The error object.
         */
        public void onError(Ad ad, AdError error);

        /**
         * Rewarded.
         */
        public void onRewarded(Ad ad);

        /**
         * The rewarded video is dismissed.
         */
        public void onRewardedVideoDismissed(Ad ad);
        
        /**
         * The rewarded video is shown.
         */
        public void onRewardedVideoDisplayed(Ad ad);

        /**
         * Ad video play completed.
         */
        public void onVideoEnd(Ad ad);

        /**
         * Ad video player progress.
         * 
         * @param ad The ad object.
         * @param currPosInMS current playing time.
         * @param totalDurationInMS total ad video play time.
         */
        public void onVideoProgress(Ad ad, int currPosInMS, int totalDurationInMS);

        /**
         * Ad video started played.
         * 
         * @param ad The ad object.
         */
        public void onVideoStart(Ad ad);
    }
    
    /**
     * Handler bound to the main looper; events that are not delivered directly are posted here, so
     * they run on the main thread.
     */
    private Handler mainHandler = null;
    /**
     * Does the actual loading, showing and data access; it is created in each constructor and no
     * method here replaces it.
     */
    private InterstitialAdController implementation = null;
    private Context context = null;
    
    /**
     * RequestInfo handed to the controller at construction; loadAd(long, RequestInfo) can swap
     * this reference, and later loads then pass the current one to the controller explicitly.
     */
    private RequestInfo requestInfo = null;

    /**
     * Constructor.
     * 
     * @param context The context.
     */
    public RewardedVideoAd(Context context) {
        // The controller gets the same RequestInfo object that this class keeps, and its placement
        // is left at its default here.
        this.context = context;

        // The handler must exist before any listener adapter can post to it, so it is built before
        // the controller.
        this.mainHandler = new CallbackHandler(Looper.getMainLooper());
        this.requestInfo = new RequestInfo();
        this.implementation = new InterstitialAdController(this.context, null, this.requestInfo);
    }

    /**
     * Constructor.
     * 
     * @param context The context.
     * @param placement specified placement id.
     */
    public RewardedVideoAd(Context context, String placement) {
        this.context = context;

        this.mainHandler = new CallbackHandler(Looper.getMainLooper());
        this.requestInfo = new RequestInfo();
        // Same as the one-argument constructor, except that the shared RequestInfo carries the
        // given placement before the controller is created.
        this.requestInfo.setPlacement(placement);
        this.implementation = new InterstitialAdController(this.context, null, this.requestInfo);
    }
    
    /**
     * Starts a load with the given request, or with a default one when request is null: timeout 0
     * and the placement the controller reports. The timeout is copied into startTime before
     * loading, and startTime decides callback delivery. A startTime of 0 allows direct calls when
     * isReady() is true, while any other value sends every event through mainHandler. Example:
     * loadAd(5000L, null) gives startTime 5000, so every later callback is posted.
     */
    void requestAd(boolean needBidTime, long bidTime, RequestInfo request) {
        if (null == request) {
            request = new RequestInfo();
            // A timeout of 0 here makes startTime 0, so default loads keep direct delivery
            // possible.
            request.setTimeout(0L);
            request.setPlacement(this.implementation.getPlacement());
        }

        this.startTime = request.getTimeout();
        this.implementation.loadAd(needBidTime, bidTime, request);
    }
    
    public void close() {
        this.implementation.closeAd(this.context);
    }    

    @Override
    public void destroy() {
        this.implementation.destroy();
    }

    @Override
    public int getAdBreakType() {
        return this.implementation.getBreakType();
    }

    @Override
    public long getAdBreakValue() {
        return this.implementation.getBreakValue();
    }

    @Override
    public int getAdId() {
        // The ad id comes from the controller's sequence number, while getAdSeqNum below returns
        // the controller's ad mode.
        return this.implementation.getSeqNumber();
    }

    @Override
    public int getAdSeqNum() {
        return this.implementation.getAdMode();
    }

    @Override
    public String getCampaignId() {
        return this.implementation.getCampaignId();
    }

    @Override
    public long getCuePointProgressTime() {
        return this.implementation.getCuePointProgressTime();
    }

    @Override
    public int getCuePointType() {
        return this.implementation.getCuePointType();
    }

    @Override
    public long getCuePointValue() {
        // The cue point value is read from the controller's start offset, which setCuePointValue
        // writes through setVideoOffset.
        return this.implementation.getStartOffset();
    }

    @Override
    public String getEngageUrl() {
        return this.implementation.getClickUrl();
    }

    @Override
    public JSONObject getExtra() {
        return this.implementation.getExtraJson();
    }

    @Override
    public int getPlace() {
        // The place is the controller's sequence value.
        return this.implementation.getSequence();
    }

    @Override
    public String getPlacement() {
        return this.implementation.getPlacement();
    }

    @Override
    public Rect getSize() {
        // The size is the controller's bounds rectangle, which setSize replaces.
        return this.implementation.getBounds();
    }

    @Override
    public String getToken() {
        return this.implementation.getToken();
    }

    @Override
    public long getTotalFileSize() {
        return this.implementation.getTotalFileSize();
    }

    @Override
    public String getVideoCoverPath(Context context) {
        // Always returns null for this ad type, and the context argument is not used.
        return null;
    }

    @Override
    public boolean hasVideoContent() {
        return this.implementation.hasVideoContent();
    }

    @Override
    public boolean isValid() {
        // Validity is reported as the controller's visibility state.
        return this.implementation.isAdVisible();
    }

    /**
     * Request a rewarded video ad.
     */
    public void loadAd() {
        RequestInfo requestInfo = this.requestInfo;
        PinkiePie.DianePie();
    }

    /**
     * Request a rewarded video ad.
     *
     * @param timeout the timeout value.
     */
    public void loadAd(long timeout) {
        RequestInfo requestInfo = this.requestInfo;
        PinkiePie.DianePie();
    }

    /**
     * Request a rewarded video ad.
     *
     * @param timeout the timeout value.
     * @param requestInfo
     *              the request info to use; if null, the current one is kept.
     */
    public void loadAd(long timeout, RequestInfo requestInfo) {
        // A non-null requestInfo replaces the stored one for this load and later ones, and the
        // setTimeout call below then changes the caller's own object.
        if (requestInfo != null) {
            this.requestInfo = requestInfo;
        }
        
        // The timeout also sets the delivery mode. requestAd copies it into startTime, so 0 allows
        // direct callbacks and any other value makes them posted.
        this.requestInfo.setTimeout(timeout);

        // Both public paths into requestAd pass needBidTime true and bidTime -1.
        this.requestAd(true, -1L, this.requestInfo);
    }
    
    /**
     * Loads with the caller's request without storing it or changing its timeout. A null request
     * falls back to requestAd's default with timeout 0.
     */
    public void loadAd(RequestInfo requestInfo) {
        this.requestAd(true, -1L, requestInfo);
    }

    @Override
    public void registerViewObstruction(View view) {

    }

    @Override
    public void registerViewObstruction(List<View> viewList) {

    }

    /**
     * Set up event listener.
     * 
     * @param listener The listener.
     */
    public void setAdListener(final RewardedVideoAdListener listener) {
        // A null listener detaches any earlier adapter from the controller and stops here.
        if (null == listener) {
            this.implementation.setAdListener(null);
            return;
        }

        // Adapter from the controller's argument-less callbacks to the public listener, passing
        // this ad as the first argument of each.
        InterstitialAd.__InterstitialAdListener adListener = new InterstitialAd.__InterstitialAdListener() {

            @Override
            public void onAdClicked() {

                // The call runs directly on the caller's thread only when startTime is 0 and
                // isReady() is true. Otherwise it is posted to mainHandler and runs later on the
                // main thread. Every callback below repeats this same test.
                if (startTime == 0L && isReady()) {
                    try {
                        // The listener's exceptions are caught and reported, so they do not travel
                        // back into the controller's callback.
                        listener.onAdClicked(RewardedVideoAd.this);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    // A posted runnable keeps the listener it captured. An event queued before
                    // setAdListener is called again therefore still reaches the earlier listener.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdClicked(RewardedVideoAd.this);
                            } catch (Exception e) {
                                ErrorLogger.report(e);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdImpression() {

                if (startTime == 0L && isReady()) {
                    try {
                        listener.onAdImpression(RewardedVideoAd.this);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdImpression(RewardedVideoAd.this);
                            } catch (Exception e) {
                                ErrorLogger.report(e);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdLeftApplication() {

                // dummy here.
            }

            // The load result follows the same delivery rule, so with a non-zero timeout
            // onAdLoaded arrives through the handler after this method has returned.
            @Override
            public void onAdLoaded() {

                if (startTime == 0L && isReady()) {
                    try {
                        listener.onAdLoaded(RewardedVideoAd.this);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdLoaded(RewardedVideoAd.this);
                            } catch (Exception e) {
                                ErrorLogger.report(e);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdMute() {

                if (startTime == 0L && isReady()) {
                    try {
                        listener.onAdMute(RewardedVideoAd.this);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdMute(RewardedVideoAd.this);
                            } catch (Exception e) {
                                ErrorLogger.report(e);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdUnmute() {

                if (startTime == 0L && isReady()) {
                    try {
                        listener.onAdUnmute(RewardedVideoAd.this);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdUnmute(RewardedVideoAd.this);
                            } catch (Exception e) {
                                ErrorLogger.report(e);
                            }
                        }
                    });
                }
            }

            // error is final so that the posted runnable can pass the same object on.
            @Override
            public void onError(final AdError error) {

                if (startTime == 0L && isReady()) {
                    try {
                        listener.onError(RewardedVideoAd.this, error);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onError(RewardedVideoAd.this, error);
                            } catch (Exception e) {
                                ErrorLogger.report(e);
                            }
                        }
                    });
                }
            }

            // The controller's interstitial dismissed event is reported to the app as
            // onRewardedVideoDismissed.
            @Override
            public void onInterstitialDismissed() {

                if (startTime == 0L && isReady()) {
                    try {
                        listener.onRewardedVideoDismissed(RewardedVideoAd.this);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onRewardedVideoDismissed(RewardedVideoAd.this);
                            } catch (Exception e) {
                                ErrorLogger.report(e);
                            }
                        }
                    });
                }
            }

            // The controller's interstitial displayed event is reported to the app as
            // onRewardedVideoDisplayed.
            @Override
            public void onInterstitialDisplayed() {

                if (startTime == 0L && isReady()) {
                    try {
                        listener.onRewardedVideoDisplayed(RewardedVideoAd.this);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onRewardedVideoDisplayed(RewardedVideoAd.this);
                            } catch (Exception e) {
                                ErrorLogger.report(e);
                            }
                        }
                    });
                }
            }

            // The reward event has no interstitial equivalent in the public listener and maps
            // directly to onRewarded.
            @Override
            public void onRewarded() {

                if (startTime == 0L && isReady()) {
                    try {
                        listener.onRewarded(RewardedVideoAd.this);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onRewarded(RewardedVideoAd.this);
                            } catch (Exception e) {
                                ErrorLogger.report(e);
                            }
                        }
                    });
                }
            }

            @Override
            public void onVideoEnd() {

                if (startTime == 0L && isReady()) {
                    try {
                        listener.onVideoEnd(RewardedVideoAd.this);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onVideoEnd(RewardedVideoAd.this);
                            } catch (Exception e) {
                                ErrorLogger.report(e);
                            }
                        }
                    });
                }
            }

            // Both values are final so the posted runnable reports the position and duration
            // captured when the event fired.
            @Override
            public void onVideoProgress(final int currPosInMS, final int duration) {

                if (startTime == 0L && isReady()) {
                    try {
                        listener.onVideoProgress(RewardedVideoAd.this, currPosInMS, duration);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onVideoProgress(RewardedVideoAd.this,
                                        currPosInMS, duration);
                            } catch (Exception e) {
                                ErrorLogger.report(e);
                            }
                        }
                    });
                }
            }

            @Override
            public void onVideoStart() {

                if (startTime == 0L && isReady()) {
                    try {
                        listener.onVideoStart(RewardedVideoAd.this);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onVideoStart(RewardedVideoAd.this);
                            } catch (Exception e) {
                                ErrorLogger.report(e);
                            }
                        }
                    });
                }
            }
        };
        
        this.implementation.setAdListener(adListener);
    }

    public void setAutoCloseWhenEngaged(boolean autoClose) {
        this.implementation.setAutoCloseWhenEngaged(autoClose);
    }

    @Override
    public void setCuePointProgressTime(long cuePointProgressTime) {
        // Cue point progress time is stored as the controller's playback position.
        this.implementation.setPlaybackPosition(cuePointProgressTime);
    }

    @Override
    public void setCuePointValue(long cuePointValue) {
        // Cue point value is stored as the controller's video offset, read back by
        // getCuePointValue through getStartOffset.
        this.implementation.setVideoOffset(cuePointValue);
    }

    @Override
    public void setSize(Rect rect) {
        this.implementation.setBounds(rect);
    }

    /**
     * Show the rewarded ad on screen.
     */
    public void show() {
        // Shows the ad through the controller; show(int, int) calls showWithAnimation with the two
        // transition values instead.
        this.implementation.show();
    }

    public void show(int transitionIn, int transitionOut) {
        this.implementation.showWithAnimation(transitionIn, transitionOut);
    }
}
