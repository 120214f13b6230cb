package app.filetask;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.m;
import com.elderix.sdk.util.p;
import com.elderix.sdk.util.r;
import com.elderix.sdk.model.q;

import java.util.List;

import org.json.JSONObject;

/**
 * Plays a VPAID creative in a WebView and forwards playback and interaction events to
 * VpaidController as named VPAID events.
 */
public class VpaidVideoAdView extends RewardedEndCardView {
    private String vpaidUrl;
    private String adParams;

    private WebView webView = null;
    private com.elderix.sdk.ui.b.i videoController = null;
    private VpaidController adTracker = null;

    private String videoUrl = null;
    private int videoDuration = 0;

    public VpaidVideoAdView(Context context, q adfmr, com.elderix.sdk.model.f adModel,
            com.elderix.sdk.ui.view.c.e.a listener) {
        super(context, adfmr, adModel, listener);

        com.elderix.sdk.model.a.e asset =
                (com.elderix.sdk.model.a.e) this.adModel.a(com.elderix.sdk.model.a.b.VPAID);
        // Video data is read only when a VPAID asset exists, and ad parameters only when a video
        // asset exists too. Otherwise the fields stay null and the duration stays 0.
        if (asset != null) {
            vpaidUrl = p.a(this.context).a() + asset.h();
            com.elderix.sdk.model.a.h videoAsset =
                    (com.elderix.sdk.model.a.h) this.adModel.a(com.elderix.sdk.model.a.b.VIDEO);
            if (videoAsset != null) {
                videoDuration = videoAsset.j();
                videoUrl = videoAsset.g();
                com.elderix.sdk.model.a.g asset2 =
                        (com.elderix.sdk.model.a.g) this.adModel.a(com.elderix.sdk.model.a.b.AD_PARAM);
                if (asset2 != null) {
                    adParams = asset2.f();
                }
            }
        }
    }

    @Override
    public void onAdClickThru() {
        super.onAdClickThru();
        if (adTracker != null) {
            adTracker.trackEvent("AdClickThru");
        }
    }

    @Override
    protected void onInteractionStart() {
        super.onInteractionStart();
        if (adTracker != null) {
            adTracker.trackEvent("AdInteraction");
        }
    }

    @Override
    protected void onInteractionEnd() {
        super.onInteractionEnd();
        if (adTracker != null) {
            adTracker.trackEvent("AdInteraction");
        }
    }

    @Override
    public View getView() {
        // Returns the bare WebView, not the layout that wraps it. It is null until createVideoView
        // has run.
        return webView;
    }

    @Override
    protected String buildVideoUrl(com.elderix.sdk.model.a.h videoAsset) {
        // Ignores the given asset and returns the URL captured in the constructor. That URL is
        // null when no VPAID or video asset was found.
        return videoUrl;
    }

    @Override
    protected String buildTrackingKey(q adfmr, com.elderix.sdk.model.f adModel) {
        // Falls back to the base key only while no trackingKey has been set.
        if (trackingKey == null) {
            return super.buildTrackingKey(adfmr, adModel);
        }
        return trackingKey;
    }

    @Override
    protected void animateRotation(final float rotation) {
        ViewAnimator.animate(baseView)
                .setDuration(0)
                .rotation(rotation)
                .setListener(new AnimatorEvent.Listener() {

                    @Override
                    public void onStart(AnimatorEvent arg0) {
                    }

                    @Override
                    public void onEnd(AnimatorEvent arg0) {
                        r.a(new View[]{audioWaveView});
                        // After a non-zero rotation, the view is scaled to the banner size. For
                        // example, a banner 320 wide over a 480-wide WebView gives an hFactor of
                        // 0.667.
                        if (rotation != 0f) {
                            float hFactor = ((float) getBannerWidth() / webView.getMeasuredWidth());
                            float vFactor = ((float) getBannerHeight() / webView.getMeasuredHeight());
                            ViewAnimator.animate(baseView)
                                    .setDuration(0)
                                    .scaleX(hFactor)
                                    .scaleY(vFactor)
                                    .setListener(null);
                        }
                    }

                    @Override
                    public void onRepeat(AnimatorEvent arg0) {
                    }

                    @Override
                    public void onCancel(AnimatorEvent arg0) {
                    }

                });
    }

    @Override
    protected void initFilter(Context context) {
        filter = new com.elderix.sdk.c.i(this.context);
    }

    @Override
    public void setContainer(ViewableLayout container) {
        super.setContainer(container);

        // adTracker is assigned only in createVideoView, so these callbacks and the calls below
        // rely on that method having run first.
        addEventListener(new com.elderix.sdk.ui.b.h.e() {

            @Override
            public void a() {
                adTracker.trackEvent("AdVideoStart");
            }

            @Override
            public void a(List<String> arg0) {
            }

            @Override
            public void b() {
                adTracker.trackEvent("AdVideoFirstQuartile");
            }

            @Override
            public void c() {
                adTracker.trackEvent("AdVideoMidpoint");
            }

            @Override
            public void d() {
                adTracker.trackEvent("AdVideoThirdQuartile");
            }

            @Override
            public void e() {
            }

            @Override
            public void f() {
            }

            @Override
            public void g() {
            }

            @Override
            public void h() {
            }

            @Override
            public void i() {
            }
        });

        // Failures while starting the tracker are logged and swallowed, so setContainer still
        // completes.
        try {
            adTracker.setVideoUrl(buildVideoUrl(
                    (com.elderix.sdk.model.a.h) adModel.a(com.elderix.sdk.model.a.b.VIDEO)));
            adTracker.start();
        } catch (Exception e) {
            m.a(e);
        }
    }

    @Override
    protected boolean handleError(MediaEngine engine, final JSONObject error) {
        if (mainHandler != null) {
            // The cover and message are shown through the main-thread handler. With no handler,
            // only the base handling runs.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        showCover();
                        if (adPresenter != null) {
                            adPresenter.showMessage(error.toString());
                        }
                    } catch (Exception e) {
                        m.a(e);
                    }
                }
            });
        }
        // The base result is returned without waiting for the posted work to run.
        return super.handleError(engine, error);
    }

    @Override
    protected View createVideoView(int widthInDp, int heightInDp) {
        videoController = new com.elderix.sdk.ui.b.i();
        // The WebView and tracker are built here rather than in the constructor.
        webView = new ScrollLockWebView(context, false, false);
        webView.setId(200);

        adTracker = new VpaidController(mainHandler);
        adTracker.initialize(context, vpaidUrl, adParams, webView, videoController, adModel.A());
        // Duration is kept in milliseconds; the controller takes seconds.
        adTracker.updateDuration(videoDuration / 1000.0f);

        adTracker.bindView(context, sdkKey());
        adTracker.setPlaybackListener(new VpaidController.PlaybackListener() {
            @Override
            public void onPlaybackEnd() {
                showCover();
            }
        });
        filter.a(adTracker);

        RelativeLayout videoView = new RelativeLayout(context);
        videoView.setLayoutParams(sdkKey());
        // Index 0 keeps the WebView beneath the touch layer added next.
        videoView.addView(webView, 0);

        // Transparent view above the WebView that receives the touches.
        View hitRect = new View(context);
        hitRect.setLayoutParams(sdkKey());
        hitRect.setOnTouchListener(touchListener);
        videoView.addView(hitRect);
        videoView.setId(contentViewId);
        return videoView;
    }

    @Override
    protected void notifyError(String reason) {
        super.notifyError(reason);
        if (adTracker != null) {
            adTracker.trackEvent("AdImpression");
        }
    }

    @Override
    protected boolean isSilentStart() {
        return silentStart;
    }

    @Override
    public void destroy() {
        try {
            if (adTracker != null) {
                // The tracker is stopped before the base teardown. Any Throwable from either step
                // is logged instead of propagated.
                adTracker.stop();
            }
            super.destroy();
        } catch (Throwable e) {
            m.a(e);
        }
    }

    public static class VpaidVideoAdViewFactory implements com.elderix.sdk.ui.view.c.e {
        @Override
        public com.elderix.sdk.ui.view.c.a a(Context context, q adfmr, com.elderix.sdk.model.f adModel,
                com.elderix.sdk.ui.view.c.e.a listener) {
            return new VpaidVideoAdView(context, adfmr, adModel, listener);
        }
    }
}
