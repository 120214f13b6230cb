/*
 * Builds and drives an inline video ad inside a container. setContainer assembles a video surface,
 * a cover image, controls and end-screen views; the surface is a SurfaceView when
 * AppConfig.cacheDisabled is set and a SnapshotTextureView otherwise. show() sets playRequested
 * and runs startRunnable, which either resumes the stream held for trackingKey or loads a new one
 * through filter. progressPoller waits until the stream plays before onPlaybackStarted swaps the
 * cover for the video and starts positionPoller, which ticks every TickListener in timedActions.
 * hide() and completion stop the stream and show the cover or end views, and onTitleChanged
 * rotates the video into a full-screen overlay through TextureViewAnimator.
 */
package app.filetask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.ThreadUtils;
import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.elderix.sdk.cache.LayoutConfig.LayoutDimensionKey;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.scheduler.VideoPlayer;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.TickListener;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.ui.viewability.TextureViewAnimator;
import com.elderix.sdk.ui.viewability.ViewabilityTracker;
import com.elderix.sdk.ui.view.card.DisplayController;
import com.elderix.sdk.util.StringUtils;

public class NativeVideoPlayer extends BaseAdView {

	/**
	 * Lets the view factory build this player; createView only forwards its four arguments to the
	 * package-private constructor.
	 */
	public static class Factory implements ViewFactory {

		@Override
		public BaseAdView createView(Context context, AdFormat adFormat,
				AdUnit adModel, ViewFactory.ViewListener listener) {
			return new NativeVideoPlayer(context, adFormat, adModel, listener);
		}

	}

	// view ids of the speaker buttons and of the full screen video container
	private static final int CONTROL_SPEAKER = 100;
	private static final int CONTROL_MOBILE_SPEAKER = 101;
	/**
	 * Besides naming the overlay container built in createOverlay, layoutControls uses this id as
	 * the anchor for icons in the fullscreen layout.
	 */
	private static final int CONTROL_VIDEO_CONTAINER = 201;

	/**
	 * Created in setContainer and null before it; told ready when playback starts and finished at
	 * each completion, and ticked through timedActions.
	 */
	private VideoTimeTracker playerController = null;

	/**
	 * Holds SdkManager's ad unit id and is read only by shouldShowPrefetchHint, where an empty
	 * value hides the prefetch tag.
	 */
	private String videoUrl = null;

	/**
	 * Set when a render surface is created or becomes available and cleared when the texture is
	 * destroyed; show() defers the start while it is false, and autoplayCheck logs if it is still
	 * false.
	 */
	private boolean hardwareReady = false;
	/**
	 * True from onPlaybackStarted until resetPlayerState. onVideoError resets only while it holds,
	 * and updateLayoutForWidth reveals the controls only while it holds.
	 */
	private boolean playing = false;
	/**
	 * Set by show() and cleared by hide(). The surface callbacks start the video only while it
	 * holds, and progressPoller and schedulePlaybackCheck do nothing without it.
	 */
	private boolean playRequested = false;
	/**
	 * On the texture path it turns true at the first texture update while filter plays
	 * trackingKey; when filter.isPrepared() holds, progressPoller waits for it so the cover is not
	 * hidden over an empty texture.
	 */
	private boolean frameReady = false;

	private SnapshotTextureView videoView = null;
	/**
	 * Render target handed to filter. On the SurfaceView path it comes from the holder, and on the
	 * texture path it wraps the video texture. It is released before each replacement and in
	 * destroy().
	 */
	private Surface surface = null;
	/**
	 * Wraps the texture of the rotated overlay created in createOverlay; animateTransform switches
	 * filter to it.
	 */
	private Surface textureSurface = null;
	private ImageView coverImage = null;
	/**
	 * Copy of the cover inside the fullscreen overlay; showCoverFrame and showVideoViews use it
	 * instead of coverImage while isCustomLayout() holds.
	 */
	private ImageView endCover = null;
	private RelativeLayout videoContainer = null;
	private TextureViewAnimator textureTransformer = null;

	private List<View> controls = new ArrayList<View>();

	/**
	 * One of "NONE", "LEFT_SIDE_UP" or "RIGHT_SIDE_UP" as set by onTitleChanged; any value other
	 * than "NONE" counts as the custom layout.
	 */
	private String sideUpMode = "NONE";
	/**
	 * Turns true once the overlay texture exists. It is the answer to canTransition, and
	 * animateTransform hands textureSurface to filter only when it holds.
	 */
	private boolean surfaceAvailable = false;

	private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
	/**
	 * Last accepted playback position from filter. It is passed to every tick and used as the
	 * start offset when a new stream is loaded, and it resets to 0 on completion and on off-screen
	 * timeout.
	 */
	private int position = 0;

	private ImageView replayOverlay = null,  innerOverlayView = null;
	private ImageView watchAgainButton = null, innerWatchAgainButton = null;
	/**
	 * Set by stopVideo so the next startRunnable resumes the paused stream instead of reloading
	 * it; cleared once it is resumed or dropped.
	 */
	private boolean restartPending = false;
	/**
	 * Set at completion without auto repeat. It makes resetPlayerState show the end controls and
	 * makes stopVideo skip the last-frame snapshot; show() clears it.
	 */
	private boolean coverPending = false;
	private boolean autoRepeat = true;
	/**
	 * Recorded at completion as whether filter was unmuted; a replay click consumes it and calls
	 * onPaused.
	 */
	private boolean canReplay = false;
	/**
	 * -1 means no duration is known yet; see getAdPosition and progressPoller.
	 */
	private int duration = -1;
	private boolean durationPending = false;
	private ScalableImageView speakerButton = null,
			prefetchTag = null;
	private CountdownLabel countdownView = null;

	/**
	 * These three fields are only filled on the AppConfig.cacheDisabled path, where playback
	 * renders through a SurfaceView holder.
	 */
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private SurfaceHolder.Callback surfaceCallback = null;

	NativeVideoPlayer(Context context, AdFormat adFormat, AdUnit adModel,
			ViewFactory.ViewListener callback) {
		super(context, adFormat, adModel, callback);

		this.videoUrl = SdkManager.getInstance(context).getAdUnitId();

		// With the AppConfig.cacheDisabled flag set, auto repeat starts off. applyProperties(Map) or setAutoRepeat(boolean) can still change it.
		if (AppConfig.cacheDisabled)
			this.autoRepeat = false;

		// Both lists must exist before setContainer, because layoutControls and the create methods
		// add controls to them.
		this.mediaEvents = new ArrayList<>();
		this.timedActions = new ArrayList<>();
	}
	
	@Override
	public int getAdWidth() {
		// The cover's layout size stands for the ad size, so the result is 0 when there is no
		// cover asset or before setContainer has run.
		if (coverImage != null && coverImage.getLayoutParams() != null)
			return coverImage.getLayoutParams().width;

		return 0;
	}

	@Override
	public int getAdHeight() {
		if (coverImage != null && coverImage.getLayoutParams() != null)
			return coverImage.getLayoutParams().height;

		return 0;
	}

	@Override
	public int getPreferredOrientation() {
		// Returns the current playback position field unchanged.
		return position;
	}

	@Override
	public int getAdPosition() {
		// Duration is taken lazily from the video model. durationPending lets progressPoller
		// replace it with the value filter reports.
		if (this.duration == -1 && adModel.hasAsset(AssetSlot.VIDEO)) {
			this.duration = ((VideoAsset) adModel.getAsset(AssetSlot.VIDEO)).getDuration();
			this.durationPending = true;
		}

		return this.duration;
	}
	
	@Override
	public void setContainer(ViewableLayout container) {
		super.setContainer(container);
		
		// applySize(getCurrentAdSize()) runs before the branch below reads adSize, contentWidth
		// and contentHeight.
		container.setBackgroundColor(Color.BLACK);
		applySize(getCurrentAdSize());

		ViewGroup.LayoutParams containerParams = container.getLayoutParams();

		if (containerParams != null) {
			// With an automatic width or height the container uses contentWidth and contentHeight. Otherwise it uses
			// the fixed size.
			if (adSize.isAutoWidth() || adSize.isAutoHeight()) {
				containerParams.width = contentWidth;
				containerParams.height = contentHeight;
			} else {
				containerParams.width = adSize.getWidth();
				containerParams.height = adSize.getHeight();
			}

			container.setLayoutParams(containerParams);
		}

		// createVideoView must run before the touch wiring below, because it fills surfaceView or
		// videoView.
		View v = createVideoView();
		RelativeLayout.LayoutParams centerParams = createCenterLayoutParams();
		
		if (adModel.hasAsset(AssetSlot.COVER)) {
			coverImage = new ImageView(context);
			coverImage.setScaleType(ScaleType.FIT_XY);
			coverImage.setLayoutParams(centerParams);
			loadImage(AssetSlot.COVER, coverImage);
		}

		// After the ad has been off screen too long, playback state is discarded so the next
		// show() loads from the start.
		adPresenter.setOffScreenListener(new ViewabilityTracker.OffScreenListener() {

			@Override
			public void onOffScreenTimeout() {
				// A stream still held for the old trackingKey is removed before a new trackingKey is made, and the
				// position restarts at 0.
				if (filter != null && filter.isCurrentUrl(trackingKey))
					filter.releaseUrl(trackingKey);
				
				trackingKey = NativeVideoPlayer.this.buildTrackingKey(adFormat, adModel);
				
				position = 0;
				frameReady = false;
				
				if (coverImage != null && !initialized)
					NativeVideoPlayer.this.loadImage(AssetSlot.COVER, coverImage);
			}
		});

		// Each overlay event is relayed to one adCallback method, and every handler does nothing
		// while adCallback is null.
		addOverlayListener(new ViewabilityTracker.AdEventListener() {

			@Override
			public void onAdUrls(List<String> urls) {
				if (adCallback != null)
					adCallback.setUrls(urls);
			}

			@Override
			public void onAdReady() {
				if (adCallback != null)
					adCallback.onSkip();
			}

			@Override
			public void onAdPlayed() {
				if (adCallback != null)
					adCallback.onMute();
			}

			@Override
			public void onAdOpened() {
				if (adCallback != null)
					adCallback.onUnmute();
			}

			@Override
			public void onAdClosed() {
				if (adCallback != null)
					adCallback.onError();
			}

			@Override
			public void onAdClicked() {
				if (adCallback != null)
					adCallback.onFinish();
			}

			@Override
			public void onAdCompleted() {
				if (adCallback != null)
					adCallback.onClose();
			}

			@Override
			public void onAdResumed() {
				if (adCallback != null)
					adCallback.onFullScreen();
			}

			@Override
			public void onAdExpanded() {
				if (adCallback != null)
					adCallback.onExitFullScreen();
			}

			@Override
			public void onAdMuted() {
				if (adCallback != null)
					adCallback.onHide();
			}
		});
		
		// adPresenter is added to timedActions before playerController, and layoutControls adds
		// the countdown after them, so positionPoller ticks them in that order.
		this.playerController = VideoTimeTracker.create(adModel, adCallback);
		this.timedActions.add(adPresenter);
		this.timedActions.add(playerController);

		// Views are stacked in the order they are added: the video first, then the hidden
		// controls, then the cover above them, and the replay overlay and button on top.
		container.addView(v);
		this.layoutControls(container, false);

		if (coverImage != null)
			container.addView(coverImage);

		// Touch handling is wired only with autoControlVolume. The SurfaceView path wires
		// surfaceView, and the texture path wires videoView and the container only when
		// filter.isPrepared() holds.
		if (autoControlVolume) {
			if (AppConfig.cacheDisabled) {
				surfaceView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return onVideoTouch(v, event);
					}
				});
			} else if (filter.isPrepared()) {
				this.videoView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return onVideoTouch(v, event);
					}

				});

				container.setOnTouchListener(touchListener);
			}

		}

		// End-screen views are built only when auto repeat is off at this moment, and both fields
		// stay null otherwise. Turning auto repeat off later through applyProperties or
		// setAutoRepeat does not create them.
		if (!isAutoRepeat()) {
			replayOverlay = createOverlayView();
			watchAgainButton = createWatchAgainButton();
		}

		ThreadUtils.addViews(container, new View[] {
				replayOverlay, watchAgainButton });
		
		// container.getWidth() is 0 before the first layout pass, which gives the compact layout
		// until the texture view's layout listener runs this again.
		this.updateLayoutForWidth(container.getWidth());
	}

	@Override
	public void applyProperties(Map<String, Object> properties) {
		super.applyProperties(properties);

		if (properties == null)
			return;

		// Only VIDEO_AUTO_REPEAT is read. A value that is not a Boolean throws ClassCastException,
		// and a null value throws NullPointerException on unboxing; both are logged and the loop
		// goes on.
		for (String key : properties.keySet()) {
			try {
				if (key.equals("VIDEO_AUTO_REPEAT"))
					this.autoRepeat = (Boolean) properties.get(key);
			} catch (Throwable e) {
				Logger.logException(e);
			}
		}
	}

	boolean onVideoTouch(View v, MotionEvent event) {
		// Touches are not forwarded to touchListener when container.performClick() returns true or a side-up mode is
		// active.
		if (container.performClick() || !sideUpMode.equals("NONE"))
			return false;

		return touchListener.onTouch(v, event);
	}

	protected boolean onVideoError(MediaEngine engine, JSONObject error) {
		Logger.logVerboseTagged("NATIVE_VIDEO_PLAYER", "onError, %s", new Object[] { error.toString() });

		// The reset is posted to mainHandler and happens only while playing. The result is true in
		// every case.
		if (playing == true && mainHandler != null)
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					try {

						resetPlayerState();

					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

		return true;
	}

	protected boolean isAutoRepeat() {
		return autoRepeat;
	}

	protected void onPlaybackStarted() {
		playing = true;

		// positionPoller starts here and keeps ticking every 100 ms until resetPlayerState removes
		// it.
		if (mainHandler != null)
			mainHandler.post(positionPoller);

		if (playerController != null)
			playerController.notifyReady();

		if (adPresenter != null) {
			adPresenter.onPlayResume();
			
			// expanded means muted here, so the presenter is told that volume started when muted
			// and that it ended when audible.
			if (expanded) {
				adPresenter.onVolumeStart();
			} else {
				adPresenter.onVolumeEnd();
			}
		}

		// The video and controls appear, the end screen goes away, and releaseCover drops any
		// last-frame snapshot held by the cover.
		showVideoViews();
		hideEndViews();
		releaseCover();

		// This reverses the setReleaseOnDetach(false) in stopVideo.
		if (this.videoView != null)
			this.videoView.setReleaseOnDetach(true);
	}

	protected void resetPlayerState() {
		playing = false;

		// Every tick listener is paused and both pollers are removed, so no tick or progress check
		// runs after a stop.
		if (timedActions != null) {
			for (TickListener control : timedActions)
				control.pause();
		}

		if (mainHandler != null) {
			mainHandler.removeCallbacks(progressPoller);
			mainHandler.removeCallbacks(positionPoller);
		}

		// After a completion without auto repeat, the cover and the replay controls both show.
		if (coverPending && !isAutoRepeat()) {
			this.showCoverFrame();
			this.showControlViews();
		} else if (filter == null || filter.isPrepared() && !filter.isCurrentUrl(trackingKey) || AppConfig.cacheDisabled) {
			this.showCoverFrame();
		}
	}

	protected void showCoverFrame() {
		// The custom layout draws its cover inside the rotated overlay, so endCover is shown there
		// instead of coverImage.
		if (!isCustomLayout()) {
			ThreadUtils.setVisibility(View.VISIBLE, new View[] { coverImage });
		} else {
			ThreadUtils.setVisibility(View.VISIBLE, new View[] { endCover });
		}

		ThreadUtils.setVisibility(View.GONE, speakerButton, countdownView,
				prefetchTag, adIconView, sponsorIconView);
	}

	protected View createVideoView() {
		RelativeLayout.LayoutParams videoParams = createCenterLayoutParams();

		// With AppConfig.cacheDisabled the video renders into a SurfaceView, and otherwise into a
		// SnapshotTextureView that can supply a last-frame snapshot.
		if (AppConfig.cacheDisabled) {
			surfaceView = new SurfaceView(context);
			surfaceView.setId(contentViewId);
			surfaceView.setLayoutParams(videoParams);

			surfaceCallback = new SurfaceHolder.Callback() {

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					surface.release();
					// Clearing the field makes startRunnable return early, when filter.isPrepared() holds,
					// until a new surface is created.
					surface = null;

					Logger.logWarning(NativeVideoPlayer.this + " surfaceDestroyed ");
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					surface = holder.getSurface();
					// The SurfaceView path gets no texture-update callbacks, so frameReady is set
					// at once here and progressPoller does not wait for a frame.
					hardwareReady = true;
					frameReady = true;

					Logger.logWarning(NativeVideoPlayer.this + " surfaceCreated");

					if (playRequested) {
						startVideo();
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {

				}
			};

			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.addCallback(surfaceCallback);

			return surfaceView;
		} else {
			this.videoView = new SnapshotTextureView(context);
			this.videoView.setId(contentViewId);
			this.videoView.setLayoutParams(videoParams);

			this.videoView
					.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

						@Override
						public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
							// Only the first update after the texture appears, and only while
							// filter plays trackingKey, sets frameReady.
							if (frameReady == false
									&& filter.isPlayingUrl(trackingKey)) {
								frameReady = true;
							}
						}

						@Override
						public void onSurfaceTextureSizeChanged(
								SurfaceTexture surfaceTexture, int width, int height) {

						}

						@Override
						public boolean onSurfaceTextureDestroyed(
								SurfaceTexture surfaceTexture) {
							frameReady = false;
							hardwareReady = false;

							Logger.logWarning(NativeVideoPlayer.this + "onSurfaceTextureDestroyed");

							// Returning false tells TextureView not to release the SurfaceTexture
							// itself.
							return false;
						}

						@Override
						public void onSurfaceTextureAvailable(
								SurfaceTexture surfaceTexture, int width, int height) {
							Logger.logWarning(NativeVideoPlayer.this + "onSurfaceTextureAvailable");
							// The earlier Surface is released before it is replaced, so each
							// texture has only one wrapper held here.
							if (surface != null)
								surface.release();
							surface = new Surface(surfaceTexture);
							// frameReady is cleared so progressPoller waits for
							// onSurfaceTextureUpdated before hiding the cover. playRequested may
							// already be set by show(), in which case the video starts now.
							frameReady = false;
							hardwareReady = true;

							if (playRequested) {
								startVideo();
							}

							// create texture transformer
							initTextureTransformer();
						}
					});

			this.videoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

						@Override
						public void onLayoutChange(View v, int left, int top,
								int right, int bottom, int oldLeft,
								int oldTop, int oldRight, int oldBottom) {
							// Each layout change of the video view recomputes the compact or full
							// layout from the container's current width.
							updateLayoutForWidth(container.getWidth());
						}
					});

			return this.videoView;
		}
	}
	
	@Override
	public boolean isCustomLayout() {
		return !this.sideUpMode.equals("NONE");
	}
	
	@Override
	public void setAutoRepeat(boolean autoRepeat) {
		this.autoRepeat = autoRepeat;
	}

	@Override
	public void relayout(CEAdSize adSize) {
		// The superclass resizes first, so the layout params and the adSize read below reflect the
		// new size.
		super.relayout(adSize);

		if (coverImage != null)
			coverImage.setLayoutParams(createCenterLayoutParams());

		if (replayOverlay != null)
			replayOverlay.setLayoutParams(createFullLayoutParams());

		// With an automatic width, contentWidth is used as the width.
		if (this.adSize.isAutoWidth())
			updateLayoutForWidth(contentWidth);
		else
			updateLayoutForWidth(this.adSize.getWidth());

		layoutControls(adSize);
	}

	@Override
	public void onTitleChanged(String mode) {
		// null and an unchanged mode are ignored. "LEFT_SIDE_UP" rotates to startRotation,
		// "RIGHT_SIDE_UP" to endRotation, and any other value, "NONE" included, collapses back to
		// the inline video.
		if (mode != null && !this.sideUpMode.equals(mode)) {
			this.sideUpMode = mode;

			if (this.sideUpMode.equals("LEFT_SIDE_UP")) {
				animateTransform(TextureViewAnimator.startRotation);
			} else if (this.sideUpMode.equals("RIGHT_SIDE_UP")) {
				animateTransform(TextureViewAnimator.endRotation);
			} else {
				animateVideoIn();
			}
		}
	}

	@Override
	public boolean show() {
		// do not show the video if the end screen is on top
		if ((this.watchAgainButton != null && this.watchAgainButton.getVisibility() == View.VISIBLE)
				|| !super.show())
			return false;

		// Setting coverPending to false ends any end-screen state from the last completion.
		playRequested = true;
		coverPending = false;

		// If filter.isPrepared() holds and the surface is not ready yet, nothing starts here. playRequested
		// stays true, so the surface callbacks start the video once it appears. The delayed check
		// only logs.
		if (filter.isPrepared() && !hardwareReady) {
			mainHandler.postDelayed(autoplayCheck, 500);
		} else if (!filter.isPlayingUrl(trackingKey)) {
			startVideo();
		}

		return true;
	}

	@Override
	public boolean hide() {
		if (!super.hide())
			return false;

		// onResumed() runs first, so a stopped player keeps expanded set and its speaker icons in the off state.
		onResumed();

		if (mainHandler != null) {
			// Pending starts and progress checks are dropped before stopping, so a late poll
			// cannot restart or report a hidden player.
			mainHandler.removeCallbacks(startRunnable);
			mainHandler.removeCallbacks(progressPoller);
		}

		// stopVideo runs only when a play had been requested, so hiding an idle player does not
		// pause or snapshot anything.
		if (playRequested)
			stopVideo();

		playRequested = false;

		return true;
	}
	
	@Override
	public void destroy() {
		// Setting initialized keeps completion and reset callbacks from reloading the cover after teardown.
		initialized = true;
		
		// The cover's snapshot is recycled through videoView before videoView.destroy() runs.
		releaseCover();

		if (this.videoView != null)
			this.videoView.destroy();
		
		if (this.textureTransformer != null) {
			this.textureTransformer.release();
			this.textureTransformer = null;
		}
		
		
		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(surfaceCallback);
			surfaceHolder = null;
		}

		// Releases the Surface held by either path, and the overlay's.
		if (surface != null)
			surface.release();
		if (textureSurface != null)
			textureSurface.release();

		errorListener = null;

		// The stream held for trackingKey is released from filter so it no longer refers to the
		// released surfaces.
		if (filter != null)
			filter.releaseUrl(trackingKey);

		mainHandler.removeCallbacks(autoplayCheck);

		super.destroy();
	}

	@Override
	public boolean canAutoPlay() {
		// Returns expanded, the same flag that mutes playback.
		return expanded;
	}

	@Override
	public void onResumed() {
		expanded = true;

		if (filter != null && filter.isPlayingUrl(trackingKey)) {
			// expanded is passed to setMuted, so onResumed mutes a playing stream and onPaused
			// below unmutes it. Nothing is sent to filter unless it plays trackingKey.
			filter.setMuted(expanded);

			if (adPresenter != null)
				adPresenter.onVolumeStart();
		}

		for (View view : controls) {
			// Each speaker button, in both the inline and the fullscreen layout, shows the
			// audio-off icon.
			if (view instanceof AudioWaveLayout) {
				((AudioWaveLayout) view).setIdleBars();
			} else if (view.getId() == CONTROL_SPEAKER
					|| view.getId() == CONTROL_MOBILE_SPEAKER) {
				view.setBackgroundDrawable(resourceLoader.loadDrawable("stream_audio_off.png"));
			}
		}
	}

	@Override
	public void onPaused() {
		expanded = false;

		if (filter != null && filter.isPlayingUrl(trackingKey)) {
			filter.setMuted(expanded);

			if (adPresenter != null)
				adPresenter.onVolumeEnd();
		}

		for (View view : controls) {
			if (view instanceof AudioWaveLayout) {
				((AudioWaveLayout) view).resetBars();
			} else if (view.getId() == CONTROL_SPEAKER
					|| view.getId() == CONTROL_MOBILE_SPEAKER) {
				// In the unmuted state the speaker buttons show the audio-on icon.
				view.setBackgroundDrawable(resourceLoader.loadDrawable("stream_audio_on.png"));
			}
		}
	}

	private CountdownLabel createCountdownView(boolean fullscreen,
			boolean hideSpeaker, boolean hasPrefetchTag) {
		RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(
				deviceSize.getDimension(LayoutDimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH),
				deviceSize.getDimension(LayoutDimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
		countdownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Stays 0 when the ad has no video asset.
		int totalTime = 0;

		if (this.adModel.hasAsset(AssetSlot.VIDEO)) {
			VideoAsset video = (VideoAsset) this.adModel
					.getAsset(AssetSlot.VIDEO);
			totalTime = video.getDuration();
		}

		CountdownLabel countdownView = new CountdownLabel(context, totalTime,
				deviceSize.getDimension(LayoutDimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE),
				fullscreen ? DisplayController.DisplayMode.FULL_SCREEN : DisplayController.DisplayMode.NORMAL);

		// Placement depends on the other controls. Without a prefetch tag it goes top right with
		// margins. With a tag and the speaker hidden it goes top left with margins. With a tag and
		// a speaker it goes left, using the speaker-countdown height and left margin.
		if (!hasPrefetchTag) {
			countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			countdownParams.topMargin = deviceSize
					.getDimension(LayoutDimensionKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
			countdownParams.rightMargin = deviceSize
					.getDimension(LayoutDimensionKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
			countdownView.setAlign(Align.RIGHT);
		} else if (hideSpeaker) {
			countdownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			countdownParams.topMargin = deviceSize
					.getDimension(LayoutDimensionKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
			countdownParams.leftMargin = deviceSize
					.getDimension(LayoutDimensionKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
		} else {
			countdownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			countdownParams.height = deviceSize
					.getDimension(LayoutDimensionKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
			countdownParams.leftMargin = deviceSize
					.getDimension(LayoutDimensionKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);
		}

		countdownView.setLayoutParams(countdownParams);
		// The countdown is both ticked with the position and resized with the other fullscreen
		// controllers.
		this.timedActions.add(countdownView);
		this.mediaEvents.add(countdownView);

		return countdownView;
	}

	private void resizeCountdownViews(double ratioX, double ratioY,
			DisplayController.DisplayMode mode) {
		// Only controllers in the given mode are resized. For example, a 540-pixel-wide texture on
		// a 1080-pixel screen gives ratioX 0.5.
		for (DisplayController displayController : mediaEvents) {
			if (displayController.getMode() == mode)
				displayController.setSize(ratioX, ratioY);
		}
	}

	/**
	 * Needs textureTransformer, which exists only after the video texture first became available.
	 * The transformed surface is handed to filter only once its own texture is available.
	 */
	private void animateTransform(float rotation) {
		if (textureTransformer == null)
			return;

		// Until the overlay texture exists, the rotation still runs but filter keeps drawing to
		// the main surface; the overlay's texture callback replays the mode once it appears.
		if (this.surfaceAvailable == true)
			filter.resetSurface(textureSurface);

		textureTransformer.expand(rotation, accelerateInterpolator,
				new TextureViewAnimator.TransitionCallback() {

					@Override
					public void onTransitionStart() {

					}

					@Override
					public void onTransitionEnd() {
						// The rotated overlay becomes clickable only after the transition ends.
						if (videoContainer != null) {
							videoContainer.setClickable(true);
						}
					}
				});
	}

	private void layoutControls(RelativeLayout container, boolean fullscreen) {
		// Each call creates new controls and overwrites the speakerButton, prefetchTag,
		// countdownView, adIconView and sponsorIconView fields. Once the fullscreen overlay is
		// built, these fields point to its copies.
		boolean shouldShowPrefetchHint = shouldShowPrefetchHint();

		if (shouldShowSpeaker())
			this.speakerButton = createSpeakerButton(fullscreen);

		if (shouldShowPrefetchHint)
			this.prefetchTag = createPrefetchTag(fullscreen);

		if (!hideCountdown)
			this.countdownView = createCountdownView(fullscreen,
					hideSpeaker, shouldShowPrefetchHint);

		// Icons anchor to the video view when the width or height is automatic, and to id 0
		// otherwise.
		int iconId = adSize.isAutoWidth() || adSize.isAutoHeight() ?
				contentViewId : 0;

		// handle full screen case
		if (fullscreen == true)
			iconId = CONTROL_VIDEO_CONTAINER;

		if (!hideAdIcon)
			adIconView = createAdIcon(fullscreen, iconId);

		if (!hideSponsorIcon)
			sponsorIconView = createPositionedIcon(deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_W),
					deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_H),
					deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_MG), fullscreen,
					iconId, false, false);

		// Every control is added hidden; showVideoViews reveals them once playback has really
		// started.
		ThreadUtils.addViews(container, new View[] { speakerButton, countdownView, prefetchTag, adIconView, sponsorIconView });
		ThreadUtils.setVisibility(View.GONE, speakerButton, countdownView, prefetchTag, adIconView, sponsorIconView);
	}

	private void animateVideoIn() {
		if (textureTransformer == null)
			return;

		// filter is switched back to the inline surface before the overlay collapses.
		filter.resetSurface(surface);

		textureTransformer.collapse(decelerateInterpolator,
				new TextureViewAnimator.TransitionCallback() {

					@Override
					public void onTransitionStart() {

					}

					@Override
					public void onTransitionEnd() {
						// The collapsed overlay stops taking clicks once the transition ends.
						if (videoContainer != null) {
							videoContainer.setClickable(false);
						}
					}
				});
	}

	private void initTextureTransformer() {
		// The transformer is sized to the screen from deviceSize and works on videoView.
		this.textureTransformer = new TextureViewAnimator(
				context,
				videoView,
				deviceSize.getDimension(LayoutDimensionKey.SCREEN_W),
				deviceSize.getDimension(LayoutDimensionKey.SCREEN_H));

		this.textureTransformer
				.setListener(new TextureViewAnimator.OverlayFactory() {

					@Override
					public boolean canTransition() {
						// The transformer may only move the video once the overlay's own texture
						// exists.
						return surfaceAvailable;
					}

					@Override
					public RelativeLayout createOverlay(
							ViewGroup container, TextureView textureView,
							TextureViewAnimator.ScreenPosition frame) {
						// create animation overlay
						RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						// The overlay texture takes the same touch handling as the other controls.
						SnapshotTextureView transformedSurface = new SnapshotTextureView(context);
						transformedSurface.setOnTouchListener(touchListener);
						transformedSurface.setLayoutParams(surfaceParams);
						transformedSurface
								.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

									@Override
									public void onSurfaceTextureUpdated(
											SurfaceTexture surfaceTexture) {
									}

									@Override
									public void onSurfaceTextureSizeChanged(
											SurfaceTexture surfaceTexture, int width,
											int height) {
									}

									@Override
									public boolean onSurfaceTextureDestroyed(
											SurfaceTexture surfaceTexture) {
										return false;
									}

									@Override
									public void onSurfaceTextureAvailable(
											SurfaceTexture surfaceTexture, int width,
											int height) {
										// The earlier overlay Surface is released before a new one
										// wraps this texture.
										if (textureSurface != null)
											textureSurface.release();
										textureSurface = new Surface(surfaceTexture);
										surfaceAvailable = true;

										// Replays the current mode once the overlay texture
										// exists, since onTitleChanged(String) may have changed it before this
										// surface was ready.
										if (!sideUpMode.equals("NONE")) {
											if (sideUpMode
													.equals("LEFT_SIDE_UP")) {
												animateTransform(TextureViewAnimator.startRotation);
											} else if (sideUpMode
													.equals("RIGHT_SIDE_UP")) {
												animateTransform(TextureViewAnimator.endRotation);
											}
										} else {
											animateVideoIn();
										}
									}
								});

						videoContainer = new RelativeLayout(context);

						// The overlay container starts at the texture view's size and screen
						// position, taken from frame.
						RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(
								textureView.getWidth(), textureView.getHeight());
						containerLayout.topMargin = frame.y;
						containerLayout.leftMargin = frame.x;

						videoContainer.setId(CONTROL_VIDEO_CONTAINER);
						videoContainer.setLayoutParams(containerLayout);
						videoContainer.addView(transformedSurface);

						// layout the views on top of transformed surface.
						layoutControls(videoContainer, true);

						// resize countdown display controllers
						resizeCountdownViews((double) textureView.getWidth()
								/ deviceSize.getScreenWidth(), (double) textureView.getHeight()
								/ deviceSize.getScreenHeight(), DisplayController.DisplayMode.FULL_SCREEN);

						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								deviceSize.getScreenWidth(), deviceSize.getScreenHeight());

						// create page end screens
						endCover = new ImageView(context);
						endCover.setLayoutParams(layoutParams);
						endCover.setVisibility(ImageView.GONE);
						NativeVideoPlayer.this.loadImage(AssetSlot.COVER, endCover);
						videoContainer.addView(endCover);

						innerOverlayView = new ImageView(context);
						innerOverlayView.setBackgroundColor(Color.BLACK);
						innerOverlayView.setLayoutParams(layoutParams);
						// An alpha of 128 out of 255 makes the black dimmer about half
						// transparent.
						innerOverlayView.getBackground().setAlpha(128);
						innerOverlayView.setVisibility(ImageView.GONE);
						innerOverlayView.setEnabled(false);
						innerOverlayView.setClickable(false);

						videoContainer.addView(innerOverlayView);

						// end button
						int scaleHeight = (int) (deviceSize.getDimension(LayoutDimensionKey.WATCH_AGAIN_WIDTH) * ((double) textureView
								.getHeight() / deviceSize.getScreenHeight()));

						innerWatchAgainButton = new ImageView(context);
						layoutParams = new RelativeLayout.LayoutParams(
								scaleHeight, scaleHeight);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						innerWatchAgainButton.setLayoutParams(layoutParams);
						innerWatchAgainButton.setVisibility(ImageView.GONE);
						innerWatchAgainButton
								.setBackgroundDrawable(resourceLoader.loadDrawable("btn_watch_again.png"));
						innerWatchAgainButton
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// A replay from the overlay reports completion to the
										// presenter and then restarts through show().
										if (adPresenter != null) {
											adPresenter.onPlayComplete();
										}

										show();
									}
								});

						videoContainer.addView(innerWatchAgainButton);

						container.addView(videoContainer);

						return videoContainer;
					}
				});
	}

	private ImageView createOverlayView() {
		ImageView overlayScreen = new ImageView(context);
		overlayScreen.setBackgroundColor(Color.BLACK);
		overlayScreen.setLayoutParams(createFullLayoutParams());
		// A half-transparent black layer that stays disabled and unclickable until
		// updateLayoutForWidth picks the compact layout.
		overlayScreen.getBackground().setAlpha(128);
		overlayScreen.setVisibility(ImageView.GONE);
		overlayScreen.setEnabled(false);
		overlayScreen.setClickable(false);

		return overlayScreen;
	}

	private ScalableImageView createSpeakerButton(boolean fullscreen) {
		int size = deviceSize.getDimension(LayoutDimensionKey.NATIVE_VIDEO_SPEAKER_SIZE);
		RelativeLayout.LayoutParams speakerParams = new RelativeLayout.LayoutParams(
				size, size);
		speakerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		speakerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		ScalableImageView speakerBtn = new ScalableImageView(
				context,
				size,
				size,
				fullscreen ? DisplayController.DisplayMode.FULL_SCREEN
						: DisplayController.DisplayMode.NORMAL);
		// The id depends on fullscreen, so onResumed() and onPaused() update the speaker buttons in both layouts.
		speakerBtn.setId(fullscreen ? CONTROL_SPEAKER
				: CONTROL_MOBILE_SPEAKER);
		speakerBtn.setLayoutParams(speakerParams);
		speakerBtn.setScaleType(ScaleType.FIT_START);
		// The starting icon follows expanded: audio off while muted, audio on otherwise.
		speakerBtn
				.setBackgroundDrawable(resourceLoader
						.loadDrawable(expanded ? "stream_audio_off.png"
								: "stream_audio_on.png"));
		speakerBtn.setOnTouchListener(touchListener);

		// Registered for fullscreen resizing, and in controls so onResumed and onPaused can swap
		// its icon.
		this.mediaEvents.add(speakerBtn);
		
		this.controls.add(speakerBtn);

		return speakerBtn;
	}

	private ScalableImageView createPrefetchTag(boolean fullscreen) {
		int width = deviceSize.getDimension(LayoutDimensionKey.M_TAG_W),
				height = deviceSize.getDimension(LayoutDimensionKey.MQ_TAG_H);
		RelativeLayout.LayoutParams preparams = new RelativeLayout.LayoutParams(
				width, height);
		preparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		preparams.topMargin =
				deviceSize.getDimension(LayoutDimensionKey.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN);
		preparams.rightMargin =
				deviceSize.getDimension(LayoutDimensionKey.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN);

		ScalableImageView tagView = createStyledImage(width, height, preparams,
				fullscreen ? DisplayController.DisplayMode.FULL_SCREEN : DisplayController.DisplayMode.NORMAL);
		tagView.setBackgroundDrawable(resourceLoader
				.loadDrawable("wifi_tag.png"));
		// The tag is drawn at 80 percent opacity.
		AlphaUtil.setAlpha(tagView, 0.8f);

		this.mediaEvents.add(tagView);

		return tagView;
	}

	private boolean shouldShowSpeaker() {
		return !this.hideSpeaker;
	}

	private boolean shouldShowPrefetchHint() {
		// Shown unless hideWifiTag is set, and only when videoUrl is not empty.
		return this.hideWifiTag == false && !StringUtils.isEmpty(this.videoUrl);
	}

	private void hideEndViews() {
		ThreadUtils.setVisibility(View.GONE, this.replayOverlay, this.watchAgainButton,
				this.innerOverlayView, this.innerWatchAgainButton);
	}

	private void showControlViews() {
		if (!isCustomLayout()) {
			ThreadUtils.setVisibility(View.VISIBLE, this.replayOverlay,
					this.watchAgainButton);
		} else {
			ThreadUtils.setVisibility(View.VISIBLE, this.innerOverlayView,
					this.innerWatchAgainButton);
		}
	}

	private void showVideoViews() {
		ThreadUtils.setVisibility(View.GONE, this.coverImage, this.endCover);

		ThreadUtils.setVisibility(View.VISIBLE, this.speakerButton, this.countdownView, this.prefetchTag,
				this.adIconView, this.sponsorIconView);
	}

	private void releaseCover() {
		// Runs only on the texture path with a cover, since only videoView holds a snapshot.
		if (this.coverImage != null && this.videoView != null) {
			Drawable bgDrawable = this.coverImage.getBackground();

			if (bgDrawable != null)
				bgDrawable.setCallback(null);

			this.coverImage.setBackgroundDrawable(null);
			// NONE marks the cover as no longer showing a snapshot; stopVideo sets LATEST when it
			// does.
			this.coverImage.setTag(BaseAdView.SortOrder.NONE);
			this.videoView.recycleSnapshot();
		}
	}
	
	protected void updateLayoutForWidth(int width) {
		// Below half of deviceSize.getScreenHeight() the compact layout is used: controls are hidden and the overlay
		// itself becomes the replay target. For example, with deviceSize.getScreenHeight() = 1080, a width of 500 gives
		// 0.46, which is compact, and 600 gives 0.56, which is not.
		boolean shouldShowCoverPlayButton = ((float) width / deviceSize.getScreenHeight()) < 0.5f;

		if (shouldShowCoverPlayButton) {
			ThreadUtils.setVisibility(View.GONE, this.speakerButton,
					this.countdownView, this.prefetchTag,
					this.progressView, this.watchAgainButton,
					this.sponsorIconView);

			if (this.replayOverlay != null) {
				this.replayOverlay.setEnabled(true);
				this.replayOverlay.setClickable(true);
				// In the compact layout the overlay itself restarts playback. No hideEndViews is
				// needed because watchAgainButton is hidden in this layout and cannot block
				// show().
				this.replayOverlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (adPresenter != null) {
							adPresenter.onPlayComplete();
						}

						if (canReplay) {
							canReplay = false;
							onPaused();
						}

						show();
					}
				});
			}
		} else {
			if (this.replayOverlay != null) {
				this.replayOverlay.setEnabled(false);
				this.replayOverlay.setClickable(false);
				this.replayOverlay.setOnClickListener(null);

				// When leaving the compact layout with the end overlay visible, the watch-again
				// button returns and the playback controls stay hidden.
				if (this.replayOverlay.getVisibility() == View.VISIBLE) {
					ThreadUtils.setVisibility(View.VISIBLE, this.watchAgainButton);
					ThreadUtils.setVisibility(View.GONE, this.speakerButton, this.countdownView,
							this.prefetchTag, this.sponsorIconView);
				}
			}

			// Playback controls reappear only while a video is playing.
			if (playing) {

				ThreadUtils.setVisibility(View.VISIBLE, this.speakerButton, this.countdownView,
						this.prefetchTag, this.sponsorIconView);
			}
		}
	}

	protected String getVideoUrl(VideoAsset video) {
		// The URL is the prefix from StorageManager followed by the video's path from getFileName().
		return StorageManager.getInstance(context).getDirectory()
				+ video.getFileName();
	}

	private ScalableImageView createWatchAgainButton() {
		ScalableImageView watchAgainButton = new ScalableImageView(context,
				deviceSize.getDimension(LayoutDimensionKey.WATCH_AGAIN_WIDTH),
				deviceSize.getDimension(LayoutDimensionKey.WATCH_AGAIN_HEIGHT));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				deviceSize.getDimension(LayoutDimensionKey.WATCH_AGAIN_WIDTH),
				deviceSize.getDimension(LayoutDimensionKey.WATCH_AGAIN_HEIGHT));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Half the free vertical space. For example, contentHeight = 600 and a height of 120 give a top
		// margin of 240.
		layoutParams.topMargin = (contentHeight - deviceSize.getDimension(LayoutDimensionKey.WATCH_AGAIN_HEIGHT)) / 2;
		watchAgainButton.setLayoutParams(layoutParams);
		watchAgainButton.setVisibility(ImageView.GONE);
		watchAgainButton.setBackgroundDrawable(resourceLoader
				.loadDrawable("btn_watch_again.png"));
		watchAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adPresenter != null) {
					adPresenter.onPlayComplete();
				}

				if (canReplay) {
					canReplay = false;
					onPaused();
				}

				// The end views must be hidden first, because show() refuses to start while this
				// button is visible.
				hideEndViews();
				show();
			}
		});

		return watchAgainButton;
	}

	private void schedulePlaybackCheck() {
		// Only runs when a start is requested. If filter.isPrepared() holds it polls at once, otherwise after
		// 150 ms.
		if (playRequested == true) {
			if (filter.isPrepared()) {
				progressPoller.run();
			} else if (mainHandler != null) {
				mainHandler.postDelayed(progressPoller, 150);
			}
		}
	}

	private void startVideo() {
		Logger.logVerboseTagged("NATIVE_VIDEO_PLAYER", "play video", new Object[0]);
		startRunnable.run();
	}

	private void stopVideo() {
		Logger.logVerboseTagged("NATIVE_VIDEO_PLAYER", "stop video", new Object[0]);
		// stop the active video and keep its last frame as the cover

		if (this.filter != null
				&& this.filter.isCurrentUrl(trackingKey)) {
			this.filter.pauseUrl(trackingKey);

			// After a completion (coverPending) the cover was already reloaded, so no snapshot is
			// taken then.
			if (!this.coverPending && this.coverImage != null
					&& this.videoView != null) {
				Bitmap previousFrame = this.videoView.getSnapshot();

				if (previousFrame != null && !previousFrame.isRecycled()) {
					// LATEST marks the cover as holding the last frame; releaseCover clears it
					// when playback resumes.
					this.coverImage.setTag(BaseAdView.SortOrder.LATEST);
					this.coverImage.setBackgroundDrawable(new BitmapDrawable(
							previousFrame));
				} else {
					loadImage(AssetSlot.COVER, this.coverImage);
				}

				this.showCoverFrame();
			}
		}

		if (this.adPresenter != null) {
			this.adPresenter.onPlayStop();
		}

		// The next startRunnable then resumes this paused stream instead of reloading it.
		restartPending = true;

		if (this.videoView != null)
			this.videoView.setReleaseOnDetach(false);

		resetPlayerState();
	}

	private Runnable startRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Nothing starts without filter. When filter.isPrepared() holds, it also needs a
				// surface; the surface callbacks call startVideo again once one appears.
				if (filter == null)
					return;

				if (filter.isPrepared()
						&& surface == null)
					return;
				
				// A stream that stopVideo left behind (restartPending) is resumed in place instead
				// of reloaded. If filter.isPrepared() is true it resumes only once the texture view is
				// available. Otherwise it falls through and reloads from the saved position.
				if (filter.isCurrentUrl(trackingKey)) {
					if (restartPending) {
						// When filter.isPrepared() holds and there is no texture view, resuming is
						// impossible, so the flag is dropped and a new stream loads below.
						if (filter.isPrepared()
								&& videoView == null) {
							// no texture view to resume on, so start over
							restartPending = false;
						} else if (!filter.isPrepared()
								|| videoView.isAvailable()) {
							filter.setMuted(expanded);

							if (filter.isPrepared()) {
								filter.setSurface(surface);
							}

							filter.resumeUrl(trackingKey);
							restartPending = false;
							// Resuming skips the load below, so the progress check must be
							// scheduled here for onPlaybackStarted to run.
							schedulePlaybackCheck();

							if (adPresenter != null)
								adPresenter.onPlayStarted();

							return;
						}
					}
				} else {
					restartPending = false;
				}

				// Any existing stream for trackingKey is removed before a new one is loaded, so two
				// streams never share the same surface.
				if (filter.isPlayingUrl(trackingKey)) {
					filter.releaseUrl(trackingKey);
				}

				// The cast assumes the ad carries a video asset; any failure here is logged by the
				// outer catch.
				VideoAsset video = (VideoAsset) adModel
						.getAsset(AssetSlot.VIDEO);
				VideoPlayer.ProgressListener progressHandler = new VideoPlayer.ProgressListener() {

					@Override
					public void onProgress(final int progress) {
						// Completion is handled on mainHandler's thread. Without auto repeat it records
						// whether a replay is allowed, marks the cover as pending, swaps in a
						// fresh trackingKey and stops through hide(). With auto repeat, tracking restarts for
						// the next loop.
						if (mainHandler != null)
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									try {
										position = 0;
										
										if (coverImage != null) {
											frameReady = false;

											if (!initialized)
												NativeVideoPlayer.this.loadImage(AssetSlot.COVER, coverImage);
										}

										if (!isAutoRepeat()) {
											canReplay = filter.isMuted() == false;
											coverPending = true;
											trackingKey = NativeVideoPlayer.this.buildTrackingKey(adFormat, adModel);
											hide();
										}

										if (adPresenter != null) {
											adPresenter.onPlaybackEnd(progress);

											if (isAutoRepeat())
												adPresenter.onPlayResume();
										}

										if (playerController != null) {
											playerController.notifyFinished();

											if (isAutoRepeat())
												playerController.notifyReady();
										}
									} catch (Exception e) {
										Logger.logException(e);
									}
								}
							});
					}
				};
				
				
				// Both calls take the same arguments except the render target. Volume is 0 while
				// expanded is set and 1 otherwise, and playback starts from the last recorded position.
				if (AppConfig.cacheDisabled) {
					filter.playFromFile(adPresenter,
							trackingKey,
							surfaceHolder,
							expanded == true ? 0.0F : 1.0F,
							getVideoUrl(video),
							isAutoRepeat(),
							position, readyListener,
							resetListener, errorListener,
							progressHandler);
				} else {
					filter.playWithSurface(adPresenter,
							trackingKey,
							surface,
							expanded == true ? 0.0F : 1.0F,
							getVideoUrl(video),
							isAutoRepeat(),
							position, readyListener,
							resetListener, errorListener,
							progressHandler);
				}

			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	private MediaPreparedListener readyListener = new MediaPreparedListener() {

		@Override
		public void onCompletion(final MediaEngine engine) {
			// Preparation callbacks may come off the main thread, so the progress check is posted
			// to mainHandler.
			if (mainHandler != null)
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							schedulePlaybackCheck();
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				});
		}
	};

	private MediaErrorListener resetListener = new MediaErrorListener() {

		@Override
		public void onMediaError(final MediaEngine engine) {
			// A media error is handled on mainHandler's thread by resetting the player state.
			if (mainHandler != null)
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							resetPlayback(engine);
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				});
		}
	};

	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public boolean onError(MediaEngine engine, JSONObject error) {
			// Delegates to onVideoError, which returns true.
			return onVideoError(engine, error);
		}
	};

	private void resetPlayback(MediaEngine engine) {
		// The engine argument is not read; every media error resets the player the same way.
		this.resetPlayerState();
	}

	/**
	 * Polls every 33 ms while playRequested holds, and stops for good as soon as it calls
	 * onPlaybackStarted or hide(). When filter.isPrepared() is true it also waits for frameReady, so the cover
	 * stays up until a real frame has reached the texture.
	 */
	private Runnable progressPoller = new Runnable() {

		@Override
		public void run() {
			try {
				if (filter == null || mainHandler == null)
					return;

				if (!playRequested)
					return;

				// The stream for trackingKey is gone, so the player hides instead of polling on.
				if (!filter.isCurrentUrl(trackingKey)) {
					hide();
					return;
				}

				if (filter.isPlayingUrl(trackingKey)) {
					// The duration is read from filter only once. durationPending is cleared before
					// the read, so if getAdPosition() already filled duration from the model and filter.getDuration()
					// returns 0 or less, that model value stays. If duration is still -1, the read
					// is retried on every poll.
					if (duration == -1 || durationPending) {
						durationPending = false;

						int d = filter.getDuration();

						if (d > 0) {
							duration = d;

							if (countdownView != null)
								countdownView.setDurationMs(duration);

							if (playerController != null)
								playerController.setOffset(duration);
						}
					}

					if (!filter.isPrepared() || frameReady) {
						onPlaybackStarted();
						return;
					}
				}

				// Polls again in 33 ms until the stream plays and, when required, a frame has
				// arrived.
				mainHandler.postDelayed(this, 33);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	private Runnable autoplayCheck = new Runnable() {

		@Override
		public void run() {
			// Only logs when no surface appeared within the 500 ms after show(); playback still
			// waits for the surface callback.
			if (hardwareReady == false)
				Logger.logVerboseTagged("NATIVE_VIDEO_PLAYER",
						"Video can not play. Maybe hardware acceleration does not enable.", new Object[0]);
		}
	};

	private Runnable positionPoller = new Runnable() {
		@Override
		public void run() {
			try {
				// Losing the stream for trackingKey hides the player, which also ends this loop
				// through resetPlayerState.
				if (filter == null || !filter.isCurrentUrl(trackingKey)) {
					hide();
					return;
				}

				updatePosition();

				// The presenter is marked as replaying once, the first time the stream plays
				// unmuted.
				if (adPresenter != null) {
					if (filter.isPlayingUrl(trackingKey)) {
						if (!adPresenter.isReplaying()) {
							if (!filter.isMuted()) {
								adPresenter.setReplaying(true);
							}
						}
					}
				}

				// Every tick listener receives the same position, in the order they were added to
				// timedActions.
				if (timedActions != null) {
					for (TickListener action : timedActions) {
						action.tick(position);
					}
				}

				// Reposts itself every 100 ms until resetPlayerState removes it.
				if (mainHandler != null)
					mainHandler.postDelayed(positionPoller, 100);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	private void updatePosition() {
		if (filter == null || !filter.isPlayingUrl(trackingKey))
			return;

		int pos = this.filter.getCurrentPosition();

		// Values outside 0 to duration are ignored and position keeps its last value. For example,
		// with duration 30000 a reading of 31000 is dropped, and while duration is still -1 every
		// reading of 0 or more is dropped.
		if (pos < 0 || pos > duration)
			return;

		position = pos;
	}
}
