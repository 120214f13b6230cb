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

import com.elderix.sdk.util.m;
import com.elderix.sdk.util.p;
import com.elderix.sdk.util.r;
import com.elderix.sdk.model.q;
import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NativeVideoPlayer extends com.elderix.sdk.ui.view.c.a {

	public static class Factory implements com.elderix.sdk.ui.view.c.e {

		@Override
		public com.elderix.sdk.ui.view.c.a a(Context context, q adFormat,
				com.elderix.sdk.model.f adModel, com.elderix.sdk.ui.view.c.e.a listener) {
			return new NativeVideoPlayer(context, adFormat, adModel, listener);
		}

	}

	// view ids of the speaker buttons and of the full screen video container
	private static final int CONTROL_SPEAKER = 100;
	private static final int CONTROL_MOBILE_SPEAKER = 101;
	private static final int CONTROL_VIDEO_CONTAINER = 201;

	private VideoTimeTracker playerController = null;

	private String videoUrl = null;

	private boolean hardwareReady = false;
	private boolean playing = false;
	private boolean playRequested = false;
	private boolean frameReady = false;

	private SnapshotTextureView videoView = null;
	private Surface surface = null;
	private Surface textureSurface = null;
	private ImageView coverImage = null;
	private ImageView endCover = null;
	private RelativeLayout videoContainer = null;
	private com.elderix.sdk.ui.b.b textureTransformer = null;

	private List<View> controls = new ArrayList<View>();

	private String sideUpMode = "NONE";
	private boolean surfaceAvailable = false;

	private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
	private int position = 0;

	private ImageView overlayView3 = null,  innerOverlayView = null;
	private ImageView watchAgainButton = null, innerWatchAgainButton = null;
	private boolean restartPending = false;
	private boolean coverPending = false;
	private boolean autoRepeat = true;
	private boolean canReplay = false;
	private int duration = -1;
	private boolean durationPending = false;
	private ScalableImageView speakerButton = null,
			prefetchTag = null;
	private CountdownLabel countdownView = null;

	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private SurfaceHolder.Callback surfaceCallback = null;

	NativeVideoPlayer(Context context, q adFormat, com.elderix.sdk.model.f adModel,
			com.elderix.sdk.ui.view.c.e.a callback) {
		super(context, adFormat, adModel, callback);

		this.videoUrl = com.elderix.sdk.c.g.a(g_3).x();

		// With the b.b.f flag set, auto repeat starts off. a(Map) or b() can still change it.
		if (com.elderix.sdk.b.b.f)
			this.autoRepeat = false;

		this.B = new ArrayList<>();
		this.A = new ArrayList<>();
	}
	
	@Override
	public int C() {
		// Returns 0 when there is no cover or it has no layout params yet.
		if (coverImage != null && coverImage.getLayoutParams() != null)
			return coverImage.getLayoutParams().width;

		return 0;
	}

	@Override
	public int D() {
		if (coverImage != null && coverImage.getLayoutParams() != null)
			return coverImage.getLayoutParams().height;

		return 0;
	}

	@Override
	public int U() {
		return position;
	}

	@Override
	public int V() {
		// Duration is taken lazily from the video model. durationPending lets progressPoller
		// replace it with the value q_2 reports.
		if (this.duration == -1 && i_3.b(com.elderix.sdk.model.a.b.VIDEO)) {
			this.duration = ((com.elderix.sdk.model.a.h) i_3.a(com.elderix.sdk.model.a.b.VIDEO)).j();
			this.durationPending = true;
		}

		return this.duration;
	}
	
	@Override
	public void a(ViewableLayout container) {
		super.a(container);
		
		R.setBackgroundColor(Color.BLACK);
		b(k());

		ViewGroup.LayoutParams containerParams = R.getLayoutParams();

		if (containerParams != null) {
			// With an automatic width or height the container uses ab and ac. Otherwise it uses
			// the fixed size.
			if (N.isAutoWidth() || N.isAutoHeight()) {
				containerParams.width = ab;
				containerParams.height = ac;
			} else {
				containerParams.width = N.getWidth();
				containerParams.height = N.getHeight();
			}

			R.setLayoutParams(containerParams);
		}

		View v = createVideoView();
		RelativeLayout.LayoutParams centerParams = M();
		
		if (i_3.b(com.elderix.sdk.model.a.b.COVER)) {
			coverImage = new ImageView(g_3);
			coverImage.setScaleType(ScaleType.FIT_XY);
			coverImage.setLayoutParams(centerParams);
			a(com.elderix.sdk.model.a.b.COVER, coverImage);
		}

		Y.a(new com.elderix.sdk.ui.b.h.d() {

			@Override
			public void a() {
				// A stream still held for the old r_2 is removed before a new r_2 is made, and the
				// position restarts at 0.
				if (q_2 != null && q_2.b(r_2))
					q_2.e(r_2);
				
				r_2 = NativeVideoPlayer.this.a(h_3, i_3);
				
				position = 0;
				frameReady = false;
				
				if (coverImage != null && !V)
					NativeVideoPlayer.this.a(com.elderix.sdk.model.a.b.COVER, coverImage);
			}
		});

		a(new com.elderix.sdk.ui.b.h.e() {

			@Override
			public void a(List<String> urls) {
				if (j_3 != null)
					j_3.a(urls);
			}

			@Override
			public void a() {
				if (j_3 != null)
					j_3.f();
			}

			@Override
			public void b() {
				if (j_3 != null)
					j_3.g();
			}

			@Override
			public void c() {
				if (j_3 != null)
					j_3.h();
			}

			@Override
			public void g() {
				if (j_3 != null)
					j_3.o();
			}

			@Override
			public void h() {
				if (j_3 != null)
					j_3.p();
			}

			@Override
			public void i() {
				if (j_3 != null)
					j_3.k();
			}

			@Override
			public void d() {
				if (j_3 != null)
					j_3.i();
			}

			@Override
			public void e() {
				if (j_3 != null)
					j_3.j();
			}

			@Override
			public void f() {
				if (j_3 != null)
					j_3.n();
			}
		});
		
		this.playerController = VideoTimeTracker.create(i_3, j_3);
		this.A.add(Y);
		this.A.add(playerController);

		container.addView(v);
		this.layoutControls(container, false);

		if (coverImage != null)
			container.addView(coverImage);

		if (F) {
			if (com.elderix.sdk.b.b.f) {
				surfaceView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return onVideoTouch(v, event);
					}
				});
			} else if (q_2.d()) {
				this.videoView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return onVideoTouch(v, event);
					}

				});

				container.setOnTouchListener(al);
			}

		}

		if (!isAutoRepeat()) {
			overlayView3 = createOverlayView();
			watchAgainButton = createWatchAgainButton();
		}

		r.a(container, new View[] {
				overlayView3, watchAgainButton });
		
		this.updateLayoutForWidth(R.getWidth());
	}

	@Override
	public void a(Map<String, Object> properties) {
		super.a(properties);

		if (properties == null)
			return;

		for (String key : properties.keySet()) {
			try {
				// A value that is not a Boolean, or null, throws during the cast or unboxing. That
				// is caught and logged, and autoRepeat stays unchanged.
				if (key.equals("VIDEO_AUTO_REPEAT"))
					this.autoRepeat = (Boolean) properties.get(key);
			} catch (Throwable e) {
				m.a(e);
			}
		}
	}

	boolean onVideoTouch(View v, MotionEvent event) {
		// Touches are not forwarded to al when R.performClick() returns true or a side-up mode is
		// active.
		if (R.performClick() || !sideUpMode.equals("NONE"))
			return false;

		return al.onTouch(v, event);
	}

	protected boolean onVideoError(Engine engine, JSONObject error) {
		m.a("NATIVE_VIDEO_PLAYER", "onError, %s", new Object[] { error.toString() });

		// A reset is posted only when the error arrives after playback started. Before that,
		// playing is false and the state is left as it is.
		if (playing == true && o != null)
			o.post(new Runnable() {

				@Override
				public void run() {
					try {

						resetPlayerState();

					} catch (Exception e) {
						m.a(e);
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

		if (o != null)
			o.post(positionPoller);

		if (playerController != null)
			playerController.start();

		if (Y != null) {
			Y.e();
			
			if (ai) {
				Y.n();
			} else {
				Y.o();
			}
		}

		showVideoViews();
		hideEndViews();
		releaseCover();

		if (this.videoView != null)
			this.videoView.setPlaying(true);
	}

	protected void resetPlayerState() {
		playing = false;

		if (A != null) {
			for (com.elderix.sdk.ui.view.c.d control : A)
				control.A();
		}

		if (o != null) {
			o.removeCallbacks(progressPoller);
			o.removeCallbacks(positionPoller);
		}

		if (coverPending && !isAutoRepeat()) {
			this.showCoverFrame();
			this.showControlViews();
		} else if (q_2 == null || q_2.d() && !q_2.b(r_2) || com.elderix.sdk.b.b.f) {
			this.showCoverFrame();
		}
	}

	protected void showCoverFrame() {
		// In a side-up mode the cover inside the rotated container is shown instead of coverImage.
		if (!B()) {
			r.a(View.VISIBLE, new View[] { coverImage });
		} else {
			r.a(View.VISIBLE, new View[] { endCover });
		}

		r.a(View.GONE, speakerButton, countdownView,
				prefetchTag, W, X);
	}

	protected View createVideoView() {
		RelativeLayout.LayoutParams videoParams = M();

		if (com.elderix.sdk.b.b.f) {
			surfaceView = new SurfaceView(g_3);
			surfaceView.setId(a_4);
			surfaceView.setLayoutParams(videoParams);

			surfaceCallback = new SurfaceHolder.Callback() {

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					surface.release();
					// Clearing the field makes startRunnable return early, when q_2.d() holds,
					// until a new surface is created.
					surface = null;

					m.b(NativeVideoPlayer.this + " surfaceDestroyed ");
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					surface = holder.getSurface();
					hardwareReady = true;
					// A SurfaceHolder gives no per-frame callback, so the frame is treated as
					// ready as soon as the surface exists.
					frameReady = true;

					m.b(NativeVideoPlayer.this + " surfaceCreated");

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
			this.videoView = new SnapshotTextureView(g_3);
			this.videoView.setId(a_4);
			this.videoView.setLayoutParams(videoParams);

			this.videoView
					.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

						@Override
						public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
							if (frameReady == false
									&& q_2.a(r_2)) {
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

							m.b(NativeVideoPlayer.this + "onSurfaceTextureDestroyed");

							// Returning false tells TextureView not to release the SurfaceTexture
							// itself.
							return false;
						}

						@Override
						public void onSurfaceTextureAvailable(
								SurfaceTexture surfaceTexture, int width, int height) {
							m.b(NativeVideoPlayer.this + "onSurfaceTextureAvailable");
							surface = new Surface(surfaceTexture);
							// frameReady is cleared so progressPoller waits for
							// onSurfaceTextureUpdated before hiding the cover. playRequested may
							// already be set by l(), in which case the video starts now.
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
							updateLayoutForWidth(R.getWidth());
						}
					});

			return this.videoView;
		}
	}
	
	@Override
	public boolean B() {
		return !this.sideUpMode.equals("NONE");
	}
	
	@Override
	public void b(boolean enabled) {
		this.autoRepeat = enabled;
	}

	@Override
	public void c(CEAdSize adSize) {
		super.c(adSize);

		if (coverImage != null)
			coverImage.setLayoutParams(M());

		if (overlayView3 != null)
			overlayView3.setLayoutParams(N());

		if (this.N.isAutoWidth())
			updateLayoutForWidth(ab);
		else
			updateLayoutForWidth(this.N.getWidth());

		d(adSize);
	}

	@Override
	public void d(String mode) {
		// Null and the current mode are ignored. Any mode other than the two side-up values
		// animates back to the normal view.
		if (mode != null && !this.sideUpMode.equals(mode)) {
			this.sideUpMode = mode;

			if (this.sideUpMode.equals("LEFT_SIDE_UP")) {
				animateTransform(com.elderix.sdk.ui.b.b.b_3);
			} else if (this.sideUpMode.equals("RIGHT_SIDE_UP")) {
				animateTransform(com.elderix.sdk.ui.b.b.a);
			} else {
				animateVideoIn();
			}
		}
	}

	@Override
	public boolean l() {
		// do not show the video if the end screen is on top
		if ((this.watchAgainButton != null && this.watchAgainButton.getVisibility() == View.VISIBLE)
				|| !super.l())
			return false;

		playRequested = true;
		coverPending = false;

		// If q_2.d() holds and the surface is not ready yet, nothing starts here. playRequested
		// stays true, so the surface callbacks start the video once it appears. The delayed check
		// only logs.
		if (q_2.d() && !hardwareReady) {
			o.postDelayed(autoplayCheck, 500);
		} else if (!q_2.a(r_2)) {
			startVideo();
		}

		return true;
	}

	@Override
	public boolean o() {
		if (!super.o())
			return false;

		// z() runs first, so a stopped player keeps ai set and its speaker icons in the off state.
		z();

		if (o != null) {
			o.removeCallbacks(startRunnable);
			o.removeCallbacks(progressPoller);
		}

		// The stream is stopped only if a start was requested. Both pending runnables are removed
		// first so none fires after stop.
		if (playRequested)
			stopVideo();

		playRequested = false;

		return true;
	}
	
	@Override
	public void v() {
		// Setting V keeps completion and reset callbacks from reloading the cover after teardown.
		V = true;
		
		releaseCover();

		if (this.videoView != null)
			this.videoView.release();
		
		if (this.textureTransformer != null) {
			this.textureTransformer.b();
			this.textureTransformer = null;
		}
		
		
		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(surfaceCallback);
			surfaceHolder = null;
		}

		// The surface is released here only in SurfaceView mode.
		if (com.elderix.sdk.b.b.f && surface != null)
			surface.release();

		errorListener = null;

		if (q_2 != null)
			q_2.e(r_2);

		o.removeCallbacks(autoplayCheck);

		super.v();
	}

	@Override
	public boolean y() {
		return ai;
	}

	@Override
	public void z() {
		ai = true;

		if (q_2 != null && q_2.a(r_2)) {
			q_2.a(ai);

			if (Y != null)
				Y.n();
		}

		for (View view : controls) {
			if (view instanceof AudioWaveLayout) {
				((AudioWaveLayout) view).setIdleBars();
			} else if (view.getId() == CONTROL_SPEAKER
					|| view.getId() == CONTROL_MOBILE_SPEAKER) {
				view.setBackgroundDrawable(n.b("stream_audio_off.png"));
			}
		}
	}

	@Override
	public void A() {
		ai = false;

		if (q_2 != null && q_2.a(r_2)) {
			q_2.a(ai);

			if (Y != null)
				Y.o();
		}

		for (View view : controls) {
			if (view instanceof AudioWaveLayout) {
				((AudioWaveLayout) view).resetBars();
			} else if (view.getId() == CONTROL_SPEAKER
					|| view.getId() == CONTROL_MOBILE_SPEAKER) {
				view.setBackgroundDrawable(n.b("stream_audio_on.png"));
			}
		}
	}

	private CountdownLabel createCountdownView(boolean fullscreen,
			boolean hideSpeaker, boolean hasPrefetchTag) {
		RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(
				m_2.a(com.elderix.sdk.g.g.a.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH),
				m_2.a(com.elderix.sdk.g.g.a.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
		countdownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int totalTime = 0;

		if (this.i_3.b(com.elderix.sdk.model.a.b.VIDEO)) {
			com.elderix.sdk.model.a.h video = (com.elderix.sdk.model.a.h) this.i_3
					.a(com.elderix.sdk.model.a.b.VIDEO);
			totalTime = video.j();
		}

		CountdownLabel countdownView = new CountdownLabel(g_3, totalTime,
				m_2.a(com.elderix.sdk.g.g.a.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE),
				fullscreen ? com.elderix.sdk.ui.view.c.f.a.FULL_SCREEN : com.elderix.sdk.ui.view.c.f.a.NORMAL);

		// Without the prefetch tag, the countdown sits top right. With the tag and no speaker, it
		// sits top left. Otherwise it shares the speaker's left edge at the speaker's height.
		if (!hasPrefetchTag) {
			countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			countdownParams.topMargin = m_2
					.a(com.elderix.sdk.g.g.a.NATIVE_VIDEO_COUNTDOWN_MARGIN);
			countdownParams.rightMargin = m_2
					.a(com.elderix.sdk.g.g.a.NATIVE_VIDEO_COUNTDOWN_MARGIN);
			countdownView.setAlign(Align.RIGHT);
		} else if (hideSpeaker) {
			countdownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			countdownParams.topMargin = m_2
					.a(com.elderix.sdk.g.g.a.NATIVE_VIDEO_COUNTDOWN_MARGIN);
			countdownParams.leftMargin = m_2
					.a(com.elderix.sdk.g.g.a.NATIVE_VIDEO_COUNTDOWN_MARGIN);
		} else {
			countdownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			countdownParams.height = m_2
					.a(com.elderix.sdk.g.g.a.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
			countdownParams.leftMargin = m_2
					.a(com.elderix.sdk.g.g.a.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);
		}

		countdownView.setLayoutParams(countdownParams);
		this.A.add(countdownView);
		this.B.add(countdownView);

		return countdownView;
	}

	private void resizeCountdownViews(double ratioX, double ratioY,
			com.elderix.sdk.ui.view.c.f.a mode) {
		for (com.elderix.sdk.ui.view.c.f displayController : B) {
			if (displayController.a() == mode)
				displayController.a(ratioX, ratioY);
		}
	}

	/**
	 * Needs textureTransformer, which exists only after the video texture first became available.
	 * The transformed surface is handed to q_2 only once its own texture is available.
	 */
	private void animateTransform(float rotation) {
		if (this.surfaceAvailable == true)
			q_2.b(textureSurface);

		textureTransformer.a(rotation, accelerateInterpolator,
				new com.elderix.sdk.ui.b.b.b_2() {

					@Override
					public void b() {

					}

					@Override
					public void a() {
						if (videoContainer != null) {
							// Once rotated, the container takes clicks. It is made unclickable
							// again in animateVideoIn.
							videoContainer.setClickable(true);
						}
					}
				});
	}

	private void layoutControls(RelativeLayout container, boolean fullscreen) {
		boolean shouldShowPrefetchHint = shouldShowPrefetchHint();

		if (shouldShowSpeaker())
			this.speakerButton = createSpeakerButton(fullscreen);

		if (shouldShowPrefetchHint)
			this.prefetchTag = createPrefetchTag(fullscreen);

		if (!G)
			this.countdownView = createCountdownView(fullscreen,
					I, shouldShowPrefetchHint);

		// Icons anchor to the video view only when the size is automatic. Otherwise they anchor to
		// id 0, and to the container in full screen.
		int iconId = N.isAutoWidth() || N.isAutoHeight() ?
				a_4 : 0;

		// handle full screen case
		if (fullscreen == true)
			iconId = CONTROL_VIDEO_CONTAINER;

		if (!J)
			W = a(fullscreen, iconId);

		if (!K)
			X = a(m_2.a(com.elderix.sdk.g.g.a.AD_SPONSOR_ICON_W),
					m_2.a(com.elderix.sdk.g.g.a.AD_SPONSOR_ICON_H),
					m_2.a(com.elderix.sdk.g.g.a.AD_SPONSOR_ICON_MG), fullscreen,
					iconId, false, false);

		// Controls are attached hidden and only become visible through showVideoViews when
		// playback starts.
		r.a(container, new View[] { speakerButton, countdownView, prefetchTag, W, X });
		r.a(View.GONE, speakerButton, countdownView, prefetchTag, W, X);
	}

	private void animateVideoIn() {
		q_2.b(surface);

		textureTransformer.a(decelerateInterpolator,
				new com.elderix.sdk.ui.b.b.b_2() {

					@Override
					public void b() {

					}

					@Override
					public void a() {
						if (videoContainer != null) {
							videoContainer.setClickable(false);
						}
					}
				});
	}

	private void initTextureTransformer() {
		this.textureTransformer = new com.elderix.sdk.ui.b.b(
				g_3,
				videoView,
				m_2.a(com.elderix.sdk.g.g.a.SCREEN_W),
				m_2.a(com.elderix.sdk.g.g.a.SCREEN_H));

		this.textureTransformer
				.a(new com.elderix.sdk.ui.b.b.a() {

					@Override
					public boolean a() {
						return surfaceAvailable;
					}

					@Override
					public RelativeLayout a(
							ViewGroup container, TextureView textureView,
							com.elderix.sdk.ui.b.b.c frame) {
						// create animation overlay
						RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						SnapshotTextureView transformedSurface = new SnapshotTextureView(g_3);
						transformedSurface.setOnTouchListener(al);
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
										textureSurface = new Surface(surfaceTexture);
										surfaceAvailable = true;

										// Replays the current mode once the overlay texture
										// exists, since d() may have changed it before this
										// surface was ready.
										if (!sideUpMode.equals("NONE")) {
											if (sideUpMode
													.equals("LEFT_SIDE_UP")) {
												animateTransform(com.elderix.sdk.ui.b.b.b_3);
											} else if (sideUpMode
													.equals("RIGHT_SIDE_UP")) {
												animateTransform(com.elderix.sdk.ui.b.b.a);
											}
										} else {
											animateVideoIn();
										}
									}
								});

						videoContainer = new RelativeLayout(g_3);

						RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(
								textureView.getWidth(), textureView.getHeight());
						containerLayout.topMargin = frame.b;
						containerLayout.leftMargin = frame.a;

						videoContainer.setId(CONTROL_VIDEO_CONTAINER);
						videoContainer.setLayoutParams(containerLayout);
						videoContainer.addView(transformedSurface);

						// layout the views on top of transformed surface.
						layoutControls(videoContainer, true);

						// resize countdown display controllers
						resizeCountdownViews((double) textureView.getWidth()
								/ m_2.c(), (double) textureView.getHeight()
								/ m_2.b(), com.elderix.sdk.ui.view.c.f.a.FULL_SCREEN);

						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								m_2.c(), m_2.b());

						// create page end screens
						endCover = new ImageView(g_3);
						endCover.setLayoutParams(layoutParams);
						endCover.setVisibility(ImageView.GONE);
						NativeVideoPlayer.this.a(com.elderix.sdk.model.a.b.COVER, endCover);
						videoContainer.addView(endCover);

						innerOverlayView = new ImageView(g_3);
						innerOverlayView.setBackgroundColor(Color.BLACK);
						innerOverlayView.setLayoutParams(layoutParams);
						innerOverlayView.getBackground().setAlpha(128);
						innerOverlayView.setVisibility(ImageView.GONE);
						innerOverlayView.setEnabled(false);
						innerOverlayView.setClickable(false);

						videoContainer.addView(innerOverlayView);

						// end button
						int scaleHeight = (int) (m_2.a(com.elderix.sdk.g.g.a.WATCH_AGAIN_WIDTH) * ((double) textureView
								.getHeight() / m_2.b()));

						innerWatchAgainButton = new ImageView(g_3);
						layoutParams = new RelativeLayout.LayoutParams(
								scaleHeight, scaleHeight);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						innerWatchAgainButton.setLayoutParams(layoutParams);
						innerWatchAgainButton.setVisibility(ImageView.GONE);
						innerWatchAgainButton
								.setBackgroundDrawable(n.b("btn_watch_again.png"));
						innerWatchAgainButton
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (Y != null) {
											Y.q();
										}

										l();
									}
								});

						videoContainer.addView(innerWatchAgainButton);

						container.addView(videoContainer);

						return videoContainer;
					}
				});
	}

	private ImageView createOverlayView() {
		ImageView overlayScreen = new ImageView(g_3);
		overlayScreen.setBackgroundColor(Color.BLACK);
		overlayScreen.setLayoutParams(N());
		overlayScreen.getBackground().setAlpha(128);
		overlayScreen.setVisibility(ImageView.GONE);
		overlayScreen.setEnabled(false);
		overlayScreen.setClickable(false);

		return overlayScreen;
	}

	private ScalableImageView createSpeakerButton(boolean fullscreen) {
		int size = m_2.a(com.elderix.sdk.g.g.a.NATIVE_VIDEO_SPEAKER_SIZE);
		RelativeLayout.LayoutParams speakerParams = new RelativeLayout.LayoutParams(
				size, size);
		speakerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		speakerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		ScalableImageView speakerBtn = new ScalableImageView(
				g_3,
				size,
				size,
				fullscreen ? com.elderix.sdk.ui.view.c.f.a.FULL_SCREEN
						: com.elderix.sdk.ui.view.c.f.a.NORMAL);
		// The id depends on fullscreen, so z() and A() update the speaker buttons in both layouts.
		speakerBtn.setId(fullscreen ? CONTROL_SPEAKER
				: CONTROL_MOBILE_SPEAKER);
		speakerBtn.setLayoutParams(speakerParams);
		speakerBtn.setScaleType(ScaleType.FIT_START);
		speakerBtn
				.setBackgroundDrawable(n
						.b(ai ? "stream_audio_off.png"
								: "stream_audio_on.png"));
		speakerBtn.setOnTouchListener(al);

		this.B.add(speakerBtn);
		
		this.controls.add(speakerBtn);

		return speakerBtn;
	}

	private ScalableImageView createPrefetchTag(boolean fullscreen) {
		int width = m_2.a(com.elderix.sdk.g.g.a.M_TAG_W),
				height = m_2.a(com.elderix.sdk.g.g.a.MQ_TAG_H);
		RelativeLayout.LayoutParams preparams = new RelativeLayout.LayoutParams(
				width, height);
		preparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		preparams.topMargin =
				m_2.a(com.elderix.sdk.g.g.a.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN);
		preparams.rightMargin =
				m_2.a(com.elderix.sdk.g.g.a.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN);

		ScalableImageView tagView = a(width, height, preparams,
				fullscreen ? com.elderix.sdk.ui.view.c.f.a.FULL_SCREEN : com.elderix.sdk.ui.view.c.f.a.NORMAL);
		tagView.setBackgroundDrawable(n
				.b("wifi_tag.png"));
		AlphaUtil.setAlpha(tagView, 0.8f);

		this.B.add(tagView);

		return tagView;
	}

	private boolean shouldShowSpeaker() {
		return !this.I;
	}

	private boolean shouldShowPrefetchHint() {
		return this.H == false && !com.elderix.sdk.k.q.b(this.videoUrl);
	}

	private void hideEndViews() {
		r.a(View.GONE, this.overlayView3, this.watchAgainButton,
				this.innerOverlayView, this.innerWatchAgainButton);
	}

	/**
	 * The rotated layout uses the inner overlay and button instead of the outer ones.
	 */
	private void showControlViews() {
		if (!B()) {
			r.a(View.VISIBLE, this.overlayView3,
					this.watchAgainButton);
		} else {
			r.a(View.VISIBLE, this.innerOverlayView,
					this.innerWatchAgainButton);
		}
	}

	private void showVideoViews() {
		r.a(View.GONE, this.coverImage, this.endCover);

		r.a(View.VISIBLE, this.speakerButton, this.countdownView, this.prefetchTag,
				this.W, this.X);
	}

	private void releaseCover() {
		// Only runs when both views exist. Detaching the drawable callback and clearing the tag
		// let the cover bitmap and snapshot be dropped.
		if (this.coverImage != null && this.videoView != null) {
			Drawable bgDrawable = this.coverImage.getBackground();

			if (bgDrawable != null)
				bgDrawable.setCallback(null);

			this.coverImage.setBackgroundDrawable(null);
			this.coverImage.setTag(com.elderix.sdk.ui.view.c.a.a_2.NONE);
			this.videoView.releaseSnapshot();
		}
	}
	
	protected void updateLayoutForWidth(int width) {
		// Below half of m_2.b() the compact layout is used: controls are hidden and the overlay
		// itself becomes the replay target. For example, with m_2.b() = 1080, a width of 500 gives
		// 0.46, which is compact, and 600 gives 0.56, which is not.
		boolean shouldShowCoverPlayButton = ((float) width / m_2.b()) < 0.5f;

		if (shouldShowCoverPlayButton) {
			r.a(View.GONE, this.speakerButton,
					this.countdownView, this.prefetchTag,
					this.x, this.watchAgainButton,
					this.X);

			if (this.overlayView3 != null) {
				this.overlayView3.setEnabled(true);
				this.overlayView3.setClickable(true);
				this.overlayView3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Y != null) {
							Y.q();
						}

						if (canReplay) {
							canReplay = false;
							A();
						}

						l();
					}
				});
			}
		} else {
			if (this.overlayView3 != null) {
				this.overlayView3.setEnabled(false);
				this.overlayView3.setClickable(false);
				this.overlayView3.setOnClickListener(null);

				if (this.overlayView3.getVisibility() == View.VISIBLE) {
					r.a(View.VISIBLE, this.watchAgainButton);
					r.a(View.GONE, this.speakerButton, this.countdownView,
							this.prefetchTag, this.X);
				}
			}

			// Controls come back only while playing. Before playback they stay hidden by
			// layoutControls.
			if (playing) {

				r.a(View.VISIBLE, this.speakerButton, this.countdownView,
						this.prefetchTag, this.X);
			}
		}
	}

	protected String getVideoUrl(com.elderix.sdk.model.a.h video) {
		// The URL is the prefix from p followed by the video's path from g().
		return p.a(g_3).a()
				+ video.g();
	}

	private ScalableImageView createWatchAgainButton() {
		ScalableImageView watchAgainButton = new ScalableImageView(g_3,
				m_2.a(com.elderix.sdk.g.g.a.WATCH_AGAIN_WIDTH),
				m_2.a(com.elderix.sdk.g.g.a.WATCH_AGAIN_HEIGHT));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				m_2.a(com.elderix.sdk.g.g.a.WATCH_AGAIN_WIDTH),
				m_2.a(com.elderix.sdk.g.g.a.WATCH_AGAIN_HEIGHT));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Half the free vertical space. For example, ac = 600 and a height of 120 give a top
		// margin of 240.
		layoutParams.topMargin = (ac - m_2.a(com.elderix.sdk.g.g.a.WATCH_AGAIN_HEIGHT)) / 2;
		watchAgainButton.setLayoutParams(layoutParams);
		watchAgainButton.setVisibility(ImageView.GONE);
		watchAgainButton.setBackgroundDrawable(n
				.b("btn_watch_again.png"));
		watchAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Y != null) {
					Y.q();
				}

				if (canReplay) {
					canReplay = false;
					A();
				}

				hideEndViews();
				l();
			}
		});

		return watchAgainButton;
	}

	private void schedulePlaybackCheck() {
		// Only runs when a start is requested. If q_2.d() holds it polls at once, otherwise after
		// 150 ms.
		if (playRequested == true) {
			if (q_2.d()) {
				progressPoller.run();
			} else if (o != null) {
				o.postDelayed(progressPoller, 150);
			}
		}
	}

	private void startVideo() {
		m.a("NATIVE_VIDEO_PLAYER", "play video", new Object[0]);
		startRunnable.run();
	}

	private void stopVideo() {
		m.a("NATIVE_VIDEO_PLAYER", "stop video", new Object[0]);
		// stop the active video and keep its last frame as the cover

		if (this.q_2 != null
				&& this.q_2.b(r_2)) {
			this.q_2.c(r_2);

			if (!this.coverPending && this.coverImage != null
					&& this.videoView != null) {
				// The last rendered frame becomes the cover so the view does not fall back to the
				// first cover image. If no usable snapshot exists, the model's cover is loaded
				// instead. This is skipped when coverPending is set because completion already
				// restored the cover.
				Bitmap previousFrame = this.videoView.getSnapshot();

				if (previousFrame != null && !previousFrame.isRecycled()) {
					this.coverImage.setTag(com.elderix.sdk.ui.view.c.a.a_2.LATEST);
					this.coverImage.setBackgroundDrawable(new BitmapDrawable(
							previousFrame));
				} else {
					a(com.elderix.sdk.model.a.b.COVER, this.coverImage);
				}

				this.showCoverFrame();
			}
		}

		if (this.Y != null) {
			this.Y.f();
		}

		// Makes the next startRunnable resume this stream rather than reload it.
		restartPending = true;

		if (this.videoView != null)
			this.videoView.setPlaying(false);

		resetPlayerState();
	}

	private Runnable startRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (q_2 == null)
					return;

				if (q_2.d()
						&& surface == null)
					return;
				
				// A stream that stopVideo left behind (restartPending) is resumed in place instead
				// of reloaded. If q_2.d() is true it resumes only once the texture view is
				// available. Otherwise it falls through and reloads from the saved position.
				if (q_2.b(r_2)) {
					if (restartPending) {
						if (q_2.d()
								&& videoView == null) {
							// no texture view to resume on, so start over
							restartPending = false;
						} else if (!q_2.d()
								|| videoView.isAvailable()) {
							q_2
									.a(ai);

							if (q_2.d()) {
								q_2.a(surface);
							}

							q_2.d(r_2);
							restartPending = false;
							schedulePlaybackCheck();

							if (Y != null)
								Y.g();

							return;
						}
					}
				} else {
					restartPending = false;
				}

				// Any existing stream for r_2 is removed before a new one is loaded, so two
				// streams never share the same surface.
				if (q_2.a(r_2)) {
					q_2.e(r_2);
				}

				com.elderix.sdk.model.a.h video = (com.elderix.sdk.model.a.h) i_3
						.a(com.elderix.sdk.model.a.b.VIDEO);
				com.elderix.sdk.c.i.a progressHandler = new com.elderix.sdk.c.i.a() {

					@Override
					public void a(final int progress) {
						// Completion is handled on o's thread. Without auto repeat it records
						// whether a replay is allowed, marks the cover as pending, swaps in a
						// fresh r_2 and stops through o(). With auto repeat, tracking restarts for
						// the next loop.
						if (o != null)
							o.post(new Runnable() {

								@Override
								public void run() {
									try {
										position = 0;
										
										if (coverImage != null) {
											frameReady = false;

											if (!V)
												NativeVideoPlayer.this.a(com.elderix.sdk.model.a.b.COVER, coverImage);
										}

										if (!isAutoRepeat()) {
											canReplay = q_2.c() == false;
											coverPending = true;
											r_2 = NativeVideoPlayer.this.a(h_3, i_3);
											o();
										}

										if (Y != null) {
											Y.c(progress);

											if (isAutoRepeat())
												Y.e();
										}

										if (playerController != null) {
											playerController.complete();

											if (isAutoRepeat())
												playerController.start();
										}
									} catch (Exception e) {
										m.a(e);
									}
								}
							});
					}
				};
				
				
				// Both calls take the same arguments except the render target. Volume is 0 while
				// ai is set and 1 otherwise, and playback starts from the last recorded position.
				if (com.elderix.sdk.b.b.f) {
					q_2.a(Y,
							r_2,
							surfaceHolder,
							ai == true ? 0.0F : 1.0F,
							getVideoUrl(video),
							isAutoRepeat(),
							position, readyListener,
							resetListener, errorListener,
							progressHandler);
				} else {
					q_2.a(Y,
							r_2,
							surface,
							ai == true ? 0.0F : 1.0F,
							getVideoUrl(video),
							isAutoRepeat(),
							position, readyListener,
							resetListener, errorListener,
							progressHandler);
				}

			} catch (Exception e) {
				m.a(e);
			}
		}
	};

	private CompletionListener2 readyListener = new CompletionListener2() {

		@Override
		public void onReady(final Engine engine) {
			// Posted so that polling starts on o's thread.
			if (o != null)
				o.post(new Runnable() {

					@Override
					public void run() {
						try {
							schedulePlaybackCheck();
						} catch (Exception e) {
							m.a(e);
						}
					}
				});
		}
	};

	private MediaErrorListener resetListener = new MediaErrorListener() {

		@Override
		public void onReset(final Engine engine) {
			if (o != null)
				o.post(new Runnable() {

					@Override
					public void run() {
						try {
							resetPlayback(engine);
						} catch (Exception e) {
							m.a(e);
						}
					}
				});
		}
	};

	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public boolean onError(Engine engine, JSONObject error) {
			return onVideoError(engine, error);
		}
	};

	private void resetPlayback(Engine engine) {
		this.resetPlayerState();
	}

	/**
	 * Polls every 33 ms while playRequested holds, and stops for good as soon as it calls
	 * onPlaybackStarted or o(). When q_2.d() is true it also waits for frameReady, so the cover
	 * stays up until a real frame has reached the texture.
	 */
	private Runnable progressPoller = new Runnable() {

		@Override
		public void run() {
			try {
				if (q_2 == null || o == null)
					return;

				if (!playRequested)
					return;

				if (!q_2.b(r_2)) {
					o();
					return;
				}

				if (q_2.a(r_2)) {
					// The duration is read from q_2 only once. durationPending is cleared before
					// the read, so if V() already filled duration from the model and q_2.a()
					// returns 0 or less, that model value stays. If duration is still -1, the read
					// is retried on every poll.
					if (duration == -1 || durationPending) {
						durationPending = false;

						int d = q_2.a();

						if (d > 0) {
							duration = d;

							if (countdownView != null)
								countdownView.setDuration(duration);

							if (playerController != null)
								playerController.setDuration(duration);
						}
					}

					if (!q_2.d() || frameReady) {
						onPlaybackStarted();
						return;
					}
				}

				o.postDelayed(this, 33);
			} catch (Exception e) {
				m.a(e);
			}
		}
	};

	private Runnable autoplayCheck = new Runnable() {

		@Override
		public void run() {
			if (hardwareReady == false)
				m.a("NATIVE_VIDEO_PLAYER",
						"Video can not play. Maybe hardware acceleration does not enable.", new Object[0]);
		}
	};

	private Runnable positionPoller = new Runnable() {
		@Override
		public void run() {
			try {
				if (q_2 == null || !q_2.b(r_2)) {
					o();
					return;
				}

				updatePosition();

				if (Y != null) {
					if (q_2.a(r_2)) {
						if (!Y.u()) {
							if (!q_2.c()) {
								Y.a(true);
							}
						}
					}
				}

				if (A != null) {
					for (com.elderix.sdk.ui.view.c.d action : A) {
						action.b(position);
					}
				}

				if (o != null)
					o.postDelayed(positionPoller, 100);
			} catch (Exception e) {
				m.a(e);
			}
		}
	};

	private void updatePosition() {
		if (q_2 == null || !q_2.a(r_2))
			return;

		int pos = this.q_2.b();

		// Positions outside 0..duration are dropped and the last good value is kept. While
		// duration is still -1, every position of 0 or more is dropped. For example, with duration
		// 30000, a reading of 31000 leaves position unchanged.
		if (pos < 0 || pos > duration)
			return;

		position = pos;
	}
}
