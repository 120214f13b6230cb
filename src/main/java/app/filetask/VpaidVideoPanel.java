/*
 * Plays a VPAID ad in a web view. The constructor resolves the VPAID file path, video file name,
 * duration and ad parameter file name from the ad's assets. createVideoView() builds the web view
 * and a VpaidController around them, and setContainer() registers viewability callbacks and then
 * loads and starts the video. Click, pause, resume and error paths forward VPAID event names to
 * the controller once it exists, and both the end of playback and a media error bring up the
 * cover.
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
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.ui.viewability.ViewabilityTracker;
import com.elderix.sdk.ui.viewability.WebViewHelper;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;

import java.util.List;

import org.json.JSONObject;

public class VpaidVideoPanel extends TouchableAdView {
	private WebView webView = null;
	private WebViewHelper eventSink = null;
	private VpaidController vpaidPlayer = null;

	private String vpaidUrl;
	/**
	 * Stays null unless both the VPAID and VIDEO assets exist; buildVideoUrl() returns it
	 * unchanged.
	 */
	private String videoUrl = null;
	private int videoDuration = 0;
	private String adParams;

	public VpaidVideoPanel(
			Context context,
			AdFormat adModel,
			AdUnit adUnit,
			ViewFactory.ViewListener viewListener) {
		super(context, adModel, adUnit, viewListener);
		// Without a VPAID asset nothing below runs, leaving the paths and adParams null and
		// videoDuration 0.
		RemoteFileAsset vpaidFileAsset = (RemoteFileAsset) this.adModel.getAsset(AssetSlot.VPAID);

		if (vpaidFileAsset != null) {
			String localFolder = StorageManager.getInstance(context).getDirectory();
			// Joined by plain concatenation; no path separator is inserted.
			vpaidUrl = localFolder + vpaidFileAsset.getFileName();

			VideoAsset videoFileAsset = (VideoAsset) this.adModel.getAsset(AssetSlot.VIDEO);
			if(videoFileAsset != null) {
				videoDuration = videoFileAsset.getDuration();
				videoUrl = videoFileAsset.getFileName();

				TextFileAsset adParamsFileAsset = (TextFileAsset) this.adModel.getAsset(AssetSlot.AD_PARAM);
				if(adParamsFileAsset != null) {
					adParams = adParamsFileAsset.getFileName();
				}
			}
		}
	}

	@Override
	public void handleClick() {
		super.handleClick();

		// vpaidPlayer is null until createVideoView() runs, so earlier clicks reach only the
		// parent.
		if(this.vpaidPlayer != null) {
			this.vpaidPlayer.reportEvent("AdClickThru");
		}
	}

	@Override
	protected void resumePlayback() {
		super.resumePlayback();

		// Resume and pause both report the same AdInteraction event.
		if(this.vpaidPlayer != null) {
			this.vpaidPlayer.reportEvent("AdInteraction");
		}
	}

	@Override
	protected void pausePlayback() {
		super.pausePlayback();

		if(this.vpaidPlayer != null) {
			this.vpaidPlayer.reportEvent("AdInteraction");
		}
	}

	@Override
	protected String buildVideoUrl(VideoAsset videoFileAsset) {
		return videoUrl;
	}

	@Override
	protected String buildTrackingKey(AdFormat adModel, AdUnit adUnit) {
		// A non-null trackingKey is returned instead of the parent's value.
		if(this.trackingKey == null) return super.buildTrackingKey(adModel, adUnit);
		else return this.trackingKey;
	}

	@Override
	protected void initFilter(Context context) {
		// The context argument is ignored in favour of this.context; createVideoView() later hands
		// the controller to this VideoPlayer.
		this.filter = new VideoPlayer(this.context);
	}

	@Override
	public void setContainer(ViewableLayout container) {
		super.setContainer(container);

		// The milestone callbacks use vpaidPlayer unguarded, so createVideoView() must have run before this.
		addOverlayListener(new ViewabilityTracker.AdEventListener() {
			// Viewability callbacks map to VPAID events: ready to AdVideoStart, played to first
			// quartile, opened to midpoint and resumed to third quartile; the rest do nothing.
			@Override
			public void onAdReady() {
				vpaidPlayer.reportEvent("AdVideoStart");
			}

			@Override
			public void onAdUrls(List<String> urls) {
			}

			@Override
			public void onAdPlayed() {
				vpaidPlayer.reportEvent("AdVideoFirstQuartile");
			}

			@Override
			public void onAdOpened() {
				vpaidPlayer.reportEvent("AdVideoMidpoint");
			}

			@Override
			public void onAdResumed() {
				vpaidPlayer.reportEvent("AdVideoThirdQuartile");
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

		// A failure in loadUrl() or start() is only logged, so setContainer() still returns
		// normally.
		try {
			// buildVideoUrl returns the stored videoUrl whatever asset is passed.
			vpaidPlayer.loadUrl(buildVideoUrl((VideoAsset) this.adModel.getAsset(AssetSlot.VIDEO)));
			vpaidPlayer.start();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	protected boolean handleError(MediaEngine mediaMgr, final JSONObject adReq) {
		if(this.mainHandler != null) {
			// Posted so it runs later on mainHandler's thread. The parent's handling runs even
			// without it.
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// If showCover() throws, the message is skipped and the exception is
						// logged.
						showCover();
						if(adCallback != null) {
							adCallback.showMessage(adReq.toString());
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});
		}
		// The result is always the parent's; the posted work cannot change it.
		return super.handleError(mediaMgr, adReq);
	}

	@Override
	protected View createVideoView(int width, int height) {
		// Every call builds a new helper, web view and controller, replacing the ones held in the
		// fields.
		eventSink = new WebViewHelper();
		webView = new ScrollLockWebView(this.context, false, false);
		webView.setId(200);

		this.vpaidPlayer = new VpaidController(this.mainHandler);
		vpaidPlayer.initialize(this.context, vpaidUrl, adParams, webView, eventSink, this.adModel.getMeta());
		// Example: a duration of 30500 is passed as 30.5.
		vpaidPlayer.updateDuration(videoDuration / 1000.0f);
		vpaidPlayer.attach(this.context, this.getSdkKey());
		vpaidPlayer.setListener(new VpaidController.PlaybackListener() {
			@Override
			public void onVideoEnd() {
				showCover();
			}
		});
		// Hands the player to the filter built in initFilter.
		filter.setPlayer(vpaidPlayer);

		RelativeLayout contentLayout = new RelativeLayout(this.context);
		contentLayout.setLayoutParams(this.getSdkKey());
		// Index 0 keeps the web view at the bottom, under the touch view added next.
		contentLayout.addView(webView, 0);

		// Transparent overlay that receives the touches above the web view.
		View touchTest = new View(this.context);
		touchTest.setLayoutParams(this.getSdkKey());
		touchTest.setOnTouchListener(createTouchHandler());

		contentLayout.addView(touchTest);
		// contentViewId goes on the wrapper layout, not on the web view.
		contentLayout.setId(contentViewId);

		return contentLayout;
	}

	@Override
	protected void notifyError(String error) {
		super.notifyError(error);

		if(vpaidPlayer != null) {
			vpaidPlayer.reportEvent("AdImpression");
		}
	}

	@Override
	public View getView() {
		// Returns the bare web view rather than its wrapper, and null before createVideoView()
		// runs.
		return webView;
	}

	@Override
	public void destroy() {
		try {
			// The player is released before super.destroy(), and any Throwable is logged so teardown
			// never throws.
			if(vpaidPlayer != null) {
				vpaidPlayer.release();
			}

			super.destroy();
		} catch (Throwable e) {
			Logger.logException(e);
		}
	}
}
