/*
 * Plays a VPAID creative in a web view inside the stream card's video container, and reports VPAID
 * event names to a VpaidController. The constructor resolves the creative path, video path,
 * duration and ad parameters from the ad unit's assets. initFilter(Context) makes the VideoPlayer
 * before onLayoutCreated(RelativeLayout) builds the web view and controller, registers the
 * controller with it, covers the web view with a touch catcher, maps viewability callbacks to
 * VPAID events, and then loads and starts the video. Click, pause, resume and error overrides
 * forward events only once the controller exists, and destroy() releases it.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;

import java.util.List;

import org.json.JSONObject;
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

public class VpaidCardView extends CardVideoStreamView {

    /**
     * Stays null when the ad unit has no VPAID asset.
     */
    private String vpaidUrl;
    private String adParams;
    /**
     * Set only when both a VPAID and a VIDEO asset are present; getVideoFilePath returns it.
     */
    private String videoUrl = null;
    /**
     * Divided by 1000 before it reaches the controller, so 15000 becomes 15.0.
     */
    private int videoDuration = 0;

    private WebView webView = null;
    private WebViewHelper adContainer = null;
    private VpaidController eventTracker = null;

    public VpaidCardView(Context context, AdFormat adFormat, AdUnit adModel,
                         ViewFactory.ViewListener viewListener) {
        super(context, adFormat, adModel, viewListener);

        RemoteFileAsset asset = (RemoteFileAsset) adModel.getAsset(AssetSlot.VPAID);

        if(asset != null) {
            // The asset path is appended to the base string from StorageManager.getInstance(context).getDirectory().
            vpaidUrl = StorageManager.getInstance(context).getDirectory() + asset.getFileName();

            VideoAsset videoAsset = (VideoAsset) adModel.getAsset(AssetSlot.VIDEO);

            // The video and the ad parameters are read only inside the VPAID branch, so without a
            // VPAID asset all of them keep their defaults.
            if(videoAsset != null) {
                videoDuration = videoAsset.getDuration();
                videoUrl = videoAsset.getFileName();

                TextFileAsset paramAsset = (TextFileAsset) adModel.getAsset(AssetSlot.AD_PARAM);

                if(paramAsset != null){
                    adParams = paramAsset.getFileName();
                }
            }
        }
    }

    /**
     * The controller and the touch cover both use these params, so they share one box with the top
     * margin set to 0.
     */
    @Override
    protected RelativeLayout.LayoutParams copyContainerLayoutParams() {
        RelativeLayout.LayoutParams params = super.copyContainerLayoutParams();
        params.topMargin = 0;
        return params;
    }

    @Override
    public void handleClick() {
        // eventTracker is null until onLayoutCreated(RelativeLayout) has run, so clicks and interactions before
        // then send no VPAID event.
        super.handleClick();

        if(eventTracker != null) {
            eventTracker.reportEvent("AdClickThru");
        }
    }

    @Override
    protected void resumePlayback() {
        super.resumePlayback();

        if(eventTracker != null) {
            eventTracker.reportEvent("AdInteraction");
        }
    }

    @Override
    protected void pausePlayback() {
        super.pausePlayback();

        if(eventTracker != null) {
            eventTracker.reportEvent("AdInteraction");
        }
    }

    /**
     * Returns the web view, which is null until onLayoutCreated has run.
     */
    @Override
    public View getView() {
        return webView;
    }

    /**
     * Ignores the asset passed in and returns the path resolved in the constructor, which may be
     * null.
     */
    @Override
    protected String getVideoFilePath(VideoAsset videoAsset) {
        return videoUrl;
    }

    /**
     * A key already present is reused, and a new one is built only when trackingKey is null.
     */
    @Override
    protected String buildTrackingKey(AdFormat adFormat, AdUnit adModel) {
        if(trackingKey == null) {
            return super.buildTrackingKey(adFormat, adModel);
        }

        return trackingKey;
    }

    @Override
    protected void initFilter(Context context) {
        // filter has to exist before onLayoutCreated(RelativeLayout) runs, because that method registers
        // eventTracker with it.
        filter = new VideoPlayer(context);
    }

    @Override
    protected void onLayoutCreated(RelativeLayout parent) {
        super.onLayoutCreated(parent);

        adContainer = new WebViewHelper();

        webView = new ScrollLockWebView(context, false, false);
        webView.setId(200);

        // Order: the controller is given the page, parameters and web view, then the duration,
        // then its layout box, and then a listener whose video-end callback resets playback.
        eventTracker = new VpaidController(mainHandler);

        eventTracker.initialize(context, vpaidUrl, adParams, webView, adContainer, adModel.getMeta());
        eventTracker.updateDuration(videoDuration / 1000.0f);
        eventTracker.attach(context, copyContainerLayoutParams());
        eventTracker.setListener(new VpaidController.PlaybackListener() {
            @Override
            public void onVideoEnd() {
                resetPlayback();
            }
        });

        // Registers the controller with the player made in initFilter.
        filter.setPlayer(eventTracker);

        if(videoContainer != null) {
            // Index 0 puts the web view beneath the other children of videoContainer. When videoContainer is null, the web
            // view is never attached.
            videoContainer.addView(webView, 0);

            // transparent view over the web view that takes the touches
            View cover = new View(context);
            cover.setLayoutParams(copyContainerLayoutParams());
            cover.setOnTouchListener(createTouchHandler());

            // The cover sits directly above the web view, so touches go to createTouchHandler() instead of the
            // page.
            videoContainer.addView(cover, videoContainer.indexOfChild(webView) + 1);
        }

        // Four viewability callbacks send VPAID progress events: ready, played, opened and resumed
        // send start, first quartile, midpoint and third quartile. The other callbacks do nothing.
        addOverlayListener(new ViewabilityTracker.AdEventListener() {

            @Override
            public void onAdUrls(List<String> urls) {
            }

            @Override
            public void onAdReady() {
                eventTracker.reportEvent("AdVideoStart");
            }

            @Override
            public void onAdPlayed() {
                eventTracker.reportEvent("AdVideoFirstQuartile");
            }

            @Override
            public void onAdOpened() {
                eventTracker.reportEvent("AdVideoMidpoint");
            }

            @Override
            public void onAdResumed() {
                eventTracker.reportEvent("AdVideoThirdQuartile");
            }

            @Override
            public void onAdExpanded() {
            }

            @Override
            public void onAdMuted() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdCompleted() {
            }
        });

        // A failure while loading or starting is logged and not thrown, so the layout stays built
        // and the controller stays registered.
        try {
            eventTracker.loadUrl(getVideoFilePath(
                    (VideoAsset) adModel.getAsset(AssetSlot.VIDEO)));

            eventTracker.start();
        }
        catch(Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected boolean onVideoError(MediaEngine mp, JSONObject json) {

        if(mainHandler != null) {
            // The task is posted to o, so resetPlayback() and adPresenter.b run later on o's thread, after this method
            // returns. When o is null neither runs, but super is still called.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        resetPlayback();

                        if(adPresenter != null) {
                            adPresenter.reportUrl(json.toString());
                        }
                    }
                    catch(Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }

        return super.onVideoError(mp, json);
    }

    /**
     * After the base resize, the controller is attached again with params recomputed for the new
     * width.
     */
    @Override
    protected void onWidthChanged(int width) {
        super.onWidthChanged(width);

        if(eventTracker != null) {
            eventTracker.attach(context, copyContainerLayoutParams());
        }
    }

    /**
     * After the base error handling, an AdImpression event is sent once the controller exists.
     */
    @Override
    protected void notifyError(String error) {
        super.notifyError(error);

        if(eventTracker != null) {
            eventTracker.reportEvent("AdImpression");
        }
    }

    /**
     * Returns the base result unchanged and adds no work of its own.
     */
    @Override
    public boolean show() {
        if(!super.show()){
            return false;
        }

        return true;
    }

    /**
     * The controller is released before teardown. Anything thrown, including by the base destroy(), is
     * logged rather than passed on. The release happens outside the lock that
     * CardVideoStreamView.destroy() takes.
     */
    @Override
    public void destroy() {
        try {
            if (eventTracker != null) {
                eventTracker.release();
            }

            super.destroy();
        }
        catch(Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Creates a new VpaidCardView for each request.
     */
    public static class Factory implements ViewFactory {

        @Override
        public BaseAdView createView(Context context, AdFormat adFormat, AdUnit adModel,
                                            ViewFactory.ViewListener viewListener) {
            return new VpaidCardView(context, adFormat, adModel, viewListener);
        }
    }
}
