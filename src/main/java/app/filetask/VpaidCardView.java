package app.filetask;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.m;
import com.elderix.sdk.util.p;
import com.elderix.sdk.model.q;

import java.util.List;

import org.json.JSONObject;

/**
 * Stream card that also runs a VPAID page in a WebView. VpaidController passes video progress and
 * user actions to that page as VPAID events.
 */
public class VpaidCardView extends CardVideoStreamView {

    private String vpaidUrl;
    private String adParams;
    private String videoUrl = null;
    private int videoDuration2 = 0;

    private WebView webView = null;
    private com.elderix.sdk.ui.b.i adContainer = null;
    private VpaidController eventTracker = null;

    public VpaidCardView(Context context, q adFormat, com.elderix.sdk.model.f adModel,
                         com.elderix.sdk.ui.view.c.e.a viewListener) {
        super(context, adFormat, adModel, viewListener);

        // Without a VPAID asset every field keeps its default. The video fields also need a VIDEO
        // asset, and adParams needs both of those plus an AD_PARAM asset.
        com.elderix.sdk.model.a.e asset = (com.elderix.sdk.model.a.e) i_3.a(com.elderix.sdk.model.a.b.VPAID);

        if(asset != null) {
            // The asset path is appended to the base string from p.a(g_3).a().
            vpaidUrl = p.a(g_3).a() + asset.h();

            com.elderix.sdk.model.a.h videoAsset = (com.elderix.sdk.model.a.h) i_3.a(com.elderix.sdk.model.a.b.VIDEO);

            if(videoAsset != null) {
                videoDuration2 = videoAsset.j();
                videoUrl = videoAsset.g();

                com.elderix.sdk.model.a.g paramAsset = (com.elderix.sdk.model.a.g) i_3.a(com.elderix.sdk.model.a.b.AD_PARAM);

                if(paramAsset != null){
                    adParams = paramAsset.f();
                }
            }
        }
    }

    /**
     * These are the base class params with the top margin removed. They size the touch cover and
     * the controller layout.
     */
    @Override
    protected RelativeLayout.LayoutParams O() {
        RelativeLayout.LayoutParams params = super.O();
        params.topMargin = 0;
        return params;
    }

    @Override
    public void R() {
        // eventTracker is null until a(RelativeLayout) has run, so clicks and interactions before
        // then send no VPAID event.
        super.R();

        if(eventTracker != null) {
            eventTracker.sendEvent("AdClickThru");
        }
    }

    @Override
    protected void S() {
        super.S();

        if(eventTracker != null) {
            eventTracker.sendEvent("AdInteraction");
        }
    }

    @Override
    protected void T() {
        super.T();

        if(eventTracker != null) {
            eventTracker.sendEvent("AdInteraction");
        }
    }

    @Override
    public View W() {
        return webView;
    }

    /**
     * Ignores the argument and returns the URL read in the constructor. That URL is null when the
     * VPAID or VIDEO asset was missing.
     */
    @Override
    protected String a(com.elderix.sdk.model.a.h videoAsset) {
        return videoUrl;
    }

    @Override
    protected String a(q adFormat, com.elderix.sdk.model.f adModel) {
        if(r_2 == null) {
            return super.a(adFormat, adModel);
        }

        return r_2;
    }

    @Override
    protected void a(Context context) {
        // q_2 has to exist before a(RelativeLayout) runs, because that method registers
        // eventTracker with it.
        q_2 = new com.elderix.sdk.c.i(g_3);
    }

    @Override
    protected void a(RelativeLayout parent) {
        super.a(parent);

        adContainer = new com.elderix.sdk.ui.b.i();

        webView = new ScrollLockWebView(g_3, false, false);
        webView.setId(200);

        eventTracker = new VpaidController(o);

        eventTracker.init(g_3, vpaidUrl, adParams, webView, adContainer, i_3.A());
        // The division is done in float, so 15500 becomes 15.5 rather than 15.
        eventTracker.updateDuration(videoDuration2 / 1000.0f);
        eventTracker.updateLayout(g_3, O());
        eventTracker.setPlaybackListener(new VpaidController.PlaybackListener() {
            @Override
            public void onAdStopped() {
                ay();
            }
        });

        q_2.a(eventTracker);

        if(be != null) {
            // Index 0 puts the web view beneath the other children of be. When be is null, the web
            // view is never attached.
            be.addView(webView, 0);

            // transparent view over the web view that takes the touches
            View cover = new View(g_3);
            cover.setLayoutParams(O());
            cover.setOnTouchListener(aj());

            // The cover sits directly above the web view, so touches go to aj() instead of the
            // page.
            be.addView(cover, be.indexOfChild(webView) + 1);
        }

        // Only the start and the three quartile callbacks are forwarded; the others are ignored.
        a(new com.elderix.sdk.ui.b.h.e() {

            @Override
            public void a(List<String> urls) {
            }

            @Override
            public void a() {
                eventTracker.sendEvent("AdVideoStart");
            }

            @Override
            public void b() {
                eventTracker.sendEvent("AdVideoFirstQuartile");
            }

            @Override
            public void c() {
                eventTracker.sendEvent("AdVideoMidpoint");
            }

            @Override
            public void d() {
                eventTracker.sendEvent("AdVideoThirdQuartile");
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

        // A failure here is logged, and the view stays up without a started controller.
        try {
            eventTracker.setVideoPath(a(
                    (com.elderix.sdk.model.a.h) i_3.a(com.elderix.sdk.model.a.b.VIDEO)));

            eventTracker.start();
        }
        catch(Exception e) {
            m.a(e);
        }
    }

    @Override
    protected boolean a(MediaEngine mp, JSONObject json) {

        if(o != null) {
            // The task is posted to o, so ay() and Y.b run later on o's thread, after this method
            // returns. When o is null neither runs, but super is still called.
            o.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ay();

                        if(Y != null) {
                            Y.b(json.toString());
                        }
                    }
                    catch(Exception e) {
                        m.a(e);
                    }
                }
            });
        }

        return super.a(mp, json);
    }

    @Override
    protected void f(int width) {
        super.f(width);

        if(eventTracker != null) {
            eventTracker.updateLayout(g_3, O());
        }
    }

    @Override
    protected void f(String error) {
        super.f(error);

        if(eventTracker != null) {
            eventTracker.sendEvent("AdImpression");
        }
    }

    @Override
    public boolean l() {
        if(!super.l()){
            return false;
        }

        return true;
    }

    /**
     * The controller is released before teardown. Anything thrown, including by the base v(), is
     * logged rather than passed on. The release happens outside the lock that
     * CardVideoStreamView.v() takes.
     */
    @Override
    public void v() {
        try {
            if (eventTracker != null) {
                eventTracker.release();
            }

            super.v();
        }
        catch(Throwable e) {
            m.a(e);
        }
    }

    public static class Factory implements com.elderix.sdk.ui.view.c.e {

        @Override
        public com.elderix.sdk.ui.view.c.a a(Context context, q adFormat, com.elderix.sdk.model.f adModel,
                                            com.elderix.sdk.ui.view.c.e.a viewListener) {
            return new VpaidCardView(context, adFormat, adModel, viewListener);
        }
    }
}
