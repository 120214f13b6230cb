/*
 * Plays an ad unit's VPAID creative inside a WebView driven by a VpaidController, layered on the
 * rewarded end-card view. The constructor resolves the creative path, the video file name and
 * duration, and the ad parameters from the unit's assets. createVideoView then builds the WebView,
 * the controller and the touch overlay. setContainer loads the video URL and starts the
 * controller, so it relies on the controller that createVideoView creates. Clicks, pause and
 * resume, overlay callbacks and errors are forwarded to the controller as named events, and
 * destroy releases the controller before the base teardown.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.RemoteFileAsset;
import com.elderix.sdk.model.asset.TextFileAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.scheduler.VideoPlayer;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.ui.viewability.ViewabilityTracker;
import com.elderix.sdk.ui.viewability.WebViewHelper;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;

import java.util.List;

import org.json.JSONObject;

public class VpaidVideoAdView extends RewardedEndCardView {
    /**
     * Local path of the VPAID creative, made of the storage directory string followed by the
     * asset's file name; it stays null when the unit has no VPAID asset.
     */
    private String vpaidUrl;
    /**
     * File name of the AD_PARAM text asset, passed to the controller's initialize; it is set only
     * when the unit has VPAID, VIDEO and AD_PARAM assets.
     */
    private String adParams;

    /**
     * These three are created together in createVideoView and are null before it runs, which is
     * why the event-forwarding methods test adTracker for null.
     */
    private WebView webView = null;
    private WebViewHelper videoController = null;
    private VpaidController adTracker = null;

    /**
     * Filled from the VIDEO asset; they stay null and 0 when the unit lacks either the VPAID or
     * the VIDEO asset.
     */
    private String videoUrl = null;
    private int videoDuration = 0;

    public VpaidVideoAdView(Context context, AdFormat adfmr, AdUnit adModel,
            ViewFactory.ViewListener listener) {
        super(context, adfmr, adModel, listener);

        // The lookups nest: the video is read only when a VPAID asset exists, and the ad
        // parameters only when both exist, so each missing asset leaves the later fields at their
        // defaults.
        RemoteFileAsset asset =
                (RemoteFileAsset) this.adModel.getAsset(AssetSlot.VPAID);
        if (asset != null) {
            vpaidUrl = StorageManager.getInstance(this.context).getDirectory() + asset.getFileName();
            VideoAsset videoAsset =
                    (VideoAsset) this.adModel.getAsset(AssetSlot.VIDEO);
            if (videoAsset != null) {
                videoDuration = videoAsset.getDuration();
                videoUrl = videoAsset.getFileName();
                TextFileAsset adParamsAsset =
                        (TextFileAsset) this.adModel.getAsset(AssetSlot.AD_PARAM);
                if (adParamsAsset != null) {
                    adParams = adParamsAsset.getFileName();
                }
            }
        }
    }

    /**
     * Runs the base click handling first, then reports AdClickThru if the controller has been
     * created.
     */
    @Override
    public void handleClick() {
        super.handleClick();
        if (adTracker != null) {
            adTracker.reportEvent("AdClickThru");
        }
    }

    /**
     * Pausing and resuming both report the same AdInteraction event after the base step; nothing
     * is sent before createVideoView has run.
     */
    @Override
    protected void resumePlayback() {
        super.resumePlayback();
        if (adTracker != null) {
            adTracker.reportEvent("AdInteraction");
        }
    }

    @Override
    protected void pausePlayback() {
        super.pausePlayback();
        if (adTracker != null) {
            adTracker.reportEvent("AdInteraction");
        }
    }

    /**
     * Returns the bare WebView rather than the RelativeLayout that createVideoView wraps around it
     * with the touch overlay; this is null until createVideoView runs.
     */
    @Override
    public View getView() {
        return webView;
    }

    /**
     * Ignores the asset argument and returns the file name captured in the constructor, so
     * setContainer loads that name, or null when the unit had no VPAID or VIDEO asset.
     */
    @Override
    protected String buildVideoUrl(VideoAsset videoAsset) {
        return videoUrl;
    }

    /**
     * Keeps a trackingKey that is already set, and derives one through the base class only while
     * none exists.
     */
    @Override
    protected String buildTrackingKey(AdFormat adfmr, AdUnit adModel) {
        if (trackingKey == null) {
            return super.buildTrackingKey(adfmr, adModel);
        }
        return trackingKey;
    }

    /**
     * Applies the rotation at once with zero duration. When it ends, it restores the audio wave
     * view to full opacity and, for any non-zero angle, scales the base view so the WebView's
     * measured size maps onto the banner size.
     */
    @Override
    protected void animateRotation(final float rotation) {
        ViewAnimation.of(baseView)
                .setDuration(0)
                .rotation(rotation)
                .setListener(new AnimationTask.Listener() {

                    @Override
                    public void onAnimationStart(AnimationTask arg0) {
                    }

                    @Override
                    public void onAnimationEnd(AnimationTask arg0) {
                        AlphaUtil.setAlpha(audioWaveView, 1f);
                        if (rotation != 0f) {
                            // For example, a banner width of 480 over a measured WebView width of
                            // 320 gives hFactor 1.5; a rotation of exactly 0 skips the scaling.
                            float hFactor = ((float) getBannerWidth() / webView.getMeasuredWidth());
                            float vFactor = ((float) getBannerHeight() / webView.getMeasuredHeight());
                            ViewAnimation.of(baseView)
                                    .setDuration(0)
                                    .scaleX(hFactor)
                                    .scaleY(vFactor)
                                    .setListener(null);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(AnimationTask arg0) {
                    }

                    @Override
                    public void onAnimationCancel(AnimationTask arg0) {
                    }

                });
    }

    /**
     * Swaps in a VideoPlayer as the filter; createVideoView later connects it to the controller
     * through setPlayer.
     */
    @Override
    protected void initFilter(Context context) {
        filter = new VideoPlayer(this.context);
    }

    @Override
    public void setContainer(ViewableLayout container) {
        super.setContainer(container);

        // Maps overlay callbacks to controller events: ready sends AdVideoStart, played sends
        // AdVideoFirstQuartile, opened sends AdVideoMidpoint and resumed sends
        // AdVideoThirdQuartile; the remaining callbacks send nothing.
        addOverlayListener(new ViewabilityTracker.AdEventListener() {

            @Override
            public void onAdReady() {
                adTracker.reportEvent("AdVideoStart");
            }

            @Override
            public void onAdUrls(List<String> arg0) {
            }

            @Override
            public void onAdPlayed() {
                adTracker.reportEvent("AdVideoFirstQuartile");
            }

            @Override
            public void onAdOpened() {
                adTracker.reportEvent("AdVideoMidpoint");
            }

            @Override
            public void onAdResumed() {
                adTracker.reportEvent("AdVideoThirdQuartile");
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdCompleted() {
            }

            @Override
            public void onAdMuted() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdExpanded() {
            }
        });

        // Loads the URL from buildVideoUrl, which is the stored file name whatever asset is
        // fetched here, then starts the controller; any exception is logged, so attaching the
        // container still completes.
        try {
            adTracker.loadUrl(buildVideoUrl(
                    (VideoAsset) adModel.getAsset(AssetSlot.VIDEO)));
            adTracker.start();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Posts the cover and the error message to mainHandler so that UI work runs on that handler's
     * thread, then returns the base result without waiting for the posted task; with no
     * mainHandler, only the base handling runs.
     */
    @Override
    protected boolean handleError(MediaEngine engine, final JSONObject error) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        showCover();
                        if (adCallback != null) {
                            // The message shown is the JSON text of the error object.
                            adCallback.showMessage(error.toString());
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
        return super.handleError(engine, error);
    }

    @Override
    protected View createVideoView(int widthInDp, int heightInDp) {
        // Order matters here: initialize needs webView and videoController to exist, and
        // filter.setPlayer needs the controller that initialize has prepared.
        videoController = new WebViewHelper();
        webView = new ScrollLockWebView(context, false, false);
        webView.setId(200);

        adTracker = new VpaidController(mainHandler);
        // The creative path and ad parameters come from the constructor and may be null; the
        // duration passed next is converted, so 15000 becomes 15.0.
        adTracker.initialize(context, vpaidUrl, adParams, webView, videoController, adModel.getMeta());
        // Duration is kept in milliseconds; the controller takes seconds.
        adTracker.updateDuration(videoDuration / 1000.0f);

        adTracker.attach(context, getSdkKey());
        // When the controller reports the end of the video, the cover is shown, the same step
        // handleError takes on failure.
        adTracker.setListener(new VpaidController.PlaybackListener() {
            @Override
            public void onVideoEnd() {
                showCover();
            }
        });
        // Connects the VideoPlayer created in initFilter to this controller.
        filter.setPlayer(adTracker);

        RelativeLayout videoView = new RelativeLayout(context);
        videoView.setLayoutParams(getSdkKey());
        // Inserted at index 0 so it stays beneath the hit view that is added afterwards.
        videoView.addView(webView, 0);

        // Transparent view above the WebView that receives the touches.
        View hitRect = new View(context);
        hitRect.setLayoutParams(getSdkKey());
        hitRect.setOnTouchListener(touchListener);
        videoView.addView(hitRect);
        // The wrapper, not the WebView, carries contentViewId.
        videoView.setId(contentViewId);
        return videoView;
    }

    @Override
    protected void notifyError(String reason) {
        super.notifyError(reason);
        if (adTracker != null) {
            adTracker.reportEvent("AdImpression");
        }
    }

    @Override
    protected boolean isSilentStart() {
        return silentStart;
    }

    /**
     * Releases the controller before the base teardown; if release throws, super.destroy is
     * skipped and the Throwable is only logged.
     */
    @Override
    public void destroy() {
        try {
            if (adTracker != null) {
                adTracker.release();
            }
            super.destroy();
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Always builds a VpaidVideoAdView, with no creative-format check of the kind the other
     * factories make.
     */
    public static class VpaidVideoAdViewFactory implements ViewFactory {
        @Override
        public BaseAdView createView(Context context, AdFormat adfmr, AdUnit adModel,
                ViewListener listener) {
            return new VpaidVideoAdView(context, adfmr, adModel, listener);
        }
    }
}
