/*
 * Runs a VPAID creative inside a web view on top of ButtonlessAdView. The constructor gathers the
 * VPAID file path, video file name, duration and ad parameter file name from the ad's assets.
 * createVideoView() wraps a new web view and VpaidController in a layout with a touch overlay, and
 * setContainer() adds viewability callbacks and then loads and starts the video. Later click,
 * pause, resume and error calls send VPAID event names to the controller, and both playback end
 * and media errors show the cover.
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

public class VpaidVideoView extends ButtonlessAdView {
	private WebView webView = null;
	private WebViewHelper webViewHelper = null;
	private VpaidController vpaidPlayer = null;

	private String vpaidUrl;
	/**
	 * Set only when both the VPAID and VIDEO assets are present; buildVideoUrl() hands it back
	 * unchanged.
	 */
	private String videoUrl = null;
	/**
	 * Stays 0 without both assets; createVideoView() divides it by 1000 for the player, so 15000
	 * becomes 15.0.
	 */
	private int videoDuration = 0;
	private String adParams;

	public VpaidVideoView(
			Context context,
			AdFormat adModel,
			AdUnit adUnit,
			ViewFactory.ViewListener clickListener) {
		super(context, adModel, adUnit, clickListener);
		// Everything below depends on this asset; without it, vpaidUrl, videoUrl and adParams
		// remain null.
		RemoteFileAsset vpaidFileAsset = (RemoteFileAsset) this.adModel.getAsset(AssetSlot.VPAID);

		if (vpaidFileAsset != null) {
			String localFolder = StorageManager.getInstance(context).getDirectory();
			// Plain concatenation: the directory string and the file name are joined with no
			// separator added.
			vpaidUrl = localFolder + vpaidFileAsset.getFileName();

			VideoAsset videoFileAsset = (VideoAsset) this.adModel.getAsset(AssetSlot.VIDEO);
			if(videoFileAsset != null) {
				videoDuration = videoFileAsset.getDuration();
				videoUrl = videoFileAsset.getFileName();
				TextFileAsset adParamsFileAsset = (TextFileAsset) this.adModel.getAsset(AssetSlot.AD_PARAM);
				// adParams is read only when the VIDEO asset exists as well.
				if(adParamsFileAsset != null) adParams = adParamsFileAsset.getFileName();
			}
		}
	}

	@Override
	public void handleClick() {
		super.handleClick();
		if(vpaidPlayer != null) {
			// Sent after the parent's click handling and only once createVideoView() has built the player.
			vpaidPlayer.reportEvent("AdClickThru");
		}
	}

	@Override
	protected void resumePlayback() {
		super.resumePlayback();
		// Pause and resume both send AdInteraction, and only once the player exists.
		if(vpaidPlayer != null) {
			vpaidPlayer.reportEvent("AdInteraction");
		}
	}

	@Override
	protected void pausePlayback() {
		super.pausePlayback();
		if(vpaidPlayer != null) {
			vpaidPlayer.reportEvent("AdInteraction");
		}
	}

	@Override
	protected String buildVideoUrl(VideoAsset videoFileAsset) {
		return videoUrl;
	}

	@Override
	protected String buildTrackingKey(AdFormat adModel, AdUnit adUnit) {
		// A non-null trackingKey takes precedence over the parent's value.
		if(this.trackingKey == null) return super.buildTrackingKey(adModel, adUnit);
		else return this.trackingKey;
	}

	@Override
	protected void initFilter(Context context) {
		// this.context is used and the argument is ignored; createVideoView() passes the
		// controller to this VideoPlayer via setPlayer().
		filter = new VideoPlayer(this.context);
	}

	@Override
	public void setContainer(ViewableLayout container) {
		super.setContainer(container);

		// These callbacks use vpaidPlayer without a null check, so they rely on createVideoView() having already
		// created it.
		addOverlayListener(new ViewabilityTracker.AdEventListener() {

			// Mapping: ready sends AdVideoStart, played the first quartile, opened the midpoint
			// and resumed the third quartile; the clicked, completed, muted, closed, expanded and
			// URL callbacks do nothing.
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

		// Exceptions from loadUrl() or start() are only logged, so setContainer() returns
		// normally.
		try {
			// The buildVideoUrl override ignores its argument and returns the videoUrl read in the
			// constructor.
			vpaidPlayer.loadUrl(buildVideoUrl((VideoAsset) this.adModel.getAsset(AssetSlot.VIDEO)));
			vpaidPlayer.start();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	protected boolean handleError(MediaEngine mediaMgr, final JSONObject adReq) {
		// The request is posted to mainHandler so it runs later on its thread. Without it, only the parent's
		// handling runs.
		if(this.mainHandler != null) {
			this.mainHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						// showCover() comes first, so a throw there skips the message, which is
						// the whole request JSON as text.
						showCover();
						if(adCallback != null) adCallback.showMessage(adReq.toString());
					} catch(Exception e) {
						Logger.logException(e);
					}
				}
			});
		}
		// The parent's result is returned as is; the posted runnable has no effect on it.
		return super.handleError(mediaMgr, adReq);
	}

	@Override
	protected View createVideoView(int width, int height) {
		// Each call replaces the helper, web view and controller fields with new objects.
		webViewHelper = new WebViewHelper();
		webView = new ScrollLockWebView(this.context, false, false);
		webView.setId(200);

		vpaidPlayer = new VpaidController(this.mainHandler);
		vpaidPlayer.initialize(this.context, vpaidUrl, adParams, webView, webViewHelper, this.adModel.getMeta());
		vpaidPlayer.updateDuration(videoDuration / 1000.0f);
		vpaidPlayer.attach(this.context, this.getSdkKey());
		vpaidPlayer.setListener(new VpaidController.PlaybackListener() {

			@Override
			public void onVideoEnd() {
				showCover();
			}

		});
		// Registers the player with the filter created in initFilter.
		filter.setPlayer(vpaidPlayer);

		RelativeLayout contentLayout = new RelativeLayout(this.context);
		contentLayout.setLayoutParams(this.getSdkKey());
		// Added at index 0 so the touch overlay added after it lies above the web view.
		contentLayout.addView(webView, 0);

		// Transparent overlay that receives the touches above the web view.
		View touchTest = new View(this.context);
		touchTest.setLayoutParams(this.getSdkKey());
		touchTest.setOnTouchListener(createTouchHandler());

		contentLayout.addView(touchTest);

		// The wrapper, not the web view, carries contentViewId.
		contentLayout.setId(contentViewId);

		return contentLayout;
	}

	@Override
	protected void notifyError(String error) {
		super.notifyError(error);

		if(vpaidPlayer != null) {
			// Sent after the parent's notifyError() and skipped while the player is null.
			vpaidPlayer.reportEvent("AdImpression");
		}
	}

	@Override
	public View getView() {
		// Hands out only the web view, not its wrapper; null until createVideoView() has run.
		return webView;
	}

	@Override
	public void destroy() {
		try {
			// The player is released before the parent's teardown. Any Throwable is logged, so destroy()
			// never throws.
			if(this.vpaidPlayer != null) this.vpaidPlayer.release();
			super.destroy();
		} catch (Throwable e) {
			Logger.logException(e);
		}
	}
}
