package com.aldevio.avid.library.torrobex.session;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.aldevio.avid.library.torrobex.registration.AvidAdSessionRegistry;
import com.aldevio.avid.library.torrobex.session.internal.InternalAvidAdSession;
import com.aldevio.avid.library.torrobex.utils.AvidCommand;
import com.aldevio.avid.library.torrobex.video.AvidVideoPlaybackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the viewability library's video ad session: it publishes each playback event as a
 * command to the session (and its ad web view, when the ad view is one).
 */
public class AvidManagedVideoAdSession extends InternalAvidAdSession implements AvidVideoPlaybackListener, AvidDeferredAdSessionListener {
    private final ExternalAvidAdSessionContext sessionContext;
    private final List<View> obstructions = new ArrayList<>();
    private final List<String> scripts = new ArrayList<>();
    private View adView;

    AvidManagedVideoAdSession(ExternalAvidAdSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    public AvidDeferredAdSessionListener getAvidDeferredAdSessionListener() {
        return this;
    }

    public AvidVideoPlaybackListener getAvidVideoPlaybackListener() {
        return this;
    }

    public void injectJavaScriptResource(String script) {
        scripts.add(script);
    }

    public void registerAdView(View view, Activity activity) {
        adView = view;
        if (view instanceof WebView) {
            setWebView((WebView) view);
        }
    }

    public void unregisterAdView(View view) {
        if (adView == view) {
            adView = null;
            setWebView(null);
        }
    }

    public void registerFriendlyObstruction(View view) {
        obstructions.add(view);
    }

    public void endSession() {
        AvidAdSessionRegistry.getInstance().unregisterAdSession(this);
    }

    private void event(String name) {
        publish(AvidCommand.publishVideoEvent(name), System.currentTimeMillis());
    }

    @Override public void recordReadyEvent() { event("AdReady"); }
    @Override public void recordAdVolumeChangeEvent(int volume) { event("AdVolumeChange:" + volume); }
    @Override public void recordAdLoadedEvent() { event("AdLoaded"); }
    @Override public void recordAdStartedEvent() { event("AdStarted"); }
    @Override public void recordAdVideoStartEvent() { event("AdVideoStart"); }
    @Override public void recordAdImpressionEvent() { event("AdImpression"); }
    @Override public void recordAdPlayingEvent() { event("AdPlaying"); }
    @Override public void recordAdPausedEvent() { event("AdPaused"); }
    @Override public void recordAdStoppedEvent() { event("AdStopped"); }
    @Override public void recordAdSkippedEvent() { event("AdSkipped"); }
    @Override public void recordAdVideoFirstQuartileEvent() { event("AdVideoFirstQuartile"); }
    @Override public void recordAdVideoMidpointEvent() { event("AdVideoMidpoint"); }
    @Override public void recordAdVideoThirdQuartileEvent() { event("AdVideoThirdQuartile"); }
    @Override public void recordAdCompleteEvent() { event("AdComplete"); }
    @Override public void recordAdClickThruEvent() { event("AdClickThru"); }
}
