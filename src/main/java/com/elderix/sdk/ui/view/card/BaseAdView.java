/*
 * Abstract base for an ad view. It holds one AdUnit, sizes its content to a requested CEAdSize,
 * places icons and countdown controls in a RelativeLayout container, and relays playback,
 * visibility and impression events to a ViewabilityTracker (adPresenter) and a ViewFactory
 * listener (adCallback). The constructor builds the tracking key, reads ServingConfig, picks the
 * content type from the creative format, creates adPresenter, attaches vendor trackers and wires
 * the custom event through bindTracking. Callers then give it a container (setContainer), size it
 * (applySize or relayout), and drive show/hide and onImpression/endImpression, which start and
 * stop pair. destroy unregisters the view and clears the context, callbacks and settings
 * references.
 */
package com.elderix.sdk.ui.view.card;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.cache.BitmapCache;
import com.elderix.sdk.cache.LayoutConfig;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.config.adbreak.AdBreakData;
import com.elderix.sdk.config.action.BreakAction;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.format.ContentType;
import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.scheduler.CallbackHandler;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.scheduler.VideoPlayer;
import com.elderix.sdk.ui.viewability.IasViewabilityTracker;
import com.elderix.sdk.ui.viewability.MoatTracker;
import com.elderix.sdk.ui.viewability.OmSdkAdTracker;
import com.elderix.sdk.ui.viewability.ViewabilityTracker;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.ThreadUtils;
import com.torrobex.sdk.AdProperty;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CustomEventError;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.WebViewActivity;

import app.filetask.AdCounterView;
import app.filetask.AlphaUtil;
import app.filetask.BaseCustomEvent;
import app.filetask.CustomEventListener;
import app.filetask.RectAnchor;
import app.filetask.ScalableImageView;
import app.filetask.SkipButton;
import app.filetask.SlidingHintView;
import app.filetask.TimeoutTrigger;
import app.filetask.VastProgressTracker;
import app.filetask.ViewableLayout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseAdView {

	/**
	 * Single-method callback for integer progress, held in stateListener.
	 */
	public interface ProgressListener {
		public void onProgress(int progress);
	}

	public static enum SortOrder {
		NONE,
		LATEST,
	}

	/**
	 * Does nothing where MoatTracker reports no support. The pause flag comes from
	 * SdkManager.shouldPauseAds, the same value initViewabilityTrackers passes once a Moat
	 * listener has been added.
	 */
	public static void initMoat(Application application) {
		if (MoatTracker.isSupported()) {
			MoatTracker.init(application, SdkManager.getInstance(application).shouldPauseAds());
		}
	}

	/**
	 * Sends the custom event's callbacks to the ViewabilityTracker, or straight to the listener
	 * together with url when tracker is null, and maps VastProgressTracker events one to one onto
	 * listener calls. Nothing is bound when the ad, its custom event or the listener is missing,
	 * or when both tracker and url are null. The constructor passes url as null, so there the
	 * binding depends on adPresenter.
	 */
	public static void bindTracking(AdUnit ad, final ViewFactory.ViewListener listener, final ViewabilityTracker tracker, final VastProgressTracker progressTracker, final String url) {

		if (ad == null || ad.getCustomEvent() == null || listener == null || (tracker == null && url == null)) {
			return;
		}

		ad.getCustomEvent().setAdListener(new CustomEventListener() {
			// Both stay -1 until the first valid onAdProgress. firstProgress keeps the total from
			// that first call only, and lastProgress holds the latest position.
			private long firstProgress = -1;
			private long lastProgress = -1;

			@Override
			public void onAdResumed() {
				listener.onResume();
			}

			@Override
			public void onAdPaused() {
				listener.onPause();
			}

			@Override
			public void onAdSwiped() {
				listener.onSwipe();
			}

			@Override
			public void onAdClicked() {
				if (tracker != null) {
					tracker.onAdPause();
				} else {
					listener.openUrl(url);
				}
			}

			@Override
			public void onAdEnd() {
				if (tracker != null) {
					// lastProgress is still -1 here if no valid progress arrived before the end.
					tracker.onPlaybackEnd((int) lastProgress);
				} else {
					listener.onExitFullScreen();
				}
				listener.onShow();
			}

			@Override
			public void onAdFailed(CustomEventError error) {
				// A null error is reported as code 105 so the tracker or listener always receives
				// a code.
				if (error == null) {
					error = new CustomEventError(105);
				}

				if (tracker != null) {
					tracker.reportUrl(String.valueOf(error.getErrorCode()));
				} else {
					listener.setImageUrl(String.valueOf(error.getErrorCode()));
				}
			}

			@Override
			public void onAdImpression() {
				if (tracker != null) {
					tracker.notifyAdClicked();
				} else {
					listener.setVideoUrl(url);
				}
			}

			@Override
			public void onAdMute() {
				if (tracker != null) {
					tracker.onVolumeStart();
					tracker.notifyAdDismissed();
				} else {
					listener.showMessage(url);
				}
			}

			@Override
			public void onAdProgress(long totalTime, long currentTime) {
				// Reports without a positive total or with a negative position are dropped, so the
				// duration is only ever set from a positive total. Example: (30000, 0) sets
				// duration 30000 and ticks 0; a later (31000, 5000) keeps 30000 and ticks 5000.
				if (totalTime <= 0 || currentTime < 0) {
					return;
				}
				if (firstProgress < 0) {
					firstProgress = totalTime;
					if (tracker != null) {
						tracker.setDuration((int) firstProgress);
					}
				}

				lastProgress = currentTime;
				if (tracker != null) {
					tracker.tick((int) lastProgress);
				}

				listener.onProgress((int) firstProgress, (int) lastProgress);
			}

			@Override
			public void onAdStart() {
				if (tracker != null) {
					tracker.onPlayResume();
				} else {
					listener.onSkip();
				}
				listener.onRetry();
			}

			@Override
			public void onAdUnmute() {
				if (tracker != null) {
					tracker.onVolumeEnd();
					tracker.notifyAdOpened();
				} else {
					listener.setTitle(url);
				}
			}

		});

		// Only attached when a progress tracker exists; the constructor passes overlayController,
		// which is non-null for video or custom-event ads.
		if (progressTracker != null) {
			progressTracker.addListener(new ViewabilityTracker.AdEventListener() {
				@Override
				public void onAdReady() {
					listener.onSkip();
				}

				@Override
				public void onAdUrls(List<String> urls) {
					listener.setUrls(urls);
				}

				@Override
				public void onAdPlayed() {
					listener.onMute();
				}

				@Override
				public void onAdOpened() {
					listener.onUnmute();
				}

				@Override
				public void onAdResumed() {
					listener.onFullScreen();
				}

				@Override
				public void onAdExpanded() {
					listener.onExitFullScreen();
				}

				@Override
				public void onAdMuted() {
					listener.onHide();
				}

				@Override
				public void onAdClosed() {
					listener.onError();
				}

				@Override
				public void onAdClicked() {
					listener.onFinish();
				}

				@Override
				public void onAdCompleted() {
					listener.onClose();
				}
			});
		}
	}

	/**
	 * Natural size of the creative as a Rect at the origin. With a custom event, the event view's
	 * layout params give it: -2 by -2 when the view has no params, 0 by 0 when there is no view.
	 * Otherwise the first present asset of IMAGE1, COVER and VIDEO is read as an image or a video,
	 * and the result is 0 by 0 for none or for another asset type.
	 */
	private Rect getContentSize() {

		BaseCustomEvent adEvent = null;
		adEvent = adModel.getCustomEvent();

		if (adEvent != null) {
			int width = -2;
			int height = -2;

			View view = adEvent.getView();

			if (view != null) {
				ViewGroup.LayoutParams param = view.getLayoutParams();
				if (param != null) {
					width = param.width;
					height = param.height;
				}
			} else {
				width = 0;
				height = 0;
			}

			return new Rect(0, 0, width, height);
		}

		Asset content = null;

		if (adModel.hasAsset(AssetSlot.IMAGE1)) {
			content = adModel.getAsset(AssetSlot.IMAGE1);
		} else if (adModel.hasAsset(AssetSlot.COVER)) {
			content = adModel.getAsset(AssetSlot.COVER);
		} else if (adModel.hasAsset(AssetSlot.VIDEO)) {
			content = adModel.getAsset(AssetSlot.VIDEO);
		}

		int w = 0;
		int h = 0;

		if (content != null) {
			if (content.getType() == Asset.AssetType.IMAGE) {
				w = ((ImageAsset) content).getWidth();
				h = ((ImageAsset) content).getHeight();
			} else if (content.getType() == Asset.AssetType.VIDEO) {
				w = ((VideoAsset) content).getWidth();
				h = ((VideoAsset) content).getHeight();
			}
		}

		return new Rect(0, 0, w, h);
	}

	protected Context					context					= null;
	protected AdFormat					adFormat				= AdFormat.UNKNOWN;
	protected AdUnit					adModel					= null;
	protected ViewFactory.ViewListener					adCallback				= null;

	protected View.OnClickListener		clickListener			= null;
	protected View.OnTouchListener		externalTouchListener	= null;

	protected LayoutConfig					deviceSize				= null;
	protected BitmapCache				resourceLoader			= null;

	protected Handler					mainHandler				= null;

	protected boolean					showing					= false;

	protected VideoPlayer				filter					= null;

	protected String					trackingKey				= null;

	/**
	 * Passed to adPresenter.setRate by setDisplayMode.
	 */
	protected int						displayMode				= 1;

	/**
	 * Until setContainer, onSizeChanged or markSized sets this, show and hide return true without
	 * changing any state.
	 */
	private boolean						sizeSet					= false;
	/**
	 * Pairs onImpression with endImpression, so each fires its callback once per cycle.
	 */
	private boolean						impressed				= false;
	/**
	 * Never cleared, so recordPlacementView runs at most once per instance.
	 */
	private boolean						reported				= false;
	protected String					pageToken				= null;
	protected String					adLabel					= null;
	protected String					placement				= null;

	protected AdBreakData					eventSink				= null;
	protected SlidingHintView			playbackState			= null;
	protected BreakAction				triggeredAction			= null;
	protected long						actionTime				= -1;
	/**
	 * Must be non-null before handleTrigger adds a DISMISS timer to it; it starts null here.
	 */
	protected List<TickListener>				timedActions			= null;
	protected List<DisplayController>			mediaEvents				= null;

	/**
	 * -2 and -1 equal the WRAP_CONTENT and MATCH_PARENT constants of ViewGroup.LayoutParams.
	 * getCurrentAdSize and createFullLayoutParams use autoWidth for both dimensions.
	 */
	protected final int					autoWidth				= -2;
	protected final int					autoHeight				= -1;
	private RectAnchor					playState				= null;
	protected ProgressListener			stateListener			= null;

	private ViewabilityTracker.ContentType					mediaType				= null;

	protected boolean					autoControlVolume		= false;

	protected boolean					hideCountdown			= false;
	protected boolean					hideWifiTag				= false;
	protected boolean					hideSpeaker				= false;
	protected boolean					hideAdIcon				= false;
	protected boolean					hideSponsorIcon			= false;
	protected boolean					hideNonSkippableButton	= false;
	protected boolean					hideAdCountView			= false;
	protected CEAdSize						adSize					= null;

	private boolean						autoPlay				= true;

	protected String					clickUrl				= "";
	protected boolean					openInWebView			= false;
	protected boolean					silentStart				= true;

	protected ViewableLayout					container				= null;
	protected int						attachCount				= 0;
	protected TextView					debugText				= null;

	private ServingConfig				settings					= null;

	/**
	 * Random value in 0..99998. It is the only field equals compares, it appears in toString and
	 * it keys the friend obstruction in trackView.
	 */
	private int							instanceKey				= 0;

	protected boolean					resizing				= false;

	protected boolean					initialized				= false;

	/**
	 * Generated once when the class loads and shared by every instance. relayout finds the content
	 * view by contentViewId, and layoutControls anchors icons to it.
	 */
	protected static final int			contentViewId			= ThreadUtils.generateViewId();
	protected static final int			labelViewId				= ThreadUtils.generateViewId();
	protected static final int			controlViewId			= ThreadUtils.generateViewId();
	protected static final int			countViewId				= ThreadUtils.generateViewId();
	protected static final int			iconViewId				= ThreadUtils.generateViewId();
	protected static final int			closeViewId				= ThreadUtils.generateViewId();

	protected int						contentWidth			= 0;
	protected int						contentHeight			= 0;
	protected ScalableImageView			adIconView				= null;
	protected ScalableImageView			sponsorIconView			= null;

	protected ViewabilityTracker				adPresenter				= null;

	protected boolean					resumed					= false;
	protected boolean					finished				= false;

	/**
	 * Each starts true when its vendor is disabled in ServingConfig, which makes
	 * initViewabilityTrackers skip it. Moat and IAS turn true once a tracker is added; OM turns
	 * true after the first attempt.
	 */
	private boolean						moatInited				= false;
	private boolean						iasInited				= false;
	private boolean						proxyInited				= false;

	protected float						touchDownX				= 0;
	protected float						touchDownY				= 0;
	protected boolean					touchMoved				= false;
	/**
	 * Movement in pixels from the down point beyond which handleTouch no longer treats the gesture
	 * as a tap.
	 */
	protected final int					touchSlop;

	/**
	 * Toggled by each tap in touchListener: true resumes playback, false pauses it.
	 */
	protected boolean					expanded				= true;
	/**
	 * Set by setTimeOffset and returned by getMaxDuration.
	 */
	protected long						playPosition			= -1;

	/**
	 * These mirror values that their setters also push to adPresenter; each starts at 1 or -1
	 * until set.
	 */
	private int							layoutMode				= 1;
	private int							progressMax				= -1;
	private int							lastProgress			= -1;
	private long						startedAt				= -1;
	private long						viewableTime			= -1;
	private long						playedTime				= -1;
	private long						watchedTime				= -1;

	protected SkipButton			progressView			= null;
	protected AdCounterView				overlayView				= null;
	private VastProgressTracker					overlayController		= null;

	/**
	 * A tap toggles between playing and paused. When a filter exists and is not playing this
	 * view's trackingKey, the event is declined, so it passes to other handlers. Otherwise every
	 * event is consumed, including moves and touches that are not taps.
	 */
	protected View.OnTouchListener			touchListener			= new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (filter != null && !filter.isPlayingUrl(trackingKey)) {
				return false;
			}

			if (handleTouch(event)) {
				expanded = !expanded;
				if (expanded) {
					resumePlayback();
					onResumed();
				} else {
					pausePlayback();
					onPaused();
				}
			}
			return true;
		}
	};

	/**
	 * Per-slot FIFO of queued JSON actions, read by pollQueuedAction under the instance lock.
	 */
	private Map<String, List<JSONObject>> pendingJson = new HashMap<String, List<JSONObject>>();

	public BaseAdView(Context context, AdFormat format, AdUnit ad, ViewFactory.ViewListener listener) {

		instanceKey = (new Random()).nextInt(99999);

		this.context = context;
		this.adFormat = format;
		this.adModel = ad;
		this.adCallback = listener;

		this.clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleClick();
			}
		};

		this.deviceSize = LayoutConfig.getInstance(context);
		this.resourceLoader = BitmapCache.getInstance(context);
		this.mainHandler = new CallbackHandler(context.getMainLooper());

		// Built once here from the format, the ad id and the current time; it is separate from
		// pageToken, which setTrackingKey sets.
		this.trackingKey = buildTrackingKey(this.adFormat, this.adModel);

		// Stays null until initViewabilityTrackers creates it for video or custom-event ads;
		// bindTracking then receives whichever value results.
		this.overlayController = null;

		this.touchSlop = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.TOUCH_MOVING_DISTANCE);

		settings = SdkManager.getInstance(context).getServingConfig();

		// A vendor that is disabled counts as already initialised.
		this.moatInited = !settings.isMoatEnabled();
		this.iasInited = !settings.isIasEnabled();
		this.proxyInited = !settings.isOmEnabled();

		// The filter is SdkManager's resource loader; touchListener asks it whether this view's
		// key is playing.
		initFilter(context);

		this.clickUrl = settings.getAdIconUrl();
		this.openInWebView = settings.isOpenInWebView();

		// IMAGE by default. A format name containing VPAID or WEBVIEW takes precedence over the
		// video check, so a VPAID video counts as WEBVIEW.
		this.mediaType = ViewabilityTracker.ContentType.IMAGE;
		CreativeFormat type = this.adModel.getFormat();

		if (type.toString().contains("VPAID") || type.toString().contains("WEBVIEW")) {
			this.mediaType = ViewabilityTracker.ContentType.WEBVIEW;
		} else if (CreativeFormat.isVideo(type)) {
			this.mediaType = ViewabilityTracker.ContentType.VIDEO;
		}

		adPresenter = new ViewabilityTracker(context, settings, this.adModel, this.adCallback);
		// A plain impression label goes to notifyError, which forwards it as setButtonText; a
		// viewable impression label goes to setLabel.
		adPresenter.addImpressionListener(new ViewabilityTracker.ImpressionListener() {
			@Override
			public void onImpression(String label) {
				notifyError(label);
			}

			@Override
			public void onViewableImpression(String label) {
				if (adCallback != null) {
					adCallback.setLabel(label);
				}
			}
		});
		adPresenter.setBaseId(settings.getBaseId());

		// Must run after adPresenter exists, because it registers listeners on it. With a
		// non-Activity context, IAS is not attached here, and Moat is attached only for an
		// Application; attachActivity calls this again later.
		initViewabilityTrackers(context);

		// debugText exists only with verbose logging; setPlayStateInfo writes to it under the same
		// flag.
		if (AppConfig.verboseLogging) {
			debugText = new TextView(context);
			debugText.setTextSize(14f);
			debugText.setTextColor(Color.WHITE);
			debugText.setGravity(Gravity.CENTER);
			debugText.setShadowLayer(1.5f, -1, 1, Color.BLACK);
		}

		// adPresenter is non-null here, so every custom-event callback goes to the tracker, not to
		// the url branches.
		bindTracking(this.adModel, this.adCallback, this.adPresenter, this.overlayController, null);
	}

	/**
	 * False without a model; otherwise SdkManager decides whether this ad can be shown.
	 */
	public boolean isAdCached() {
		if (adModel != null) {
			return SdkManager.getInstance(context).canShowAd(adModel);
		}

		return false;
	}

	public void onPaused() {

	}

	public void onResumed() {

	}

	public boolean isCustomLayout() {
		return false;
	}

	public abstract int getAdWidth();

	public abstract int getAdHeight();

	/**
	 * Only a real state change calls markOnScreen; repeated calls do nothing. pause mirrors this
	 * with markOffScreen.
	 */
	public void resume() {
		if (!resumed) {
			resumed = true;
			if (adPresenter != null) {
				adPresenter.markOnScreen();
			}
		}
	}

	public void pause() {
		if (resumed) {
			resumed = false;
			if (adPresenter != null) {
				adPresenter.markOffScreen();
			}
		}
	}

	/**
	 * Has an effect only when the context is an Activity.
	 */
	protected void goBack() {
		if (context != null && context instanceof Activity) {
			((Activity) context).onBackPressed();
		}
	}

	public boolean isVisibleOnWindow() {
		if (container != null && container.isWindowVisible()) {
			return true;
		}
		return false;
	}

	public boolean isAttachedToWindow() {
		if (container != null && container.isAttachToWindow()) {
			return true;
		}
		return false;
	}

	public RectAnchor getPlayState() {
		return playState;
	}

	public ViewableLayout getAdContainer() {
		return container;
	}

	protected void setContentType(ViewabilityTracker.ContentType type) {
		this.mediaType = type;
	}

	/**
	 * Uses contentWidth and contentHeight from applySize; -2 there means the content wraps.
	 */
	protected RelativeLayout.LayoutParams createCenterLayoutParams() {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		return param;
	}

	/**
	 * Fills the parent only when neither dimension of the container's current size equals
	 * autoWidth. If either is auto, the content is centred at its computed size.
	 */
	protected RelativeLayout.LayoutParams createFullLayoutParams() {
		CEAdSize size = getCurrentAdSize();

		if (size.getHeight() != autoWidth && size.getWidth() != autoWidth) {
			return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		} else {
			return createCenterLayoutParams();
		}
	}

	/**
	 * Copies only width and height; the container's rules and margins are not carried over.
	 * Returns null without a container or its params.
	 */
	protected RelativeLayout.LayoutParams copyContainerLayoutParams() {
		if (container != null && container.getLayoutParams() != null) {
			return new RelativeLayout.LayoutParams(container.getLayoutParams().width, container.getLayoutParams().height);
		}

		return null;
	}

	public int getInstanceKey() {
		return instanceKey;
	}

	/**
	 * UNKNOWN sorts after every known format; the others sort by enum ordinal.
	 */
	public int getFormatIndex() {
		if (adFormat == AdFormat.UNKNOWN) {
			return Integer.MAX_VALUE;
		} else {
			return adFormat.ordinal();
		}
	}

	/**
	 * Calls the same tracker method that a custom-event onAdClicked reaches through bindTracking.
	 */
	public void handleClick() {
		if (adPresenter != null) {
			adPresenter.onAdPause();
		}
	}

	protected void resumePlayback() {
		if (adPresenter != null) {
			adPresenter.notifyAdDismissed();
		}
	}

	protected void pausePlayback() {
		if (adPresenter != null) {
			adPresenter.notifyAdOpened();
		}
	}

	public int getPreferredOrientation() {
		return -1;
	}

	public int getAdPosition() {
		return -1;
	}

	public View getView() {
		return container;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Creates a zero-duration SkipButton at most once and adds it to the container, so a container
	 * must be set first.
	 */
	public void addProgressView() {
		if (hideNonSkippableButton || progressView != null) {
			return;
		}

		progressView = createProgressView(0);
		container.addView(progressView);
	}

	public void onStart() {

	}

	/**
	 * A positive anchor is a view id to align with; otherwise the parent edges are used. Each
	 * branch sets the margin on the side it aligns to.
	 */
	protected ScalableImageView createPositionedIcon(int w, int h, int spacing, boolean standalone, int anchor, boolean toLeft, boolean background) {
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(w, h);

		if (toLeft) {
			if (anchor > 0) {
				iconParams.addRule(RelativeLayout.ALIGN_RIGHT, anchor);
				iconParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchor);
			} else {
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			iconParams.rightMargin = spacing;
		} else {
			if (anchor > 0) {
				iconParams.addRule(RelativeLayout.ALIGN_LEFT, anchor);
				iconParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchor);
			} else {
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			iconParams.leftMargin = spacing;
		}
		// The bottom margin applies on both sides, so the icon sits spacing pixels above the
		// bottom edge it aligns to.
		iconParams.bottomMargin = spacing;

		DisplayController.DisplayMode type = DisplayController.DisplayMode.NORMAL;
		if (standalone) {
			type = DisplayController.DisplayMode.FULL_SCREEN;
		}

		ScalableImageView v = createStyledImage(w, h, iconParams, type);

		// background chooses the small sponsor drawable.
		if (background) {
			v.setBackgroundDrawable(resourceLoader.loadDrawable("ad_sponsor_icon_s.png"));
		} else {
			v.setBackgroundDrawable(resourceLoader.loadDrawable("ad_sponsor_icon.png"));
		}

		AlphaUtil.setAlpha(v, .8f);

		return v;
	}

	protected ScalableImageView createImage(int w, int h, RelativeLayout.LayoutParams lpm) {
		ScalableImageView v = new ScalableImageView(context, w, h);
		v.setScaleType(ImageView.ScaleType.FIT_START);

		v.setLayoutParams(lpm);

		return v;
	}

	protected ScalableImageView createStyledImage(int w, int h, RelativeLayout.LayoutParams lpm, DisplayController.DisplayMode displayMode) {
		ScalableImageView v = new ScalableImageView(context, w, h, displayMode);
		v.setScaleType(ImageView.ScaleType.FIT_START);

		v.setLayoutParams(lpm);

		return v;
	}

	/**
	 * Square icon of AD_ICON_SIZE pinned to the top-right of the anchor view, or of the parent
	 * when anchor is not positive. Tapping it opens clickUrl.
	 */
	protected ScalableImageView createAdIcon(boolean standalone, int anchor) {
		int width = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.AD_ICON_SIZE);
		int height = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.AD_ICON_SIZE);

		RelativeLayout.LayoutParams lpm = new RelativeLayout.LayoutParams(width, height);

		if (anchor > 0) {
			lpm.addRule(RelativeLayout.ALIGN_RIGHT, anchor);
			lpm.addRule(RelativeLayout.ALIGN_TOP, anchor);
		} else {
			lpm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}

		DisplayController.DisplayMode type = DisplayController.DisplayMode.NORMAL;
		if (standalone) {
			type = DisplayController.DisplayMode.FULL_SCREEN;
		}

		ScalableImageView v = createStyledImage(width, height, lpm, type);

		v.setBackgroundDrawable(resourceLoader.loadDrawable("ad_icon.png"));

		AlphaUtil.setAlpha(v, .8f);

		// No click handling is attached when clickUrl is null or empty.
		if (clickUrl != null && !clickUrl.equals("")) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isUrlPattern = false;

					// The scheme check ignores case. Only http and https open in WebViewActivity,
					// and only when openInWebView is set; any other string goes to an ACTION_VIEW
					// intent.
					if (clickUrl.toLowerCase().startsWith("http://") || clickUrl.toLowerCase().startsWith("https://")) {
						isUrlPattern = true;
					}

					if (openInWebView && isUrlPattern) {
						Intent intent = new Intent();
						intent.setClass(context, WebViewActivity.class);
						// NEW_TASK is added because context need not be an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						Bundle bundle = new Bundle();
						bundle.putString("mUrlPath", clickUrl);
						intent.putExtras(bundle);

						context.startActivity(intent);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}

					// The listener hears onTimeout after either way of opening the link.
					if (adCallback != null) {
						adCallback.onTimeout();
					}
				}
			});
		}

		return v;
	}

	/**
	 * Uses AD_ID from the meta JSON when meta exists, falling back to getAdId. Example: SPLASH, id
	 * 42 and a current time of 5000 give SPLASH_42_5000.
	 */
	protected String buildTrackingKey(AdFormat format, AdUnit ad) {
		String adId = "";

		if (ad.getMeta() != null) {
			adId = ad.getMeta().optString("AD_ID", String.valueOf(ad.getAdId()));
		} else {
			adId = String.valueOf(ad.getAdId());
		}

		return String.format("%s_%s_%d", format, adId, System.currentTimeMillis());
	}

	public void reset() {
		if (adPresenter != null) {
			adPresenter.onAudioChanged();
		}
	}

	public void setDisplayMode(int mode) {
		this.displayMode = mode;
		if (adPresenter != null) {
			adPresenter.setRate(this.displayMode);
		}
	}

	/**
	 * Builds the counter view but does not add it to the container.
	 */
	public void setupOverlay(int length, int repeat) {
		if (hideAdCountView) {
			return;
		}

		overlayView = new AdCounterView(context, length, repeat, deviceSize);
	}

	/**
	 * With a video asset, no button is made when the video's whole seconds do not exceed the
	 * duration's. Example: a 15000 video with duration 15500 gives 15 <= 15, so it returns; with
	 * duration 10000 it makes a 10000 button. Without a video, total stays 0, so the button gets
	 * 0. The view is not added to the container here.
	 */
	public void startCountdown(long duration) {
		if (hideNonSkippableButton) {
			return;
		}

		long total = 0;
		if (adModel.hasAsset(AssetSlot.VIDEO)) {
			total = ((VideoAsset) adModel.getAsset(AssetSlot.VIDEO)).getDuration();
			if (total / 1000 <= duration / 1000) {
				return;
			}
		}

		progressView = createProgressView(Math.min(total, duration));
	}

	/**
	 * Only applies to an Activity context, a full-width and full-height size, and API 17 or newer.
	 * When the decor view has both layout-hide flags or both hide flags set, the size becomes the
	 * display's real size, which includes system bars. In every other case the size is returned
	 * unchanged.
	 */
	private CEAdSize resolveFullScreenSize(CEAdSize size) {
		if (context instanceof Activity) {
			if (size.isFullWidth() && size.isFullHeight()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					int uiOption = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();
					int layoutHideFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
					int hideFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
					boolean supportNavigation = false;
					if ((uiOption & layoutHideFlags) == layoutHideFlags || (uiOption & hideFlags) == hideFlags) {
						supportNavigation = true;
					}
					if (supportNavigation) {
						Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
						Point point = new Point();
						display.getRealSize(point);
						size = new CEAdSize(context, point.x, point.y);
					}
				}
			}
		}

		return size;
	}

	/**
	 * Retries vendor tracker setup with the Activity. When the view was built with a non-Activity
	 * context and has a container, the Activity becomes its context and the view is laid out again
	 * with the last adSize. It holds the same instance lock as pollQueuedAction.
	 */
	public void attachActivity(Activity activity) {
		synchronized (this) {
			initViewabilityTrackers(activity);
			if (container != null && activity != null && !(context instanceof Activity)) {
				this.context = activity;
				relayout(adSize);
			}
		}
	}

	protected void initFilter(Context context) {
		this.filter = SdkManager.getInstance(context).getResourceLoader();
	}

	private SkipButton createProgressView(long duration) {
		return new SkipButton(context, duration, deviceSize);
	}

	private String getSdkKey() {
		return SdkManager.getInstance(context).getAppId();
	}

	private void initViewabilityTrackers(Context context) {
		// overlayController is created at most once and is also registered as a listener on
		// adPresenter.
		if (overlayController == null && (CreativeFormat.isVideo(adModel.getFormat()) || adModel.getCustomEvent() != null)) {
			overlayController = VastProgressTracker.fromModel(adModel);
			adPresenter.addListener(overlayController);
		}

		if (MoatTracker.isSupported()) {
			if (!moatInited && context != null) {
				Application application = null;
				if (context instanceof Activity) {
					application = ((Activity) context).getApplication();
				} else if (context instanceof Application) {
					application = (Application) context;
				} else {
					application = null;
				}

				if (application != null) {
					JSONArray moat = MoatTracker.getMoat2Config(adModel);

					int length = 0;
					if (moat != null) {
						length = moat.length();
					}

					// One Moat tracker is added per config entry; moatInited turns true if any add
					// succeeds, and MoatTracker.init runs only then.
					for (int i = 0; i < length; i++) {
						boolean result = adPresenter.addListener(MoatTracker.create(context, mainHandler, adModel, mediaType, moat.optJSONObject(i)));
						moatInited = moatInited || result;
					}

					if (moatInited) {
						MoatTracker.init(application, SdkManager.getInstance(context).shouldPauseAds());
					}
				} else {
					Logger.logVerboseTagged("ADView", "Please use Activity or Application to init MOAT");
				}
			}
		}

		// IAS needs an Activity context; with any other context this call only logs, and the next
		// call retries.
		if (!iasInited && IasViewabilityTracker.isSupported() && context != null) {
			if (context instanceof Activity) {
				boolean result = adPresenter.addListener(IasViewabilityTracker.create(context, mainHandler, adModel, mediaType));
				iasInited = iasInited || result;
			} else {
				Logger.logVerboseTagged("ADView", "Please use Activity to init IAS");
			}
		}

		// OM is tried once: proxyInited turns true even when there is no app id and nothing is
		// added.
		if (!proxyInited && context != null && OmSdkAdTracker.isOmSupported()) {
			String sdkKey = getSdkKey();
			if (sdkKey != null) {
				adPresenter.addListener(OmSdkAdTracker.create(context, mainHandler, adModel, mediaType, sdkKey));
			}

			proxyInited = true;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void setAutoRepeat(boolean autoRepeat) {
	}

	public void onTitleChanged(String title) {
	}

	/**
	 * Applies only to a progressView that already exists; the listener is not stored for later
	 * ones.
	 */
	public void setClickListener(View.OnClickListener listener) {

		if (progressView != null) {
			progressView.setOnClickListener(listener);
		}
	}

	public void setTouchListener(View.OnTouchListener listener) {
		this.externalTouchListener = listener;
	}

	/**
	 * Calls detachView on adPresenter and registers the view as a friend obstruction keyed by this
	 * instance.
	 */
	public void trackView(View view) {
		if (view != null) {
			if (adPresenter != null) {
				adPresenter.detachView(view);
			}

			if (SdkManager.getInstance(context).getScreenStateTracker() != null) {
				SdkManager.getInstance(context).getScreenStateTracker().addFriendObstruction(view, getInstanceKey());
			}
		}
	}

	public void setEventSink(AdBreakData sink) {
		eventSink = sink;
	}

	/**
	 * The slot's asset is cast to ImageAsset, so the slot must hold an image. The file path is the
	 * storage directory followed by the asset file name, and the reference name is the ad key, an
	 * underscore, then that file name.
	 */
	protected void loadImage(AssetSlot slot, ImageView v) {
		if (context == null || adModel == null || mainHandler == null) {
			return;
		}

		String url = null;

		if (adModel.getAsset(slot) != null) {
			url = ((ImageAsset) adModel.getAsset(slot)).getFileName();
		}

		if (url == null) {
			return;
		}

		String refName = adModel.getKey() + "_" + url;

		String fileName = StorageManager.getInstance(context).getDirectory() + url;

		ThreadUtils.loadImage(context, mainHandler, fileName, v, refName, false);
	}

	/**
	 * Only a DISMISS action whose delay is not -1 schedules a TimeoutTrigger on adCallback; other
	 * actions are only stored in triggeredAction.
	 */
	protected void handleTrigger(ContentType content) {
		if (eventSink != null) {
			triggeredAction = eventSink.getAction(content);

			if (triggeredAction != null && triggeredAction.type == BreakAction.Type.DISMISS) {
				actionTime = triggeredAction.delay;

				if (actionTime != -1) {
					timedActions.add(TimeoutTrigger.create(actionTime, adCallback));
				}
			}
		}
	}

	protected void addOverlayListener(ViewabilityTracker.AdEventListener listener) {
		if (overlayController != null) {
			overlayController.addListener(listener);
		}
	}

	public void onSizeChanged(CEAdSize adSize) {
		this.sizeSet = true;
	}

	public void setRequestInfo(InternalRequestInfo info) {
		if (adPresenter != null) {
			adPresenter.setRequestInfo(info);
		}
	}

	/**
	 * The id shown is the creative id, falling back to the ad id when it is -1, which is the
	 * reverse of toString.
	 */
	public void setPlayStateInfo(RectAnchor sz) {
		playState = sz;

		if (playState != null && AppConfig.verboseLogging) {
			int id = adModel.getCreativeId();
			if (id == -1) {
				id = adModel.getAdId();
			}

			debugText.setText("id[" + id + "]\r\n" + "percentage=" + playState.offset + "\r\n" + "viewable duration=" + adPresenter.getImpressionDelay() + "\r\n" + "viewable percentage=" + adPresenter.getViewablePercent());
		}
	}

	/**
	 * Marks the view sized before binding, so show and hide act from now on.
	 */
	public void setContainer(ViewableLayout v) {
		sizeSet = true;
		bindContainer(v);
	}

	/**
	 * Sets pageToken, not trackingKey; pageToken gates the placement record in onImpression and is
	 * what getTrackingKey returns.
	 */
	public void setTrackingKey(String url) {
		pageToken = url;

		if (adPresenter != null) {
			adPresenter.setSlotId(pageToken);
		}
	}

	/**
	 * Every value is cast to Boolean. A null or non-Boolean value throws, is logged, and the loop
	 * goes on with the other keys; unknown keys are ignored.
	 */
	public void applyProperties(Map<String, Object> params) {
		if (params != null) {
			for (String key : params.keySet()) {
				try {
					if (key.equals("HIDE_COUNTDOWN")) {
						hideCountdown = (Boolean) params.get(key);
					} else if (key.equals("HIDE_WIFITAG")) {
						hideWifiTag = (Boolean) params.get(key);
					} else if (key.equals("HIDE_SPEAKER")) {
						hideSpeaker = (Boolean) params.get(key);
					} else if (key.equals("AUTO_CONTROL_VOLUME")) {
						autoControlVolume = (Boolean) params.get(key);
					} else if (key.equals("HIDE_AD_ICON")) {
						hideAdIcon = (Boolean) params.get(key);
					} else if (key.equals("SILENT_START")) {
						silentStart = (Boolean) params.get(key);
					} else if (key.equals("AUTO_PLAY")) {
						autoPlay = (Boolean) params.get(key);
					} else if (key.equals("HIDE_AD_SPONSOR_ICON")) {
						hideSponsorIcon = (Boolean) params.get(key);
					} else if (key.equals(AdProperty.HIDE_NON_SKIPPABLE_BUTTON)) {
						hideNonSkippableButton = (Boolean) params.get(key);
					} else if (key.equals(AdProperty.HIDE_AD_COUNT_VIEW)) {
						hideAdCountView = (Boolean) params.get(key);
					}
				} catch (Throwable t) {
					Logger.logException(t);
				}
			}
		}
	}

	public void setAutoPlay(boolean play) {
		autoPlay = play;
	}

	/**
	 * Only ACTION_UP without a prior slop-exceeding move returns true. Example: with touchSlop 10,
	 * a down at (100,100) then a move to (105,112) gives diffY -12, whose magnitude exceeds 10, so
	 * the later up is not a tap. Differences are truncated to int; cancel and other actions change
	 * nothing.
	 */
	public boolean handleTouch(MotionEvent event) {
		boolean triggered = false;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = x;
				touchDownY = y;
				touchMoved = false;
				break;

			case MotionEvent.ACTION_MOVE:
				if (!touchMoved) {
					int diffX = (int) (touchDownX - x);
					int diffY = (int) (touchDownY - y);

					if (Math.abs(diffY) > touchSlop || Math.abs(diffX) > touchSlop) {
						touchMoved = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!touchMoved) {
					triggered = true;
				}
				break;
		}

		return triggered;
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	public int getProgressMax() {
		return progressMax;
	}

	public int getLastProgress() {
		return lastProgress;
	}

	public long getViewableTime() {
		return viewableTime;
	}

	public long getPlayedTime() {
		return playedTime;
	}

	public long getWatchedTime() {
		return watchedTime;
	}

	/**
	 * The longest the ad may play, set through setTimeOffset (an in-stream break's remaining
	 * time); -1 when unset.
	 */
	public long getMaxDuration() {
		return playPosition;
	}

	/**
	 * The ad's volume in percent: 0 while muted (canAutoPlay), otherwise 100.
	 */
	public int getVolume() {
		return canAutoPlay() ? 0 : 100;
	}

	/**
	 * Passes -1 as the flush delay to adPresenter.
	 */
	public void resetTimer() {
		adPresenter.setFlushDelay(-1L);
	}

	public View getOverlayView() {
		return null;
	}

	public View.OnTouchListener getOverlayTouchListener() {
		return null;
	}

	/**
	 * Taps go to clickListener; every event is consumed whether or not it is a tap.
	 */
	protected View.OnTouchListener createTouchHandler() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (handleTouch(event)) {
					BaseAdView.this.clickListener.onClick(v);
				}

				return true;
			}
		};
	}

	/**
	 * Every format, SPLASH included, uses SO_BD_W; getBannerHeight likewise uses SO_BD_H.
	 */
	protected int getBannerWidth() {
		switch (adFormat) {
			case SPLASH:
			default:
				return deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.SO_BD_W);
		}
	}

	protected int getBannerHeight() {
		switch (adFormat) {
			case SPLASH:
			default:
				return deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.SO_BD_H);
		}
	}

	public void markSized(int type) {
		sizeSet = true;
	}

	public void setTimeOffset(long time) {
		playPosition = time;
	}

	/**
	 * Computes contentWidth and contentHeight from the content's natural size and the chosen size.
	 * Example: content 640x360, box 320x250 and a portrait screen 1080x1920 give scale min(1.6875,
	 * 5.33), deviceW 1080 and deviceH 607. The box ratios are 0.296 and 0.412, so contentWidth
	 * stays 320 and contentHeight is 320/640*360 = 180.
	 */
	public void applySize(CEAdSize chosenSize) {
		chosenSize = resolveFullScreenSize(chosenSize);

		this.adSize = chosenSize;

		Rect r = getContentSize();

		int adWidth = r.width();
		int adHeight = r.height();

		int w = adSize.getWidth();
		int h = adSize.getHeight();

		int orientation = context.getResources().getConfiguration().orientation;

		float xRatio = 0.0f;
		float yRatio = 0.0f;

		if (adSize.isFullHeight() && adSize.isFullWidth()) {
			xRatio = (float) adSize.getWidth() / (float) adWidth;
			yRatio = (float) adSize.getHeight() / (float) adHeight;
		} else {
			// In landscape the screen height bounds the width and the screen width bounds the
			// height.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				xRatio = (float) deviceSize.getScreenHeight() / (float) adWidth;
				yRatio = (float) deviceSize.getScreenWidth() / (float) adHeight;
			} else {
				xRatio = (float) deviceSize.getScreenWidth() / (float) adWidth;
				yRatio = (float) deviceSize.getScreenHeight() / (float) adHeight;
			}
		}

		float scale = Math.min(xRatio, yRatio);

		int deviceW = (int) (adWidth * scale);

		// Falls back to the screen width (the height in landscape) when the ratio is infinite
		// because the content width is zero, negative because of -2 sizes from a custom event, or
		// rounds to a non-positive width.
		if (Float.isInfinite(scale) || deviceW <= 0 || scale < 0) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				deviceW = deviceSize.getScreenHeight();
			} else {
				deviceW = deviceSize.getScreenWidth();
			}
		}

		int deviceH = 0;
		if (adWidth > 0 && adHeight > 0) {
			deviceH = (int) ((float) deviceW / adWidth * adHeight);
		} else {
			deviceH = h;
		}

		if (adSize.isAutoHeight()) {
			if (adSize.isAutoWidth()) {
				contentWidth = adWidth;
			} else {
				contentWidth = w;
			}
		} else if (adSize.isAutoWidth()) {
			if (adHeight > 0 && adWidth > 0) {
				contentWidth = (int) ((float) h / adHeight * adWidth);
			} else {
				contentWidth = -2;
			}
		} else {
			xRatio = (float) w / deviceW;
			yRatio = (float) h / deviceH;

			// When the box is relatively wider than the content, the width shrinks to keep the
			// height within h. Example: box 1000x200 with deviceW 1080 and deviceH 607 gives
			// ratios 0.926 and 0.330, so contentWidth is 355 and contentHeight is 199.
			if (xRatio > yRatio && yRatio > 0.0f) {
				contentWidth = (int) (yRatio * deviceW);
			} else {
				contentWidth = w;
			}
		}

		if (contentWidth > deviceW) {
			contentWidth = deviceW;
		}

		contentHeight = (int) (((float) contentWidth / adWidth) * adHeight);

		// Non-positive results become -2, so layout params built from them wrap the content.
		if (contentWidth <= 0) {
			contentWidth = -2;
		}

		if ((contentHeight <= 0 && adWidth <= 0) || adHeight <= 0) {
			contentHeight = -2;
		}
	}

	/**
	 * Registers a listener that adds this view to the screen-state tracker or removes it as window
	 * visibility, view visibility, focus and attachment change. attachCount makes reportAdAttached
	 * fire on the first attach and when the count returns to zero.
	 */
	protected void bindContainer(ViewableLayout v) {
		container = v;

		final SdkManager sdkManager = SdkManager.getInstance(context);

		container.setViewableViewListener(new ViewableLayout.ViewableListener() {
			private void updateAttached(boolean isAttached) {
				if (isAttached) {
					sdkManager.getScreenStateTracker().addAd(BaseAdView.this);
				} else {
					sdkManager.getScreenStateTracker().removeAd(BaseAdView.this);
				}
			}

			// Nothing is reported while relayout runs, without a context, or without a
			// screen-state tracker; this also guarantees updateAttached finds a tracker.
			private boolean canNotify() {
				if (!resizing && context != null && sdkManager.getScreenStateTracker() != null) {
					return true;
				}

				return false;
			}

			@Override
			public void onContainerWindowVisibilityChanged(int focus) {
				if (AppConfig.verboseLogging) {
					Logger.logWarning(BaseAdView.this + " window's visibility is changed to " + (focus == View.VISIBLE));
				}
				if (canNotify()) {
					updateAttached(focus == View.VISIBLE);
				}
			}

			@Override
			public void onContainerVisibilityChanged(View view, int visible) {
				if (AppConfig.verboseLogging) {
					Logger.logWarning(BaseAdView.this + " parent view's visibility is change " + (visible == View.VISIBLE));
				}

				if (canNotify()) {
					updateAttached(visible == View.VISIBLE);
				}
			}

			@Override
			public void onAttached() {
				if (AppConfig.verboseLogging) {
					Logger.logWarning(BaseAdView.this + " attached to window");
				}

				if (canNotify()) {
					updateAttached(true);
				}

				if (attachCount == 0) {
					sdkManager.reportAdAttached(true, adModel);
				}
				attachCount++;
			}

			@Override
			public void onContainerWindowFocusChanged(boolean hasFocus) {
				if (AppConfig.verboseLogging) {
					Logger.logWarning(BaseAdView.this + " window focus is changed to " + hasFocus);
				}

				if (canNotify()) {
					updateAttached(hasFocus);
				}
			}

			@Override
			public void onDetached() {
				if (AppConfig.verboseLogging) {
					Logger.logWarning(BaseAdView.this + " detached from window");
				}

				// A detach always ends showing, so the next show proceeds instead of returning
				// false.
				showing = false;

				if (canNotify()) {
					updateAttached(false);
				}

				attachCount--;
				if (attachCount == 0) {
					sdkManager.reportAdAttached(false, adModel);
				}
			}
		});

		if (adPresenter != null) {
			adPresenter.setViewableView(container);
		}
	}

	public void setAdUnitId(String unitId) {
		placement = unitId;
		if (adPresenter != null) {
			adPresenter.setZoneId(placement);
		}
	}

	public void setLayoutMode(int mode) {
		layoutMode = mode;
		if (adPresenter != null) {
			adPresenter.setViewType(mode);
		}
	}

	public void setStartedAt(long time) {
		startedAt = time;
		if (adPresenter != null) {
			adPresenter.setVideoTime(startedAt);
		}
	}

	/**
	 * Needs a bound container. With a fixed size the container takes adSize exactly; with an auto
	 * dimension it takes the computed content size. The view with contentViewId is then resized to
	 * the content size.
	 */
	public void relayout(CEAdSize chosenSize) {
		resizing = true;

		applySize(chosenSize);

		ViewGroup.LayoutParams param = container.getLayoutParams();

		if (param != null) {
			if (!adSize.isAutoWidth() && !adSize.isAutoHeight()) {
				param.width = adSize.getWidth();
				param.height = adSize.getHeight();
			} else {
				param.width = contentWidth;
				param.height = contentHeight;
			}

			container.setLayoutParams(param);
		}

		View v = container.findViewById(contentViewId);
		if (v != null) {
			RelativeLayout.LayoutParams lpm = (RelativeLayout.LayoutParams) v.getLayoutParams();

			lpm.width = contentWidth;
			lpm.height = contentHeight;

			v.setLayoutParams(lpm);
		}

		resizing = false;
	}

	public void setAdLabel(String label) {
		adLabel = label;
		// A tracker cached in SdkManager for this label replaces adPresenter, so later setters act
		// on that tracker.
		ViewabilityTracker cached = SdkManager.getInstance(context).takeCachedView(adLabel);
		if (cached != null) {
			adPresenter = cached;
		}

		// the tracker's base id takes at most the first 10 characters
		if (adLabel != null && adLabel.length() >= 10) {
			adPresenter.setBaseId(adLabel.substring(0, 10));
		} else {
			adPresenter.setBaseId(adLabel);
		}
	}

	public void setAutoControlVolume(boolean value) {
		autoControlVolume = value;
	}

	public View getAdView() {
		return null;
	}

	/**
	 * Pushes the value through setViewType, the same call setLayoutMode makes.
	 */
	public void setProgressMax(int progress) {
		progressMax = progress;
		if (adPresenter != null) {
			adPresenter.setViewType(progressMax);
		}
	}

	public void setViewableTime(long time) {
		viewableTime = time;
		if (adPresenter != null) {
			adPresenter.setStartTime(viewableTime);
		}
	}

	/**
	 * Icons anchor to the content view when either dimension of adSize is auto, and to the parent
	 * edges otherwise. Rules are added to the icons' existing params.
	 */
	protected void layoutControls(CEAdSize size) {
		int anchor = 0;

		if (adSize.isAutoWidth() || adSize.isAutoHeight()) {
			anchor = contentViewId;
		}

		if (!hideAdIcon && adIconView != null) {
			RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) adIconView.getLayoutParams();

			if (anchor > 0) {
				iconParams.addRule(RelativeLayout.ALIGN_RIGHT, anchor);
				iconParams.addRule(RelativeLayout.ALIGN_TOP, anchor);
			} else {
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}

			adIconView.setLayoutParams(iconParams);
		}

		if (!hideSponsorIcon && sponsorIconView != null) {
			RelativeLayout.LayoutParams sponsorParams = (RelativeLayout.LayoutParams) sponsorIconView.getLayoutParams();

			if (anchor > 0) {
				sponsorParams.addRule(RelativeLayout.ALIGN_LEFT, anchor);
				sponsorParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchor);
			} else {
				sponsorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				sponsorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}

			sponsorIconView.setLayoutParams(sponsorParams);
		}
	}

	public int getViewablePercent() {
		return adPresenter.getViewablePercent();
	}

	/**
	 * Takes the oldest queued action for the slot and drops the slot's entry once its list is
	 * empty; returns null when nothing is queued.
	 */
	public JSONObject pollQueuedAction(String slotId) {
		synchronized (this) {
			JSONObject poll = null;

			if (pendingJson.containsKey(slotId)) {
				LinkedList<JSONObject> list = (LinkedList<JSONObject>) pendingJson.get(slotId);
				if (list.size() > 0) {
					poll = list.pollFirst();
				}

				if (list.size() == 0) {
					pendingJson.remove(slotId);
				}
			}

			return poll;
		}
	}

	/**
	 * Pushes the position to adPresenter through setClickCount.
	 */
	public void setCurrentPosition(int position) {
		lastProgress = position;

		if (adPresenter != null) {
			adPresenter.setClickCount(position);
		}
	}

	public void setPlayedTime(long time) {
		playedTime = time;

		if (adPresenter != null) {
			adPresenter.setEndTime(playedTime);
		}
	}

	@Override
	public boolean equals(Object object) {
		// Views are equal exactly when their instance keys match.
		if (object != null && object instanceof BaseAdView && ((BaseAdView) object).instanceKey == this.instanceKey) {
			return true;
		} else {
			return false;
		}
	}

	public void setWatchedTime(long time) {
		watchedTime = time;

		if (adPresenter != null) {
			adPresenter.setPauseTime(watchedTime);
		}
	}

	protected void notifyError(String error) {
		if (adCallback != null) {
			adCallback.setButtonText(error);
		}
	}

	public boolean isShowing() {
		return showing;
	}

	public void start() {
		show();
		onImpression();
	}

	public void stop() {
		hide();
		endImpression();
	}

	public void refreshState() {
		if (showing && adPresenter != null) {
			adPresenter.startImpressionTimer();
		}
	}

	public void finishPlayback() {
		if (adPresenter != null) {
			adPresenter.stopImpressionTimer();
		}
	}

	/**
	 * Negative params, whether MATCH_PARENT or WRAP_CONTENT, both become autoWidth; with no params
	 * CEAdSize.getSmartAuto is used.
	 */
	protected CEAdSize getCurrentAdSize() {
		ViewGroup.LayoutParams param = container.getLayoutParams();

		if (param == null) {
			return CEAdSize.getSmartAuto(context);
		}

		int width = param.width >= 0 ? param.width : autoWidth;
		int height = param.height >= 0 ? param.height : autoWidth;

		return new CEAdSize(context, width, height);
	}

	/**
	 * Returns true without acting before the view is sized, and false when it is already showing.
	 * Otherwise it marks itself showing and hands adPresenter the audible flag and the view.
	 */
	public boolean show() {

		if (!sizeSet) {
			return true;
		}

		if (showing) {
			return false;
		}

		// When the ad starts with sound and can auto-play, the onPaused hook runs first.
		if (!isSilentStart() && canAutoPlay()) {
			onPaused();
		}

		showing = true;

		adPresenter.setAudible(silentStart);
		adPresenter.attachView(getView());

		return true;
	}

	protected boolean isSilentStart() {
		return silentStart;
	}

	public String getTypeName() {
		return "default";
	}

	/**
	 * Mirrors show: true and no action before sizing, false when not showing, otherwise
	 * adPresenter is told the view is no longer viewable.
	 */
	public boolean hide() {

		if (!sizeSet) {
			return true;
		}

		if (!showing) {
			return false;
		}

		showing = false;

		adPresenter.onViewableChanged();

		return true;
	}

	/**
	 * Returns false only for a repeated impression. The first impression records a placement view
	 * once per instance when pageToken is set, then calls onResume on the listener.
	 */
	public boolean onImpression() {

		if (impressed) {
			return false;
		}

		impressed = true;

		if (!reported && pageToken != null) {
			reported = true;

			SdkManager.getInstance(context).recordPlacementView(pageToken, System.currentTimeMillis());
		}

		if (adCallback != null) {
			adCallback.onResume();
			return true;
		}

		return true;
	}

	/**
	 * False when no impression is open; otherwise it closes it and calls onReplay on the listener,
	 * so a later onImpression fires again.
	 */
	public boolean endImpression() {

		if (!impressed) {
			return false;
		}

		impressed = false;

		if (adCallback != null) {
			adCallback.onReplay();
		}

		return true;
	}

	public boolean isPlaying() {
		return adPresenter.isTrackingEnabled();
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	/**
	 * Same checks as isInViewport plus the viewability threshold applied to the play state and
	 * adPresenter's viewable percent.
	 */
	public boolean isFullyVisible() {
		if (isAttachedToWindow() && isVisibleOnWindow() && ThreadUtils.meetsViewability(getPlayState(), getViewablePercent()) && getAdContainer().isInParent() && ThreadUtils.isOnScreen(getAdContainer())) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {

		if (adModel != null) {
			// Uses the ad id, falling back to the creative id when it is -1.
			int id = adModel.getAdId();
			if (id == -1) {
				id = adModel.getCreativeId();
			}

			return "key[" + instanceKey + "][" + id + "][" + adModel.getFormat().toString() + "]";
		}

		return "";
	}

	public boolean isInViewport() {
		if (isAttachedToWindow() && isVisibleOnWindow() && getAdContainer().isInParent() && ThreadUtils.isOnScreen(getAdContainer())) {
			return true;
		}

		return false;
	}

	public void destroy() {

		// The screen-state tracker is looked up while context is still set, because it is nulled
		// below.
		if (context != null) {
			if (SdkManager.getInstance(context).getScreenStateTracker() != null) {
				SdkManager.getInstance(context).getScreenStateTracker().removeAd(this);
			}
		}

		adPresenter.destroy();

		// getAdView returns null here, so this branch only runs for views that override it, and
		// that view must be a ViewGroup.
		View v = getAdView();
		if (v != null) {
			((ViewGroup) v).removeAllViews();

			ViewGroup vg = (ViewGroup) v.getParent();
			if (vg != null) {
				vg.removeView(v);
			}
		}

		context = null;
		adCallback = null;
		filter = null;
		mainHandler = null;

		clickListener = null;
		externalTouchListener = null;

		settings = null;
		overlayController = null;
	}

	public String getTrackingKey() {
		return pageToken;
	}

	public String getAdStatus() {
		return adPresenter.getToken();
	}

	/**
	 * Always true here, which makes getVolume report 0 and lets show run the onPaused hook when
	 * silentStart is off.
	 */
	public boolean canAutoPlay() {
		return true;
	}
}
