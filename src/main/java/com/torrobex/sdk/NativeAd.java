/*
 * Exposes a native ad backed by a NativeAdAdapter. The constructors create a main-looper handler,
 * a RequestInfo with an optional placement, and the adapter, and most members forward to that
 * adapter. Image carries an asset as either a URL or a View plus its size. MediaView is a layout
 * that delegates playback, mute and resizing to a NativeAdAdapter.NativeMediaView, linked to an ad
 * through setNativeAd. Loads with a RequestInfo go through requestAd, which copies the timeout
 * into the inherited startTime. setAdListener adapts an AdListener so each callback runs inline or
 * is posted to the main thread.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.PinkiePie;
import com.elderix.sdk.scheduler.CallbackHandler;

import app.filetask.ErrorReporter;
import app.filetask.NativeAdAdapter;
import app.filetask.ViewableLayout;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NativeAd extends Ad {

    /**
     * Each constructor sets exactly one source. The View constructor leaves url null and the URL
     * constructor leaves view null, so callers tell which kind they hold by checking which getter
     * is non-null.
     */
    public static class Image {

        private String url = null;
        private View view = null;
        private int width;
        private int height;

        public Image(View view, int width, int height) {
            this.url = null;

            this.width = width;
            this.height = height;
            this.view = view;
        }

        public Image(String url, int width, int height) {
            this.url = url;

            this.width = width;
            this.height = height;
            this.view = null;
        }

        public int getHeight() {
            return this.height;
        }

        public String getUrl() {
            return this.url;
        }

        public View getView() {
            return this.view;
        }

        public int getWidth() {
            return this.width;
        }
    }

    /**
     * A View wrapping the video content.
     */
    public static class MediaView extends ViewableLayout {

        /**
         * Created in the two-argument constructor with this layout and the config; every MediaView
         * method forwards to it.
         */
        private NativeAdAdapter.NativeMediaView controller = null;

        /**
         * Create an NativeMediaView with {@link Context}
         *
         * @param context The context reference.
         */
        public MediaView(Context context) {
            // This constructor chains to the config constructor with a null config map.
            this(context, null);
        }

        /**
         * Create an NativeMediaView with customized attributes.
         *
         * @param context The context reference.
         * @param config  The customized Map of add configurations.
         */
        public MediaView(Context context, Map<String, Object> config) {
            super(context);
            this.controller = new NativeAdAdapter.NativeMediaView(context, this, config);
        }

        /**
         * Destroy the video view.
         */
        public void destroy() {
            this.controller.destroy();
        }

        public boolean isAvailableAttachToWindow() {
            return this.controller.isAttachable();
        }

        public boolean isFullScreen() {
            return this.controller.isVideoPlaying();
        }

        public boolean isMute() {
            return this.controller.isMute();
        }

        public void mute() {
            this.controller.mute();
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);

            // The framework's visibility value is passed unchanged to the controller's
            // setLayoutWidth after the superclass has handled it.
            this.controller.setLayoutWidth(visibility);
        }

        public void play() {
            this.controller.play();
        }

        /**
         * There are two resize paths: an int scale goes to resizeToWidth and a CEAdSize goes to
         * resize. Each returns the controller's boolean result.
         */
        public boolean resize(final int scale) {
            return this.controller.resizeToWidth(scale);
        }

        public boolean resize(final CEAdSize adSize) {
            return this.controller.resize(adSize);
        }

        public void setFullScreenMode(final FullScreenMode mode) {
            this.controller.setFullScreenMode(mode);
        }

        /**
         * Assign an NativeAd instance to the video view.
         *
         * @param ad An instance of NativeAd
         */
        public void setNativeAd(final NativeAd ad) {
            // This links the view's controller to the ad's adapter, not to the NativeAd object. ad
            // must be non-null because its controller field is read directly.
            this.controller.setNativeAd(ad.controller);
        }

        public void setTouchListener(View.OnTouchListener listener) {
            this.controller.setTouchListener(listener);
        }

        public void stop() {
            this.controller.stop();
        }

        public void unmute() {
            this.controller.unmute();
        }

    }

    /**
     * The full screen mode of {@link NativeAd.MediaView}.
     */
    public static enum FullScreenMode {
        NONE, RIGHT_SIDE_UP, LEFT_SIDE_UP
    }

    /**
     * This is bound to the main looper in each constructor, so posted listener calls run on the UI
     * thread whatever thread builds the ad.
     */
    private Handler mainHandler = null;
    /**
     * Built in the constructor from the context and requestInfo; most members forward to it.
     */
    private NativeAdAdapter controller = null;
    /**
     * These request settings persist across loads and may be replaced and mutated by loadAd(long,
     * RequestInfo).
     */
    private RequestInfo requestInfo = null;

    /**
     * Create an NativeAd with {@link Context}
     *
     * @param context The context reference.
     */
    public NativeAd(Context context) {
        super();

        this.mainHandler = new CallbackHandler(Looper.getMainLooper());
        
        this.requestInfo = new RequestInfo();
        this.controller = new NativeAdAdapter(context, this.requestInfo);
    }

    /**
     * Create an NativeAd with {@link Context} and specific placement name for ad request.
     *
     * @param context   The context reference.
     * @param placement The specific placement name that will be used while ad requesting.
     */
    public NativeAd(Context context, String placement) {
        super();

        this.mainHandler = new CallbackHandler(Looper.getMainLooper());

        this.requestInfo = new RequestInfo();
        // The placement is set on the RequestInfo before the adapter is constructed, so the
        // adapter receives it from the start.
        this.requestInfo.setPlacement(placement);
        this.controller = new NativeAdAdapter(context, this.requestInfo);
    }

    /**
     * This static helper works without an ad instance. It hands the Image, whether URL- or
     * View-backed, and the target view to NativeAdAdapter.loadImage.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        NativeAdAdapter.loadImage(image, imageView);
    }

    /**
     * A null request is replaced by a default with timeout 60000 and the adapter's placement,
     * where the interstitial default uses 0. With this default, startTime becomes 60000 and every
     * listener call is posted to the main handler.
     */
    void requestAd(final boolean needBidTime, final long bidTime, final RequestInfo requestInfo) {
        RequestInfo realRequestInfo = requestInfo;
        if (realRequestInfo == null) {
            realRequestInfo = new RequestInfo();
            realRequestInfo.setTimeout(60000L);
            realRequestInfo.setPlacement(this.controller.getPlacement());
        }
        
        // startTime drives the listener adapter below: any nonzero timeout means callbacks are
        // deferred to mainHandler.
        this.startTime = realRequestInfo.getTimeout();
        this.controller.load(needBidTime, bidTime, realRequestInfo);
    }

    /**
     * Destroy the native ad.
     */
    @Override
    public void destroy() {
        this.controller.destroy();
    }

    public String getAdBody() {
        return this.controller.getBody();
    }

    @Override
    public int getAdBreakType() {
        return this.controller.getBreakType();
    }

    @Override
    public long getAdBreakValue() {
        return this.controller.getBreakValue();
    }

    public String getAdCallToAction() {
        return this.controller.getCallToAction();
    }

    public Image getAdIcon() {
        return this.controller.getIcon();
    }

    @Override
    public int getAdId() {
        return this.controller.getNumericAdId();
    }

    @Override
    public int getAdSeqNum() {
        return this.controller.getAdMode();
    }

    public String getAdTitle() {
        return this.controller.getTitle();
    }

    @Override
    public String getCampaignId() {
        return this.controller.getCampaignId();
    }

    @Override
    public long getCuePointProgressTime() {
        return this.controller.getCuePointProgressTime();
    }

    @Override
    public int getCuePointType() {
        return this.controller.getCuePointType();
    }

    @Override
    public long getCuePointValue() {
        return this.controller.getStartOffset();
    }

    @Override
    public String getEngageUrl() {
        return this.controller.getAdPlacement();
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
        return this.controller.getEventTag();
    }

    @Override
    public long getTotalFileSize() {
        return this.controller.getTotalFileSize();
    }

    /** @hide */
    @Override
    public String getVideoCoverPath(Context context) {
        // Returns null instead of throwing when the adapter is absent.
        String videoCoverPath = null;
        if (this.controller != null) {
            videoCoverPath = this.controller.getCoverUrl(context);
        }
        return videoCoverPath;
    }

    /**
     * @hide
     */
    @Override
    public boolean hasVideoContent() {
        return this.controller.isLoaded();
    }

    /**
     * Check if native ad view is still valid or not.
     *
     * @return TRUE if valid, FALSE otherwise.
     */
    @Override
    public boolean isValid() {
        // Validity is read from the adapter's visibility state.
        return this.controller.isAdVisible();
    }

    public void loadAd() {
        // Delegates to PinkiePie instead of requesting an ad.
        PinkiePie.DianePie();
    }

    public void loadAd(final long timeout) {
        RequestInfo requestInfo = this.requestInfo;
        // Delegates to PinkiePie instead of requesting an ad.
        PinkiePie.DianePie();
    }
    
    /**
     * A non-null request replaces the stored one and then has its timeout overwritten, so a
     * caller's RequestInfo is mutated. For example, loadAd(3000, info) leaves info's timeout at
     * 3000 and startTime at 3000.
     */
    public void loadAd(final long timeout, final RequestInfo requestInfo) {
        if (requestInfo != null) {
            this.requestInfo = requestInfo;
        }
        this.requestInfo.setTimeout(timeout);
        this.requestAd(true, -1, this.requestInfo);
    }

    /**
     * The request is not stored in this.requestInfo. A null argument triggers requestAd's 60000
     * default instead of reusing the stored request.
     */
    public void loadAd(final RequestInfo requestInfo) {
        this.requestAd(true, -1, requestInfo);
    }

    /**
     * Register the view to {@link NativeAd} for interaction, e.g. click, view impression.
     *
     * @param view The view to be interacted.
     */
    public void registerViewForInteraction(final View view) {
        // A single view serves for the adapter's interaction tracking. The overload below also
        // takes a separate list of clickable views.
        this.controller.registerView(view);
    }

    /**
     * Register the views to {@link NativeAd} for interaction, e.g. click, view impression.
     *
     * @param view           The view to be interacted.
     * @param clickableViews The clickable views.
     */
    public void registerViewForInteraction(final View view, final List clickableViews) {
        // clickableViews is a raw List passed to the adapter without any element type check.
        this.controller.registerViewsForInteraction(view, clickableViews);
    }

    @Override
    public void registerViewObstruction(View view) {
        // Unlike InterstitialAd, where these methods are empty, obstructions here go to the
        // adapter's trackView and trackViews.
        this.controller.trackView(view);
    }

    @Override
    public void registerViewObstruction(List<View> views) {
        this.controller.trackViews(views);
    }

    /**
     * Set a listener to get callback of loaded ads, errors, and other events.
     *
     * @param listener An implementation of {@link AdListener}.
     */
    public void setAdListener(final AdListener listener) {
        // A null listener returns early and leaves any adapter set earlier in place, so events
        // keep reaching the previous listener.
        if (listener == null)
            return;

        // Each callback below follows one pattern. It is posted to mainHandler when startTime is
        // nonzero or isReady() is false, and otherwise runs on the caller's thread. Exceptions
        // from the app's listener are caught and sent to ErrorReporter instead of propagating into
        // the adapter.
        __AdListener iListener = new __AdListener() {

            @Override
            public void onAdClicked() {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdClicked(NativeAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onAdClicked(NativeAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            // AdListener has no dismissal method to forward to, so this event is dropped.
            @Override
            public void onAdDismiss() {
            }

            @Override
            public void onAdImpression() {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdImpression(NativeAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onAdImpression(NativeAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            @Override
            public void onAdLoaded() {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onAdLoaded(NativeAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onAdLoaded(NativeAd.this);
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
                                listener.onAdMute(NativeAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onAdMute(NativeAd.this);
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
                                listener.onAdUnmute(NativeAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onAdUnmute(NativeAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            // error is final so the posted Runnable delivers the same object on the main thread.
            @Override
            public void onError(final AdError error) {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onError(NativeAd.this, error);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onError(NativeAd.this, error);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            @Override
            public void onVideoEnd() {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onVideoEnd(NativeAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onVideoEnd(NativeAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            // elapsed and total are captured as final, so a deferred update carries the values
            // from the moment the event fired.
            @Override
            public void onVideoProgress(final int elapsed, final int total) {
                if (startTime != 0 || !isReady()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                listener.onVideoProgress(NativeAd.this, elapsed, total);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onVideoProgress(NativeAd.this, elapsed, total);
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
                                listener.onVideoStart(NativeAd.this);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
                } else {
                    try {
                        listener.onVideoStart(NativeAd.this);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

        };

        // This replaces any adapter previously set; only the most recent non-null listener
        // receives events.
        this.controller.setAdListener(iListener);
    }

    @Override
    public void setCuePointProgressTime(long time) {
        // The cue point progress time is stored as the adapter's playback position.
        this.controller.setPlaybackPosition(time);
    }

    @Override
    public void setCuePointValue(long value) {
        // The cue point value is stored through the adapter's setVideoOffset.
        this.controller.setVideoOffset(value);
    }

    public void setIsAutoControllVolume(boolean auto) {
        this.controller.setAutoControlVolume(auto);
    }

    public void setIsVideoAutoRepeat(boolean auto) {
        // This setter checks the adapter for null; the neighbouring setters call it directly.
        if (this.controller != null) {
            // The flag is forwarded to the adapter's setVideoAutoRepeat.
            this.controller.setVideoAutoRepeat(auto);
        }
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        this.controller.setTouchListener(listener);
    }

    /**
     * @hide
     */
    @Override
    public void setSize(Rect bounds) {
        this.controller.setBounds(bounds);
    }

    /**
     * Unregister views from the {@link NativeAd} instance.
     */
    public void unregisterView() {
        this.controller.unregisterView();
    }

}
