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
 * Panel variant of the VPAID video ad. It loads the same assets and forwards the same VPAID
 * events, on top of TouchableAdView.
 */
public class VpaidVideoPanel extends TouchableAdView {
	private WebView webView = null;
	private com.elderix.sdk.ui.b.i eventSink = null;
	private VpaidController vpaidPlayer = null;

	private String vpaidUrl;
	private String videoUrl = null;
	private int videoDuration = 0;
	private String adParams;

	public VpaidVideoPanel(
			Context context,
			q adModel,
			com.elderix.sdk.model.f adUnit,
			com.elderix.sdk.ui.view.c.e.a viewListener) {
		super(context, adModel, adUnit, viewListener);
		// Without a VPAID asset nothing is loaded. Duration and URL need a video asset, and ad
		// parameters need both the VPAID and the video asset.
		com.elderix.sdk.model.a.e vpaidFileAsset = (com.elderix.sdk.model.a.e) i_3.a(com.elderix.sdk.model.a.b.VPAID);

		if (vpaidFileAsset != null) {
			String localFolder = p.a(g_3).a();
			vpaidUrl = localFolder + vpaidFileAsset.h();

			com.elderix.sdk.model.a.h videoFileAsset = (com.elderix.sdk.model.a.h) i_3.a(com.elderix.sdk.model.a.b.VIDEO);
			if(videoFileAsset != null) {
				videoDuration = videoFileAsset.j();
				videoUrl = videoFileAsset.g();

				com.elderix.sdk.model.a.g adParamsFileAsset = (com.elderix.sdk.model.a.g) i_3.a(com.elderix.sdk.model.a.b.AD_PARAM);
				if(adParamsFileAsset != null) {
					adParams = adParamsFileAsset.f();
				}
			}
		}
	}

	@Override
	public void R() {
		super.R();

		if(this.vpaidPlayer != null) {
			this.vpaidPlayer.dispatchEvent("AdClickThru");
		}
	}

	@Override
	protected void S() {
		super.S();

		if(this.vpaidPlayer != null) {
			this.vpaidPlayer.dispatchEvent("AdInteraction");
		}
	}

	@Override
	protected void T() {
		super.T();

		if(this.vpaidPlayer != null) {
			this.vpaidPlayer.dispatchEvent("AdInteraction");
		}
	}

	@Override
	protected String a(com.elderix.sdk.model.a.h videoFileAsset) {
		return videoUrl;
	}

	@Override
	protected String a(q adModel, com.elderix.sdk.model.f adUnit) {
		// A non-null r_2 is returned instead of the parent's value.
		if(this.r_2 == null) return super.a(adModel, adUnit);
		else return this.r_2;
	}

	@Override
	protected void a(Context context) {
		this.q_2 = new com.elderix.sdk.c.i(g_3);
	}

	@Override
	public void a(ViewableLayout container) {
		super.a(container);

		// The milestone callbacks use vpaidPlayer unguarded, so b() must have run before this.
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

		// Errors while setting the URL or starting are logged, so container setup is not
		// interrupted.
		try {
			// a(h) returns the stored videoUrl whatever asset is passed.
			vpaidPlayer.setVideoUrl(a((com.elderix.sdk.model.a.h) i_3.a(com.elderix.sdk.model.a.b.VIDEO)));
			vpaidPlayer.start();
		} catch (Exception e) {
			m.a(e);
		}
	}

	@Override
	protected boolean a(MediaEngine mediaMgr, final JSONObject adReq) {
		if(this.o != null) {
			// Posted so it runs later on o's thread. The parent's handling runs even when o is
			// null.
			this.o.post(new Runnable() {
				@Override
				public void run() {
					try {
						aq();
						if(Y != null) {
							Y.b(adReq.toString());
						}
					} catch (Exception e) {
						m.a(e);
					}
				}
			});
		}
		return super.a(mediaMgr, adReq);
	}

	@Override
	protected View b(int width, int height) {
		eventSink = new com.elderix.sdk.ui.b.i();
		webView = new ScrollLockWebView(g_3, false, false);
		webView.setId(200);

		this.vpaidPlayer = new VpaidController(o);
		vpaidPlayer.init(g_3, vpaidUrl, adParams, webView, eventSink, i_3.A());
		// Milliseconds to seconds: a 30000 ms video gives 30.0f.
		vpaidPlayer.updateDuration(videoDuration / 1000.0f);
		vpaidPlayer.setLayoutParams(g_3, this.al());
		vpaidPlayer.setListener(new VpaidController.PlaybackListener() {
			@Override
			public void onEvent() {
				aq();
			}
		});
		// Hands the player to the q_2 built in a(Context).
		q_2.a(vpaidPlayer);

		RelativeLayout contentLayout = new RelativeLayout(g_3);
		contentLayout.setLayoutParams(this.al());
		// Index 0 keeps the web view beneath the touch overlay added next.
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
			// The player is released before super.v(), and any Throwable is logged so teardown
			// never throws.
			if(vpaidPlayer != null) {
				vpaidPlayer.release();
			}

			super.v();
		} catch (Throwable e) {
			m.a(e);
		}
	}
}
