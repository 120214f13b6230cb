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
 * Plays the ad's video inside a VPAID creative hosted in a web view. Playback milestones, clicks
 * and interactions are passed to the creative as VPAID event names.
 */
public class VpaidVideoView extends ButtonlessAdView {
	private WebView webView = null;
	private com.elderix.sdk.ui.b.i eventSink2 = null;
	private VpaidController vpaidPlayer = null;

	private String vpaidUrl;
	private String videoUrl = null;
	private int videoDuration = 0;
	private String adParams;

	public VpaidVideoView(
			Context context,
			q adModel,
			com.elderix.sdk.model.f adUnit,
			com.elderix.sdk.ui.view.c.e.a clickListener) {
		super(context, adModel, adUnit, clickListener);
		// A missing VPAID asset leaves every field unset. Video duration and URL are read only
		// with a video asset, and ad parameters only when both assets exist.
		com.elderix.sdk.model.a.e vpaidFileAsset = (com.elderix.sdk.model.a.e) i_3.a(com.elderix.sdk.model.a.b.VPAID);

		if (vpaidFileAsset != null) {
			String localFolder = p.a(g_3).a();
			vpaidUrl = localFolder + vpaidFileAsset.h();

			com.elderix.sdk.model.a.h videoFileAsset = (com.elderix.sdk.model.a.h) i_3.a(com.elderix.sdk.model.a.b.VIDEO);
			if(videoFileAsset != null) {
				videoDuration = videoFileAsset.j();
				videoUrl = videoFileAsset.g();
				com.elderix.sdk.model.a.g adParamsFileAsset = (com.elderix.sdk.model.a.g) i_3.a(com.elderix.sdk.model.a.b.AD_PARAM);
				if(adParamsFileAsset != null) adParams = adParamsFileAsset.f();
			}
		}
	}

	@Override
	public void R() {
		super.R();
		if(vpaidPlayer != null) {
			// Sent after the parent's click handling and only once b() has built the player.
			vpaidPlayer.dispatchEvent("AdClickThru");
		}
	}

	@Override
	protected void S() {
		super.S();
		if(vpaidPlayer != null) {
			vpaidPlayer.dispatchEvent("AdInteraction");
		}
	}

	@Override
	protected void T() {
		super.T();
		if(vpaidPlayer != null) {
			vpaidPlayer.dispatchEvent("AdInteraction");
		}
	}

	@Override
	protected String a(com.elderix.sdk.model.a.h videoFileAsset) {
		return videoUrl;
	}

	@Override
	protected String a(q adModel, com.elderix.sdk.model.f adUnit) {
		// A non-null r_2 takes precedence over the parent's value.
		if(this.r_2 == null) return super.a(adModel, adUnit);
		else return this.r_2;
	}

	@Override
	protected void a(Context context) {
		q_2 = new com.elderix.sdk.c.i(g_3);
	}

	@Override
	public void a(ViewableLayout container) {
		super.a(container);

		// These callbacks use vpaidPlayer without a null check, so they rely on b() having already
		// created it.
		a(new com.elderix.sdk.ui.b.h.e() {

			@Override
			public void a() {
				vpaidPlayer.dispatchEvent("AdVideoStart");
			}

			@Override
			public void a(List<String> urls) {

			}

			@Override
			public void b() {
				vpaidPlayer.dispatchEvent("AdVideoFirstQuartile");
			}

			@Override
			public void c() {
				vpaidPlayer.dispatchEvent("AdVideoMidpoint");
			}

			@Override
			public void d() {
				vpaidPlayer.dispatchEvent("AdVideoThirdQuartile");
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

		// A failure to set the URL or start is logged and not rethrown, so attaching to the
		// container still completes.
		try {
			// The a(h) override ignores its argument and returns the videoUrl read in the
			// constructor.
			vpaidPlayer.setVideoUrl(a((com.elderix.sdk.model.a.h) i_3.a(com.elderix.sdk.model.a.b.VIDEO)));
			vpaidPlayer.start();
		} catch (Exception e) {
			m.a(e);
		}
	}

	@Override
	protected boolean a(MediaEngine mediaMgr, final JSONObject adReq) {
		// The request is posted to o so it runs later on o's thread. With no o, only the parent's
		// handling runs.
		if(this.o != null) {
			this.o.post(new Runnable() {

				@Override
				public void run() {
					try {
						aq();
						if(Y != null) Y.b(adReq.toString());
					} catch(Exception e) {
						m.a(e);
					}
				}
			});
		}
		return super.a(mediaMgr, adReq);
	}

	@Override
	protected View b(int width, int height) {
		eventSink2 = new com.elderix.sdk.ui.b.i();
		webView = new ScrollLockWebView(g_3, false, false);
		webView.setId(200);

		vpaidPlayer = new VpaidController(o);
		vpaidPlayer.init(g_3, vpaidUrl, adParams, webView, eventSink2, i_3.A());
		// The asset gives milliseconds and the player takes seconds: 15000 becomes 15.0f.
		vpaidPlayer.updateDuration(videoDuration / 1000.0f);
		vpaidPlayer.setLayoutParams(g_3, this.al());
		vpaidPlayer.setListener(new VpaidController.PlaybackListener() {

			@Override
			public void onEvent() {
				aq();
			}

		});
		// Registers the player with the q_2 created in a(Context).
		q_2.a(vpaidPlayer);

		RelativeLayout contentLayout = new RelativeLayout(g_3);
		contentLayout.setLayoutParams(this.al());
		// The web view goes in at index 0 so the overlay added afterwards sits above it.
		contentLayout.addView(webView, 0);

		// Transparent overlay that receives the touches above the web view.
		View touchTest = new View(g_3);
		touchTest.setLayoutParams(this.al());
		touchTest.setOnTouchListener(aj());

		contentLayout.addView(touchTest);

		contentLayout.setId(a_4);

		return contentLayout;
	}

	@Override
	protected void f(String error) {
		super.f(error);

		if(vpaidPlayer != null) {
			vpaidPlayer.dispatchEvent("AdImpression");
		}
	}

	@Override
	public View W() {
		return webView;
	}

	@Override
	public void v() {
		try {
			// The player is released before the parent's teardown. Any Throwable is logged, so v()
			// never throws.
			if(this.vpaidPlayer != null) this.vpaidPlayer.release();
			super.v();
		} catch (Throwable e) {
			m.a(e);
		}
	}
}
