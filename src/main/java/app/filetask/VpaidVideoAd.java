/*
 * Plays a video ad inside a web view driven by a VpaidController. The constructor reads the script
 * path, video file name, duration and ad-parameter file from the model's assets. setContainer
 * creates the controller, hands it the web view and helper that initTextureTransformer created,
 * wires playback and overlay callbacks to controller events, and starts loading the video. Clicks,
 * pause, resume and errors are forwarded to the controller as events once it exists, and destroy
 * releases it before the parent's cleanup runs.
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
import com.torrobex.sdk.CEAdSize;

import java.util.List;

import org.json.JSONObject;

public class VpaidVideoAd extends NativeVideoPlayer {

	private WebView webView = null;
	private WebViewHelper webViewHelper = null;
	
	private VpaidController vpaidController = null;
	private String vpaidPath;
	private String adParamsFileName;
	private String videoFileName = null;
	
	private int videoDuration = 0;
	
	VpaidVideoAd(Context context, AdFormat format, AdUnit adUnit, ViewFactory.ViewListener view_listener) {
		super(context, format, adUnit, view_listener);
		
		// Each nested asset is read only when the outer one exists. Without the VPAID asset,
		// vpaidPath, the video name and the duration all stay unset, and without a video the
		// ad-parameter file is not looked up.
		RemoteFileAsset asset = (RemoteFileAsset) this.adModel.getAsset(AssetSlot.VPAID);
		if( asset != null ) {
			// The path is the storage directory string joined directly to the asset file name,
			// with no separator added here.
			vpaidPath = StorageManager.getInstance(this.context).getDirectory() + asset.getFileName();
			
			VideoAsset videoAsset = (VideoAsset) this.adModel.getAsset(AssetSlot.VIDEO);
			if( videoAsset != null ) {
				this.videoDuration = videoAsset.getDuration();
				this.videoFileName = videoAsset.getFileName();
			
				TextFileAsset adParamsAsset = (TextFileAsset) this.adModel.getAsset(AssetSlot.AD_PARAM);
				if( adParamsAsset != null ) {
					this.adParamsFileName = adParamsAsset.getFileName();
				}
			}
		}
	}
	
	@Override
	protected RelativeLayout.LayoutParams copyContainerLayoutParams() {
		// Returns fresh params sized to the measured content width and height.
		return new RelativeLayout.LayoutParams(this.contentWidth, this.contentHeight);
	}
	
	@Override
	public void handleClick() {
		super.handleClick();
		if( this.vpaidController != null ) {
			this.vpaidController.reportEvent("AdClickThru");
		}
	}
	
	@Override
	protected void resumePlayback() {
		super.resumePlayback();
		
		if( this.vpaidController != null ) {
			this.vpaidController.reportEvent("AdInteraction");
		}
	}
	
	@Override
	protected void pausePlayback() {
		super.pausePlayback();
		if( this.vpaidController != null ) {
			this.vpaidController.reportEvent("AdInteraction");
		}
	}
	
	@Override
	public View getView() {
		return this.webView;
	}
	
	@Override
	protected String getVideoUrl(VideoAsset videoAsset) {
		// Ignores its argument and returns the file name captured in the constructor, which is
		// null when the model had no video asset.
		return this.videoFileName;
	}
	
	@Override
	protected String buildTrackingKey(AdFormat format, AdUnit adUnit) {
		// Reuses an existing tracking key and asks the parent to build one only while none is set.
		if( this.trackingKey == null ) {
			return super.buildTrackingKey(format, adUnit);
		} else {
			return this.trackingKey;
		}
	}
	
	@Override
	protected void initFilter(Context context) {
    	this.filter = new VideoPlayer(this.context);
    }
	
	@Override
	public void setContainer(ViewableLayout container) {
		super.setContainer(container);
		
		this.vpaidController = new VpaidController(this.mainHandler);
		this.vpaidController.initialize(this.context, this.vpaidPath, this.adParamsFileName, this.webView, this.webViewHelper, this.adModel.getMeta());
		// The stored duration is divided by 1000 as a float so fractions survive; for example,
		// 15000 becomes 15.0.
		this.vpaidController.updateDuration(((float)this.videoDuration) / 1000.0f);
		this.vpaidController.attach(this.context, this.createCenterLayoutParams());
		
		this.vpaidController.setListener(new VpaidController.PlaybackListener() {

			@Override
			public void onVideoEnd() {
				showCoverFrame();
			}
			
		});
		
		this.filter.setPlayer(this.vpaidController);
		
		this.addOverlayListener(new ViewabilityTracker.AdEventListener() {

			@Override
			public void onAdReady() {
				VpaidVideoAd.this.vpaidController.reportEvent("AdVideoStart");
			}

			@Override
			public void onAdPlayed() {
				VpaidVideoAd.this.vpaidController.reportEvent("AdVideoFirstQuartile");
			}

			@Override
			public void onAdResumed() {
				VpaidVideoAd.this.vpaidController.reportEvent("AdVideoThirdQuartile");
			}

			@Override
			public void onAdOpened() {
				VpaidVideoAd.this.vpaidController.reportEvent("AdVideoMidpoint");
			}

			@Override
			public void onAdClicked() {
				
			}

			@Override
			public void onAdCompleted() {
				
			}

			@Override
			public void onAdUrls(List<String> urls) {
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
		
		// Failures while loading or starting are logged and not rethrown, so setContainer still
		// returns normally.
		try {
			this.vpaidController.loadUrl(this.getVideoUrl((VideoAsset) this.adModel.getAsset(AssetSlot.VIDEO)));
			this.vpaidController.start();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	@Override
	protected boolean onVideoError(final MediaEngine mediaEngine, final JSONObject error) {
		// Without a main handler, the cover frame and the message are skipped, but the parent's
		// error handling still runs and its result is returned.
		if( this.mainHandler != null ) {
			this.mainHandler.post(new Runnable() {

                @Override
                public void run() {
					try {
						showCoverFrame();

						if (adCallback != null) {
							adCallback.showMessage(error.toString());
						}

					} catch (Exception e) {
						Logger.logException(e);
					}
                }
            });
		}

        return super.onVideoError(mediaEngine, error);
    }
	
	@Override
	protected View createVideoView() {
		return this.initTextureTransformer();
	}
	
	protected RelativeLayout initTextureTransformer() {
		RelativeLayout relLayout = new RelativeLayout(this.context);
		relLayout.setLayoutParams(this.createCenterLayoutParams());
		relLayout.setId(this.contentViewId);
		
		// Both fields must exist before setContainer passes them to the controller's initialize.
		this.webViewHelper = new WebViewHelper();
		this.webView =  new ScrollLockWebView(this.context, false, false);
		this.webView.setLayoutParams(this.createCenterLayoutParams());
		
		relLayout.addView(webView);
		
		return relLayout;
	}
	
	@Override
	public void relayout(CEAdSize adSize) {
		super.relayout(adSize);
		
		// The web view is resized on every relayout, which assumes initTextureTransformer has
		// already created it.
		webView.setLayoutParams(this.createCenterLayoutParams());
	}
	
	@Override
	protected void notifyError(String message) {
		super.notifyError(message);
		if( this.vpaidController != null ) {
			this.vpaidController.reportEvent("AdImpression");
		}
	}
	
	@Override
	public void destroy() {
		// The controller is released before the parent's destroy runs, and any Throwable from
		// either step is logged instead of propagating.
		try {
			if( this.vpaidController != null ) {
				this.vpaidController.release();
			}

			super.destroy();
		} catch (Throwable e) {
			Logger.logException(e);
		}
	}
	
	public static class Factory implements ViewFactory {
		@Override
		public BaseAdView createView(Context context, AdFormat format, AdUnit adUnit, ViewListener view_listener) {
			return new VpaidVideoAd(context, format, adUnit, view_listener);
		}
	}
}
