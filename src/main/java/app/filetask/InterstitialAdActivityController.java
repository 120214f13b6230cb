package app.filetask;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.scheduler.CallbackHandler;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.ui.view.card.FormatRegistry;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.InterstitialAd;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Does the work of InterstitialAdActivity: shows full screen the ad that
 * InterstitialAdController.show() handed over in the intent (its PROFILE and request data), tracks
 * its events and reports them to the interstitial listener that show() registered with the
 * SdkManager. While shown it is the SdkManager's host object, so InterstitialAd.close() closes it.
 */
public class InterstitialAdActivityController extends BaseAd implements InterstitialHost {

    private final Activity activity;
    private InterstitialAd.__InterstitialAdListener listener = null;
    private boolean autoCloseWhenEngaged = false;
    private boolean dismissed = false;

    /**
     * The activity has no context yet when it builds its controller, so the SDK is reached only in
     * onCreate.
     */
    public InterstitialAdActivityController(Activity activity) {
        super(null, false, null);
        this.activity = activity;
        this.logTag = "InterstitialAd_AD";
    }

    public void onCreate(Bundle savedInstanceState) {
        this.context = this.activity;
        this.manager = SdkManager.getInstance(this.activity);
        this.handler = new CallbackHandler(Looper.getMainLooper());
        Object interstitialListener = this.manager.getInterstitialListener();
        if (interstitialListener instanceof InterstitialAd.__InterstitialAdListener) {
            this.listener = (InterstitialAd.__InterstitialAdListener) interstitialListener;
        }

        Bundle extras = this.activity.getIntent().getExtras();
        if (extras != null) {
            try {
                this.adData = AdUnit.fromJson(new JSONObject(extras.getString("PROFILE")));
            } catch (Exception e) {
                Logger.logException(e);
            }
            this.placement = extras.getString("PLACEMENT");
            this.eventTag = extras.getString("TOKEN");
            this.placementType = extras.getString("PLACEMENT_GROUP");
            this.autoCloseWhenEngaged = extras.getInt("IS_AUTO_CLOSE_WHEN_ENGAGED") == 1;
            this.bidTime = extras.getLong("app_req_token", -1L);
            this.adMode = extras.getInt("seq_no");
            this.breakType = extras.getInt("ad_break_type", -1);
            this.breakValue = extras.getLong("ad_break_value", -1L);
            this.cuePointType = extras.getInt("cue_point_type", -1);
            this.internalRequest = extras.getParcelable("request_info");
        }

        if (this.adData == null || !isReadyToShow()) {
            onLoadError(createError(this.placement, AdError.CODE_AD_RENDER_ERROR, this.testMode));
            this.activity.finish();
            return;
        }
        this.manager.setHostObject(this);
        showAd();
    }

    /**
     * Builds the ad's view by its format, set up as NativeAdAdapter sets up its renderer, and makes
     * it the screen's content.
     */
    @Override
    protected boolean isReadyToShow() {
        ViewFactory factory = FormatRegistry.getFactory(this.adData.getFormat());
        this.adView = (factory != null) ? factory.createView(this.activity, AdFormat.SPLASH, this.adData, new Events()) : null;
        if (this.adView == null) {
            return false;
        }
        // show() handed over the app's SILENT_START (false: the video starts with its sound on)
        Bundle extras = this.activity.getIntent().getExtras();
        if (extras != null && extras.containsKey("SILENT_START")) {
            this.adView.applyProperties(Collections.<String, Object>singletonMap("SILENT_START", extras.getBoolean("SILENT_START")));
        }
        ViewableLayout container = new ViewableLayout(this.activity);
        this.adView.attachActivity(this.activity);
        this.adView.setTrackingKey(this.placement);
        this.adView.setAdUnitId(this.placementType);
        this.adView.setAdLabel(this.eventTag);
        this.adView.setRequestInfo(this.internalRequest);
        this.adView.setContainer(container);
        this.adView.setStartedAt(this.bidTime);
        this.adView.setLayoutMode(this.adMode);
        this.adView.setProgressMax(this.breakType);
        this.adView.setViewableTime(this.breakValue);
        this.adView.setCurrentPosition(this.cuePointType);
        this.activity.setContentView(container);
        return true;
    }

    /**
     * The screen shows the ad whole, so showing it is its impression (the listener hears that it is
     * displayed).
     */
    @Override
    protected void showAd() {
        this.adView.show();
        this.adView.onImpression();
    }

    @Override
    protected Object getRenderTarget() {
        return this.listener;
    }

    @Override
    protected void onLoadError(AdError error) {
        if (this.listener != null) {
            this.listener.onError(error);
        }
    }

    /**
     * Closes the screen; the listener hears of it once.
     */
    @Override
    public void close() {
        if (!this.dismissed) {
            this.dismissed = true;
            if (this.listener != null) {
                this.listener.onInterstitialDismissed();
            }
        }
        this.activity.finish();
    }

    public void onBackPressed() {
        close();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (this.adView != null) {
            this.adView.onConfigurationChanged(newConfig);
        }
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    public void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (this.manager != null && this.manager.getHostObject() == this) {
            this.manager.setHostObject(null);
        }
        if (this.adView != null) {
            this.adView.hide();
            this.adView.destroy();
        }
        destroy();
    }

    /**
     * The view's events, tracked and passed on as InterstitialAdController passes those of a custom
     * event.
     */
    private class Events implements ViewFactory.ViewListener {
        @Override public void onStart() { onAdShown(); }
        @Override public void onComplete() { onAdClosed(); }
        @Override public void onPause() { close(); }
        @Override public void onResume() {
            if (listener != null) {
                listener.onInterstitialDisplayed();
            }
        }
        @Override public void onReplay() { }
        @Override public void onSkip() { trackStart(); }
        @Override public void onMute() { trackFirstQuartile(); }
        @Override public void onUnmute() { trackMidpoint(); }
        @Override public void onFullScreen() { trackThirdQuartile(); }
        @Override public void onExitFullScreen() { trackComplete(); }
        @Override public void onClose() { trackSkip(); }
        @Override public void onRetry() {
            if (listener != null) {
                listener.onVideoStart();
            }
        }
        @Override public void onShow() {
            if (listener != null) {
                listener.onVideoEnd();
            }
        }
        @Override public void onHide() { trackRewind(); }
        @Override public void onError() { trackPause(); }
        @Override public void onFinish() { trackResume(); }
        @Override public void onSwipe() {
            if (listener != null) {
                listener.onRewarded();
            }
        }
        @Override public void onBack() { trackViewAttached(); }
        @Override public void onTimeout() { trackAdMarkerClick(); }
        @Override public void openUrl(String url) {
            if (trackClick(url) && listener != null) {
                listener.onAdClicked();
            }
            if (autoCloseWhenEngaged) {
                close();
            }
        }
        @Override public void showMessage(String url) {
            if (trackMute(url) && listener != null) {
                listener.onAdMute();
            }
        }
        @Override public void setTitle(String url) {
            if (trackUnmute(url) && listener != null) {
                listener.onAdUnmute();
            }
        }
        @Override public void setDescription(String url) { trackReplay(url); }
        @Override public void setButtonText(String url) {
            if (trackImpression(url) && listener != null) {
                listener.onAdImpression();
            }
        }
        @Override public void setLabel(String url) { trackViewableImpression(url); }
        @Override public void setImageUrl(String url) { trackError(url); }
        @Override public void setVideoUrl(String url) { trackCustomImpression(url); }
        @Override public void setUrls(List<String> urls) { trackProgress(urls); }
        @Override public void onProgress(int position, int duration) {
            if (listener != null) {
                listener.onVideoProgress(position, duration);
            }
        }
    }
}
