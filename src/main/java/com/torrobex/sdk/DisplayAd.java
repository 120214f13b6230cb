/*
 * Wraps one InStreamAdView, adCore, and forwards nearly every getter, setter and playback call to
 * it, several of them under a different method name on the view side. Events from the view come
 * back through a single inner listener, eventListener, which hands each one to an optional public
 * AdListener and an optional package-private InStreamListener. It delivers them either at once or
 * posted to the main thread. Only the two listener setters install eventListener on the view, and
 * the two listener fields start null, so no listener hears anything until one of those setters
 * runs. Loading passes through startRequest, which first copies the request timeout into the
 * inherited startTime field that the dispatch test reads.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.PinkiePie;
import com.elderix.sdk.scheduler.CallbackHandler;

import app.filetask.InStreamAdView;

import app.filetask.LogUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends Ad, whose startTime field and isReady() feed the dispatch test repeated in every
 * eventListener callback.
 */
public class DisplayAd extends Ad {
    /**
     * Created on the main Looper in every constructor, so post() queues work to run later on the
     * main thread, after the current event call has returned.
     */
    private Handler mainHandler = null;
    /**
     * Assigned in each of the five constructors, so it is non-null once construction finishes; it
     * receives eventListener through setAdListener and setInStreamListener.
     */
    private InStreamAdView adCore = null;
    /**
     * Public listener set by setAdListener; when null its calls are skipped, and it is never
     * handed onAdDismiss.
     */
    private AdListener adListener = null;
    /**
     * Package-private listener set by setInStreamListener; it is called after adListener for the
     * same event and is the only receiver of onAdDismiss.
     */
    private InStreamListener inStreamListener = null;
    /**
     * The public constructors hand this same object to the view, so a later setTimeout on it
     * changes what the view holds. The package-private constructor leaves it null, so on such an
     * instance loadAd(long, RequestInfo) needs a non-null argument.
     */
    private RequestInfo requestInfo = null;

    // Callbacks run directly when no timeout is set and the ad is ready; otherwise they are posted to the main thread.
    private final __AdListener eventListener = new __AdListener() {

        @Override
        public void onAdClicked() {
            // Every callback below opens with the same test. A non-zero startTime, as set by any
            // load that carries a timeout, or an ad that is not ready sends the call through
            // mainHandler. Only startTime 0 with isReady() true dispatches on the caller's thread.
            // Both listener calls share one try block, so if adListener throws, inStreamListener
            // misses that event and the exception is only logged.
            if (DisplayAd.this.startTime != 0 || !DisplayAd.this.isReady()) {
                DisplayAd.this.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The listener fields are read when the Runnable runs, not when it is
                            // posted, so a listener swapped in between the two receives the queued
                            // event.
                            if (DisplayAd.this.adListener != null) {
                                DisplayAd.this.adListener.onAdClicked(DisplayAd.this);
                            }

                            if (DisplayAd.this.inStreamListener != null) {
                                DisplayAd.this.inStreamListener.onAdClicked(DisplayAd.this);
                            }
                        } catch (Exception e) {
                            // This catch runs on the main thread, so a listener fault is logged
                            // instead of escaping into the main looper.
                            LogUtil.logException(e);
                        }
                    }
                });
                // Returning here keeps the event from being delivered twice, once posted and once
                // directly.
                return;
            }

            try {
                if (DisplayAd.this.adListener != null) {
                    DisplayAd.this.adListener.onAdClicked(DisplayAd.this);
                }

                if (DisplayAd.this.inStreamListener != null) {
                    DisplayAd.this.inStreamListener.onAdClicked(DisplayAd.this);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }

        }

        @Override
        public void onAdMute() {
            if (DisplayAd.this.startTime != 0 || !DisplayAd.this.isReady()) {
                DisplayAd.this.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (DisplayAd.this.adListener != null) {
                                DisplayAd.this.adListener.onAdMute(DisplayAd.this);
                            }

                            if (DisplayAd.this.inStreamListener != null) {
                                DisplayAd.this.inStreamListener.onAdMute(DisplayAd.this);
                            }
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                    }
                });
                return;
            }

            try {
                if (DisplayAd.this.adListener != null) {
                    DisplayAd.this.adListener.onAdMute(DisplayAd.this);
                }

                if (DisplayAd.this.inStreamListener != null) {
                    DisplayAd.this.inStreamListener.onAdMute(DisplayAd.this);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        @Override
        public void onAdUnmute() {
            if (DisplayAd.this.startTime != 0 || !DisplayAd.this.isReady()) {
                DisplayAd.this.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (DisplayAd.this.adListener != null) {
                                DisplayAd.this.adListener.onAdUnmute(DisplayAd.this);
                            }

                            if (DisplayAd.this.inStreamListener != null) {
                                DisplayAd.this.inStreamListener.onAdUnmute(DisplayAd.this);
                            }
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                    }
                });
                return;
            }
            try {
                if (DisplayAd.this.adListener != null) {
                    DisplayAd.this.adListener.onAdUnmute(DisplayAd.this);
                }

                if (DisplayAd.this.inStreamListener != null) {
                    DisplayAd.this.inStreamListener.onAdUnmute(DisplayAd.this);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        @Override
        public void onAdImpression() {
            if (DisplayAd.this.startTime != 0 || !DisplayAd.this.isReady()) {
                DisplayAd.this.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (DisplayAd.this.adListener != null) {
                                DisplayAd.this.adListener.onAdImpression(DisplayAd.this);
                            }

                            if (DisplayAd.this.inStreamListener != null) {
                                DisplayAd.this.inStreamListener.onAdImpression(DisplayAd.this);
                            }
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                    }
                });
                return;
            }

            try {
                if (DisplayAd.this.adListener != null) {
                    DisplayAd.this.adListener.onAdImpression(DisplayAd.this);
                }

                if (DisplayAd.this.inStreamListener != null) {
                    DisplayAd.this.inStreamListener.onAdImpression(DisplayAd.this);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            // A load that carried a non-zero timeout, the 60000 ms default included, always has
            // its loaded event posted, because startTime is non-zero then.
            if (DisplayAd.this.startTime != 0 || !DisplayAd.this.isReady()) {
                DisplayAd.this.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (DisplayAd.this.adListener != null) {
                                DisplayAd.this.adListener.onAdLoaded(DisplayAd.this);
                            }

                            if (DisplayAd.this.inStreamListener != null) {
                                DisplayAd.this.inStreamListener.onAdLoaded(DisplayAd.this);
                            }
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                    }
                });
                return;
            }

            try {
                if (DisplayAd.this.adListener != null) {
                    DisplayAd.this.adListener.onAdLoaded(DisplayAd.this);
                }

                if (DisplayAd.this.inStreamListener != null) {
                    DisplayAd.this.inStreamListener.onAdLoaded(DisplayAd.this);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }

        }

        @Override
        public void onError(final AdError adError) {
            // adError is final so the posted Runnable can capture it.
            if (DisplayAd.this.startTime != 0 || !DisplayAd.this.isReady()) {
                DisplayAd.this.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (DisplayAd.this.adListener != null) {
                                DisplayAd.this.adListener.onError(DisplayAd.this, adError);
                            }

                            if (DisplayAd.this.inStreamListener != null) {
                                DisplayAd.this.inStreamListener.onError(DisplayAd.this, adError);
                            }
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                    }
                });
                return;
            }

            try {
                if (DisplayAd.this.adListener != null) {
                    DisplayAd.this.adListener.onError(DisplayAd.this, adError);
                }

                if (DisplayAd.this.inStreamListener != null) {
                    DisplayAd.this.inStreamListener.onError(DisplayAd.this, adError);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        @Override
        public void onVideoEnd() {
            if (DisplayAd.this.startTime != 0 || !DisplayAd.this.isReady()) {
                DisplayAd.this.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (DisplayAd.this.adListener != null) {
                                DisplayAd.this.adListener.onVideoEnd(DisplayAd.this);
                            }

                            if (DisplayAd.this.inStreamListener != null) {
                                DisplayAd.this.inStreamListener.onVideoEnd(DisplayAd.this);
                            }
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                    }
                });
                return;
            }

            try {
                if (DisplayAd.this.adListener != null) {
                    DisplayAd.this.adListener.onVideoEnd(DisplayAd.this);
                }

                if (DisplayAd.this.inStreamListener != null) {
                    DisplayAd.this.inStreamListener.onVideoEnd(DisplayAd.this);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        @Override
        public void onVideoProgress(final int progress, final int duration) {
            if (DisplayAd.this.startTime != 0 || !DisplayAd.this.isReady()) {
                DisplayAd.this.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (DisplayAd.this.adListener != null) {
                                DisplayAd.this.adListener.onVideoProgress(DisplayAd.this, progress, duration);
                            }

                            if (DisplayAd.this.inStreamListener != null) {
                                DisplayAd.this.inStreamListener.onVideoProgress(DisplayAd.this, progress, duration);
                            }
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                    }
                });
                return;
            }

            try {
                if (DisplayAd.this.adListener != null) {
                    DisplayAd.this.adListener.onVideoProgress(DisplayAd.this, progress, duration);
                }

                if (DisplayAd.this.inStreamListener != null) {
                    DisplayAd.this.inStreamListener.onVideoProgress(DisplayAd.this, progress, duration);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        @Override
        public void onVideoStart() {
            if (DisplayAd.this.startTime != 0 || !DisplayAd.this.isReady()) {
                DisplayAd.this.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (DisplayAd.this.adListener != null) {
                                DisplayAd.this.adListener.onVideoStart(DisplayAd.this);
                            }

                            if (DisplayAd.this.inStreamListener != null) {
                                DisplayAd.this.inStreamListener.onVideoStart(DisplayAd.this);
                            }
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                    }
                });
                return;
            }

            try {
                if (DisplayAd.this.adListener != null) {
                    DisplayAd.this.adListener.onVideoStart(DisplayAd.this);
                }

                if (DisplayAd.this.inStreamListener != null) {
                    DisplayAd.this.inStreamListener.onVideoStart(DisplayAd.this);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        @Override
        public void onAdDismiss() {
            // Dismiss goes only to inStreamListener, so an ad with just an AdListener gets no
            // notice of it.
            if (DisplayAd.this.startTime != 0 || !DisplayAd.this.isReady()) {
                DisplayAd.this.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (DisplayAd.this.inStreamListener != null) {
                                DisplayAd.this.inStreamListener.onAdDismiss(DisplayAd.this);
                            }
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                    }
                });
                return;
            }

            try {
                if (DisplayAd.this.inStreamListener != null) {
                    DisplayAd.this.inStreamListener.onAdDismiss(DisplayAd.this);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
    };

    public DisplayAd(Context context, Map<String, Object> targeting) {
        this.mainHandler = new CallbackHandler(Looper.getMainLooper());
        this.requestInfo = new RequestInfo();
        // The targeting map and requestInfo both go to the view, while this object keeps
        // requestInfo for loadAd(long, RequestInfo).
        this.adCore = new InStreamAdView(context, targeting, this.requestInfo);
    }

    public DisplayAd(Context context) {
        this.mainHandler = new CallbackHandler(Looper.getMainLooper());
        this.requestInfo = new RequestInfo();
        // Passes null targeting to the view; otherwise the same as the constructor taking a
        // targeting map.
        this.adCore = new InStreamAdView(context, null, this.requestInfo);
    }

    public DisplayAd(Context context, String placement, Map<String, Object> targeting) {
        this.mainHandler = new CallbackHandler(Looper.getMainLooper());
        this.requestInfo = new RequestInfo();
        // The placement is stored before the view is built, so the view receives the already
        // filled-in object.
        this.requestInfo.setPlacement(placement);
        this.adCore = new InStreamAdView(context, targeting, this.requestInfo);
    }

    public DisplayAd(Context context, String placement) {
        this.mainHandler = new CallbackHandler(Looper.getMainLooper());
        this.requestInfo = new RequestInfo();
        this.requestInfo.setPlacement(placement);
        this.adCore = new InStreamAdView(context, null, this.requestInfo);
    }

    DisplayAd(Context context, Map<String, Object> targeting, CEAdBreak container, long startTime, boolean loadAutomatically, RequestInfo requestInfo) {
        // Unlike the public constructors, this one assigns neither the requestInfo field nor the
        // inherited startTime field. The startTime argument, loadAutomatically and the caller's
        // RequestInfo go only to the view.
        this.mainHandler = new CallbackHandler(Looper.getMainLooper());
        this.adCore = new InStreamAdView(context, targeting, container, startTime, loadAutomatically, requestInfo);
    }

    void bindView(View view) {
        this.adCore.registerViewForDismiss(view);
    }

    void setInStreamListener(InStreamListener inStreamListener) {
        this.inStreamListener = inStreamListener;
        // Each call installs the same final eventListener, so repeated calls or calling both
        // setters just register it again; passing null only silences this listener.
        this.adCore.setAdListener(this.eventListener);
    }

    @Override
    public void registerViewObstruction(List<View> views) {
        this.adCore.trackViews(views);
    }

    void startRequest(boolean needBidTime, long bidTime, RequestInfo requestInfo) {
        RequestInfo realRequestInfo = requestInfo;

        // A null request is replaced by a fresh one with a 60000 ms (60 s) timeout and the view's
        // current placement, and the stored requestInfo field is left untouched. A non-null
        // request is used as it is, keeping its own timeout.
        if (requestInfo == null) {
            realRequestInfo = new RequestInfo();
            realRequestInfo.setTimeout(60000L);
            realRequestInfo.setPlacement(this.adCore.getPlacement());
        }

        // startTime takes the timeout stored in the RequestInfo; bidTime is passed to the view's
        // loadAd separately. Example: loadAd(5000, info) stores 5000 here and passes -1 as bidTime
        // below. A timeout of 0 leaves startTime at 0, so callbacks
        // dispatch directly once the ad is ready. Any non-zero value, including the 60 s default,
        // makes every callback go through mainHandler.
        this.startTime = realRequestInfo.getTimeout();
        // needBidTime and bidTime go to the view unchanged; loadAd(long, RequestInfo) and
        // loadAd(RequestInfo) both pass true and -1.
        this.adCore.loadAd(needBidTime, bidTime, realRequestInfo);
    }

    boolean isActive() {
        // Returns the view's loader-idle flag directly, with no state kept here.
        return this.adCore.isLoaderIdle();
    }

    @Override
    public void destroy() {
        this.adCore.destroy();
    }

    @Override
    public int getAdBreakType() {
        return this.adCore.getBreakType();
    }

    @Override
    public long getAdBreakValue() {
        return this.adCore.getBreakValue();
    }

    /**
     * The ad id is the view's getPlace value, while getPlace on this class reads the view's
     * getSequence; keep both mappings in mind when renaming either side.
     */
    @Override
    public int getAdId() {
        return this.adCore.getPlace();
    }

    @Override
    public int getAdSeqNum() {
        // The sequence number is the view's ad-mode value.
        return this.adCore.getAdMode();
    }

    @Override
    public String getCampaignId() {
        return this.adCore.getCampaignId();
    }

    @Override
    public long getCuePointProgressTime() {
        return this.adCore.getCuePointProgressTime();
    }

    @Override
    public int getCuePointType() {
        return this.adCore.getCuePointType();
    }

    @Override
    public long getCuePointValue() {
        // Reads the view's start offset, while setCuePointValue writes through setVideoOffset.
        return this.adCore.getStartOffset();
    }

    @Override
    public String getEngageUrl() {
        // The engage URL is the view's click URL.
        return this.adCore.getClickUrl();
    }

    @Override
    public JSONObject getExtra() {
        return this.adCore.getExtraJson();
    }

    @Override
    public int getPlace() {
        return this.adCore.getSequence();
    }

    @Override
    public String getPlacement() {
        return this.adCore.getPlacement();
    }

    @Override
    public Rect getSize() {
        return this.adCore.getViewBounds();
    }

    @Override
    public String getToken() {
        // The token is the view's event tag.
        return this.adCore.getEventTag();
    }

    @Override
    public long getTotalFileSize() {
        return this.adCore.getTotalFileSize();
    }

    @Override
    public String getVideoCoverPath(Context context) {
        // Returns null instead of throwing if adCore is null.
        return this.adCore != null ? this.adCore.getCoverUrl(context) : null;
    }

    public View getView() {
        return this.adCore.getView();
    }

    public View getView(Activity activity) {
        return this.adCore.getView(activity);
    }

    @Override
    public boolean hasVideoContent() {
        return this.adCore.hasVideoContent();
    }

    public boolean isAvailableAttachToWindow() {
        return this.adCore.isAttachable();
    }

    public boolean isMute() {
        return this.adCore.isMute();
    }

    @Override
    public boolean isValid() {
        // Validity is reported as the view's visibility flag.
        return this.adCore.isAdVisible();
    }

    public void loadAd() {
        PinkiePie.DianePie();
    }

    public void loadAd(long timeout) {
        RequestInfo requestInfo = this.requestInfo;
        PinkiePie.DianePie();
    }

    /**
     * A non-null argument replaces the stored requestInfo for later loads, and a null one reuses
     * the stored object. Either way the timeout is written into that object, so a caller's
     * RequestInfo is changed. Example: loadAd(3000, info) sets info's timeout to 3000,
     * startRequest copies 3000 into startTime, and every callback is then posted.
     */
    public void loadAd(long timeout, RequestInfo requestInfo) {
        if (requestInfo != null) {
            this.requestInfo = requestInfo;
        }

        this.requestInfo.setTimeout(timeout);
        // -1 goes as the bid time. The timeout reaches startRequest through requestInfo.
        startRequest(true, -1, this.requestInfo);
    }

    public void loadAd(RequestInfo requestInfo) {
        // Unlike loadAd(long, RequestInfo), this neither stores the argument nor sets a timeout. A
        // null argument makes startRequest use its 60 s default, and a non-null one keeps its own
        // timeout, 0 included, which allows direct dispatch.
        startRequest(true, -1, requestInfo);
    }

    public void mute() {
        this.adCore.mute();
    }

    public void play() {
        this.adCore.play();
    }

    @Override
    public void registerViewObstruction(View view) {
        this.adCore.trackView(view);
    }

    public boolean resize(CEAdSize adSize) {
        return this.adCore.resize(adSize);
    }

    public void setAdListener(AdListener listener) {
        // Setting this alone is enough to receive every event except onAdDismiss.
        this.adListener = listener;
        this.adCore.setAdListener(this.eventListener);
    }

    public void setAdSize(CEAdSize adSize) {
        this.adCore.setAdSize(adSize);
    }

    @Override
    public void setCuePointProgressTime(long time) {
        // The cue-point progress time is written to the view as its playback position.
        this.adCore.setPlaybackPosition(time);
    }

    @Override
    public void setCuePointValue(long value) {
        this.adCore.setVideoOffset(value);
    }

    public void setIsVideoAutoRepeat(boolean repeat) {
        // Silently does nothing when adCore is null.
        if (this.adCore != null) {
            this.adCore.setVideoAutoRepeat(repeat);
        }
    }

    public void setPlace(int place) {
        this.adCore.setPlace(place);
    }

    @Override
    public void setSize(Rect rect) {
        this.adCore.setViewBounds(rect);
    }

    public void showNonSkippableButton() {
        this.adCore.showNonSkippableButton();
    }

    public void stop() {
        this.adCore.stop();
    }

    public void unmute() {
        this.adCore.unmute();
    }

    public void useSpeaker() {
        this.adCore.useSpeaker();
    }

    /**
     * Adds onAdDismiss to AdListener; eventListener calls it only on the instance given to
     * setInStreamListener.
     */
    interface InStreamListener extends AdListener {
        void onAdDismiss(Ad ad);
    }
}
