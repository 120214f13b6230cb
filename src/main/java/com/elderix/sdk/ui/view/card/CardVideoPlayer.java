/*
 * Plays an ad's video asset inside a card and swaps a cover image for playback controls once the
 * first frame shows. The surface is a SurfaceView when AppConfig.cacheDisabled is set, and a
 * SnapshotTextureView otherwise (created only when filter.isPrepared()). show() sets playRequested
 * and runs playRunnable, which either resumes a paused pass or starts a new one on filter under
 * trackingKey. Engine callbacks then start progressUpdater, which polls until a frame is visible
 * and calls showEndState(); that starts progressRunnable, which feeds playbackPosition to every
 * registered TickListener. hide() runs stopVideo() and resetPlayback() to undo this, and the
 * expanded flag carries mute state: onResumed() mutes and onPaused() unmutes.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.LayoutConfig;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.scheduler.VideoPlayer;
import com.elderix.sdk.ui.viewability.ViewabilityTracker;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.util.ThreadUtils;

import app.filetask.AlphaUtil;
import app.filetask.AudioWaveLayout;
import app.filetask.MediaPreparedListener;
import app.filetask.CountdownLabel;
import app.filetask.ErrorListener;
import app.filetask.MediaEngine;
import app.filetask.MediaErrorListener;
import app.filetask.ScalableImageView;
import app.filetask.SlidingHintView;
import app.filetask.SnapshotTextureView;
import app.filetask.VideoTimeTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Abstract card view that owns the video surface, cover, overlay and control views, and drives
 * playback through the inherited filter engine keyed by trackingKey, using main-thread runnables
 * for play, frame polling and position ticks.
 */
public abstract class CardVideoPlayer extends CardView
{
    /**
     * Created only in texture mode and only when filter.isPrepared(); otherwise it stays null, and
     * every use checks for that.
     */
    protected SnapshotTextureView videoTextureView = null;
    /**
     * Surface handed to the engine; the surface callbacks set it, and it is released when it is
     * replaced, when a SurfaceView surface is destroyed, and in destroy().
     */
    protected Surface videoSurface = null;
    /**
     * Null when the ad model has no COVER asset, see getContentSize().
     */
    protected ImageView coverImage = null;
    protected AudioWaveLayout audioWaveView = null;
    protected TickListener countdownHeader = null;
    protected CountdownLabel countdownView = null;
    protected ScalableImageView wifiTagView = null;

    /**
     * Filled from SdkManager.getAdUnitId(); only hasVideoUrl() reads it, and only to test whether
     * it is empty.
     */
    protected String adVideoUrl = null;

    protected ImageView overlayImage = null;
    protected ImageButton watchAgainButton = null;
    protected ScalableImageView audioHornView = null;
    protected SlidingHintView streamAudioPanel = null;

    protected VideoTimeTracker progressIndicator = null;

    /**
     * Set by the surface callbacks; show() plays at once when this is true in prepared mode, and
     * otherwise waits for the callback.
     */
    protected boolean surfaceReady = false;
    /**
     * True from a successful show() until hide(); the surface callbacks and progressUpdater do
     * nothing to playback while it is false.
     */
    protected boolean playRequested = false;
    protected boolean active = false;
    /**
     * True between showEndState() and resetPlayback(); onVideoError() resets only while it is
     * true.
     */
    protected boolean coverShown = false;
    protected RelativeLayout videoContainer = null;
    /**
     * Position in milliseconds, kept by syncPlaybackPosition(), passed as the start offset of a
     * fresh play and reset to 0 when a pass ends or the off-screen timeout fires.
     */
    protected int playbackPosition = 0;
    protected boolean countdownAboveVideo = true;
    /**
     * Set by stopVideo() so the next playRunnable resumes the paused key instead of starting over;
     * cleared whenever that resume is done or abandoned.
     */
    private boolean pendingPlay;
    /**
     * Set when a non-repeating pass ends and cleared by show(); while true, resetPlayback() shows
     * the cover and the replay overlay.
     */
    protected boolean videoStarted;
    protected boolean autoRepeat = true;
    /**
     * Set by getAdPosition() when videoDuration came from the asset, so that progressUpdater reads
     * the engine's duration once more.
     */
    private boolean durationPending;
    /**
     * Duration in milliseconds, or -1 while unknown; syncPlaybackPosition() ignores positions
     * above it.
     */
    protected int videoDuration = -1;
    /**
     * Set at the end of a non-repeating pass when the engine was not muted; a replay click then
     * calls onPaused() so the next pass starts with sound.
     */
    private boolean watchAgainShown;
    /**
     * Marks that video pixels are on screen: the SurfaceView callback sets it on creation, while
     * in texture mode only a texture update during playback sets it.
     */
    private boolean frameRendered;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback surfaceCallback;

    /**
     * Starts or resumes playback on the main thread; playVideo() runs it directly, and it ends
     * early, waiting for the surface callback to call it again, when prepared mode has no surface
     * yet.
     */
    protected Runnable playRunnable = new Runnable() {
        @Override
        public void run()
        {
            try {
                if( filter == null )
                {
                    return;
                }

                // In prepared mode playback needs a Surface;
                // surfaceCreated/onSurfaceTextureAvailable call playVideo() again once one exists
                // while playRequested is true.
                if( CardVideoPlayer.this.filter.isPrepared() &&  videoSurface == null  )
                {
                    return;
                }

                // Resume path: only taken when this card's key still holds the engine and
                // stopVideo() left pendingPlay set.
                if( filter.isCurrentUrl(trackingKey) )
                {
                    if( pendingPlay ) {

                        // Prepared mode without a texture view cannot resume onto anything, so the
                        // pending resume is dropped and a fresh play follows below.
                        if( filter.isPrepared() && videoTextureView == null  )
                        {
                            pendingPlay = false;
                        }
                        else if ( !filter.isPrepared() || videoTextureView.isAvailable() )
                        {
                            // Reapplies mute state first because it may have changed while paused
                            // (expanded true means muted).
                            filter.setMuted(expanded);

                            if( filter.isPrepared() )
                            {
                                // The surface may have been recreated while paused, so the current
                                // one is bound again before resuming.
                                filter.setSurface(videoSurface);
                            }
                            filter.resumeUrl(trackingKey);

                            pendingPlay = false;

                            tryStartProgress();

                            if( adPresenter != null )
                            {
                                adPresenter.onPlayStarted();
                            }

                            // Skips the fresh-start code below, which would otherwise release and
                            // restart the key.
                            return;
                        }
                    }
                }
                else
                {
                    // Another key has taken the engine, so a paused pass can no longer be resumed
                    // and the next start is a fresh one.
                    pendingPlay = false;
                }

                // Releases this key's running pass before a fresh play so that the engine is not
                // started twice for the same key.
                if( filter.isPlayingUrl(trackingKey) )
                {
                    filter.releaseUrl(trackingKey);
                }

                // A cast that requires the model's VIDEO slot to hold a VideoAsset; a failure here
                // is caught and logged by the outer catch.
                VideoAsset videoAsset = (VideoAsset) adModel.getAsset(AssetSlot.VIDEO);

                // Runs when the engine reports progress for this pass and treats it as the end of
                // a pass: it rewinds, resets frame state, and either loops or stops and offers a
                // replay.
                VideoPlayer.ProgressListener progressListener = new VideoPlayer.ProgressListener() {
                    @Override
                    public void onProgress(final int progress) {
                        // A callback that arrives after the handler is gone is dropped.
                        if( CardVideoPlayer.this.mainHandler == null ) {
                            return;
                        }

                        CardVideoPlayer.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The next fresh start begins at 0 ms.
                                    CardVideoPlayer.this.playbackPosition = 0;

                                    // destroy() sets initialized to true, so the cover reload is
                                    // skipped on a destroyed card.
                                    if (CardVideoPlayer.this.coverImage != null) {
                                        frameRendered = false;
                                        if( !initialized ) {
                                            loadImage(AssetSlot.COVER, coverImage);
                                        }
                                    }

                                    // Non-repeating pass: records whether the replay should
                                    // restore sound, marks the video as played, moves to a fresh
                                    // tracking key so the old one cannot be resumed, and hides the
                                    // card.
                                    if( !isAutoRepeat() ) {
                                        watchAgainShown = filter.isMuted() ? false : true;
                                        videoStarted = true;
                                        trackingKey = buildTrackingKey(adFormat, adModel);
                                        hide();
                                    }

                                    if( adPresenter != null ) {
                                        adPresenter.onPlaybackEnd(progress);

                                        // A repeating pass reports a new start at once, so
                                        // presenter events and the progress indicator begin a
                                        // fresh cycle right after the end.
                                        if( isAutoRepeat() ) {
                                            adPresenter.onPlayResume();
                                        }
                                    }

                                    if( progressIndicator != null ) {
                                        progressIndicator.notifyFinished();
                                        if( isAutoRepeat() ) {
                                            progressIndicator.notifyReady();
                                        }
                                    }

                                    if( progressView != null ) {
                                        progressView.enableSkip();
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
                    }
                };

                // Both calls take the same arguments except the render target: the SurfaceView
                // mode passes the holder, texture mode the Surface; volume is 0.0 when expanded
                // (muted) and 1.0 otherwise, and playback starts at playbackPosition.
                if( AppConfig.cacheDisabled ) {
                    filter.playFromFile(
                        adPresenter,
                        trackingKey,
                        surfaceHolder,
                        expanded ? 0.0f : 1.0f,
                        getVideoFilePath(videoAsset),
                        isAutoRepeat(),
                        playbackPosition,
                        readyListener,
                        errorStateListener,
                        errorListener,
                        progressListener);
                }
                else {
                    filter.playWithSurface(
                        adPresenter,
                        trackingKey,
                        videoSurface,
                        expanded ? 0.0f : 1.0f,
                        getVideoFilePath(videoAsset),
                        isAutoRepeat(),
                        playbackPosition,
                        readyListener,
                        errorStateListener,
                        errorListener,
                        progressListener);
                }
            } catch (Exception e) { Logger.logException(e); }
        } // run
    }; // playRunnable

    /**
     * Posts tryStartProgress() to the main thread when the engine calls back, so that frame
     * polling starts once the engine is ready.
     */
    private MediaPreparedListener readyListener = new MediaPreparedListener() {
        @Override
        public void onCompletion(MediaEngine mediaEngine) {
            if( mainHandler != null ) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tryStartProgress();
                        } catch (Exception e) { Logger.logException(e); }
                    }
                });
            }
        }
    };

    /**
     * Runs progressUpdater only while playback is requested; in prepared mode at once, otherwise
     * after 150 ms, which gives a non-surface engine time before the first poll.
     */
    private void tryStartProgress() {
        if( playRequested ) {
            if( filter.isPrepared() )
            {
                progressUpdater.run();
            }
            else if( mainHandler != null ) {
                mainHandler.postDelayed(progressUpdater, 150);
            }
        }
    }

    /**
     * Engine error state: posts resetPlayback() (through handleFailure) to the main thread, or
     * drops it when the handler is gone.
     */
    private MediaErrorListener errorStateListener = new MediaErrorListener() {
        @Override
        public void onMediaError(final MediaEngine streamHandler) {
            if( mainHandler != null ) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleFailure(streamHandler);
                        } catch (Exception e) { Logger.logException(e); }
                    }
                });
            }
        }
    };

    /**
     * Passes the engine's error to onVideoError(), whose result, always true, goes back to the
     * engine.
     */
    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public boolean onError(MediaEngine mediaEngine, JSONObject error) {
            return onVideoError(mediaEngine, error);
        } // onError
    };

    /**
     * Polls until the video is visibly playing, then calls showEndState() once, and stops
     * rescheduling once the duration is known. It ends quietly when playback is no longer
     * requested, and it calls hide() when another URL has taken the engine.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if( filter == null || mainHandler == null ) {
                    return;
                }

                if( !playRequested ) {
                    return;
                }

                // The key was taken by another card, so this card stops instead of polling an
                // engine it no longer holds.
                if( !filter.isCurrentUrl(trackingKey) ) {
                    hide();
                    return;
                }

                if( filter.isPlayingUrl(trackingKey) ) {
                    // Reads the engine's duration when none is known or when it came from the
                    // asset; only a positive value is kept. With videoDuration -1 and an engine
                    // value of 0, the next poll tries again; with an asset value and 0, the asset
                    // value stays.
                    if (videoDuration == -1 || durationPending) {
                        durationPending = false;
                        int duration = filter.getDuration();

                        if (duration > 0) {
                            videoDuration = duration;

                            if (countdownView != null) {
                                // A positive playPosition overrides the duration on the countdown,
                                // for example playPosition 15000 with a 30000 ms video starts the
                                // countdown at 15000.
                                if (playPosition > 0) {
                                    // Set countdown view using playPosition
                                    countdownView.setDurationMs((int) playPosition);
                                } else {
                                    // Set countdown view with video duration
                                    countdownView.setDurationMs(videoDuration);
                                }
                            }

                            if (progressIndicator != null) {
                                progressIndicator.setOffset(videoDuration);
                            }
                        }
                    }

                    // Without a prepared engine the video counts as visible at once; otherwise
                    // polling waits until frameRendered is set by the first texture update or by
                    // surface creation.
                    if (!filter.isPrepared() || frameRendered) {
                        if (!coverShown) {
                            showEndState();
                        }
                        // Polling ends once a frame is visible and the duration is known; a
                        // visible frame with duration still -1 keeps polling only to read the
                        // duration, and showEndState() is not repeated because coverShown is now
                        // true.
                        if (videoDuration != -1) {
                            return;
                        }
                    }
                }

                // Polls again after 33 ms, about 30 times a second, until the return above is
                // reached or playback is no longer requested.
                mainHandler.postDelayed(progressUpdater, 33);
            }
            catch( Exception e ) { Logger.logException(e); }
        } // run
    }; // progressUpdater

    /**
     * Position ticker started by showEndState() and stopped by resetPlayback(): every 15 ms it
     * syncs playbackPosition and passes it to each TickListener; it hides the card if the key lost
     * the engine.
     */
    protected Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if( filter == null || !filter.isCurrentUrl(trackingKey) ) {
                    hide();
                    return;
                }

                syncPlaybackPosition();

                if( adPresenter != null ) {
                    // Marks the presenter as replaying the first time this key plays unmuted; the
                    // isReplaying() check keeps it from being set on every tick.
                    if( filter.isPlayingUrl(trackingKey) &&
                        !adPresenter.isReplaying() &&
                        !filter.isMuted() ) {
                        adPresenter.setReplaying(true);
                    }
                }

                // Each registered child (countdown, wave bars, presenter, indicator, progress
                // view) gets the same position in milliseconds.
                for( TickListener action : timedActions ) {
                    action.tick(playbackPosition);
                }

                if(mainHandler != null) {
                    mainHandler.postDelayed(progressRunnable, 15);
                }
            }
            catch( Exception e ) { Logger.logException(e); }
        } // run
    }; // progressRunnable

    public CardVideoPlayer(Context context, AdFormat adFormat, AdUnit adUnit, ViewFactory.ViewListener viewListener)
    {
        super(context, adFormat, adUnit, viewListener);

        // registerChildren() in onLayoutCreated() adds to this list, and the play, pause, resume
        // and stop loops iterate it.
        timedActions = new ArrayList<>();

        this.adVideoUrl = SdkManager.getInstance(this.context).getAdUnitId();

        // After the card stays off screen past the tracker's timeout, the engine hold is released,
        // a new key is built so no old pass resumes, the position rewinds to 0 and the cover is
        // reloaded unless the card is destroyed.
        adPresenter.setOffScreenListener(new ViewabilityTracker.OffScreenListener() {
            @Override
            public void onOffScreenTimeout() {
                if( filter != null && filter.isCurrentUrl(trackingKey) ) {
                    filter.releaseUrl(trackingKey);
                }
                trackingKey = buildTrackingKey(CardVideoPlayer.this.adFormat, CardVideoPlayer.this.adModel);
                playbackPosition = 0;
                frameRendered = false;
                if( coverImage != null && !initialized ) {
                    loadImage(AssetSlot.COVER, coverImage);
                }
            }
        });
        // Forwards each overlay event to one adCallback method under a fixed pairing that does not
        // follow the method names; with no adCallback each event is dropped.
        addOverlayListener(new ViewabilityTracker.AdEventListener() {
            @Override
            public void onAdReady() {
                if( adCallback != null ) {
                    adCallback.onSkip();
                }
            }

            @Override
            public void onAdUrls(List<String> urls) {
                if( adCallback != null ) {
                    adCallback.setUrls(urls);
                }
            }

            @Override
            public void onAdPlayed() {
                if( adCallback != null ) {
                    adCallback.onMute();
                }
            }

            @Override
            public void onAdOpened() {
                if( adCallback != null ) {
                    adCallback.onUnmute();
                }
            }

            @Override
            public void onAdResumed() {
                if( adCallback != null ) {
                    adCallback.onFullScreen();
                }
            }

            @Override
            public void onAdExpanded() {
                if( adCallback != null ) {
                    adCallback.onExitFullScreen();
                }
            }

            @Override
            public void onAdMuted() {
                if( adCallback != null ) {
                    adCallback.onHide();
                }
            }

            @Override
            public void onAdClosed() {
                if( adCallback != null ) {
                    adCallback.onError();
                }
            }

            @Override
            public void onAdClicked() {
                if( adCallback != null ) {
                    adCallback.onFinish();
                }
            }

            @Override
            public void onAdCompleted() {
                if( adCallback != null ) {
                    adCallback.onClose();
                }
            }
        });

        // The SurfaceView mode starts without repeat. applyProperties() and setAutoRepeat()
        // can still set autoRepeat later.
        if( AppConfig.cacheDisabled ) {
            autoRepeat = false;
        }
    }

    /**
     * The engine argument is ignored; every error state ends in resetPlayback().
     */
    private void handleFailure(MediaEngine streamHandler) {
        resetPlayback();
    }

    /**
     * Bar geometry for the audio wave view, each value read from the device's layout table. The
     * minimum offset is four bar widths less three overlaps, e.g. width 10 and overlap 2 give 40 -
     * 6 = 34.
     */
    private AudioWaveLayout.WaveResources createAudioWaveMetrics() {
        AudioWaveLayout.WaveResources audioWaveMetrics = new AudioWaveLayout.WaveResources() {
            @Override
            public int getMinOffset() {
                return getBarWidth() * 4 - (getOverlap() * 3);
            }

            @Override
            public int getMaxOffset() {
                return deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.STREAM_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getJitterRange() {
                return deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.STREAM_AUDIO_WAVE_MARGIN_LEFT);
            }

            @Override
            public int getStepHeight() {
                return deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.STREAM_AUDIO_WAVE_MARGIN_TOP);
            }

            @Override
            public int getTopInset() {
                return deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
            }

            @Override
            public int getBarHeight() {
                return deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
            }

            @Override
            public int getBarWidth() {
                return deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.STREAM_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getBottomInset() {
                return deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);
            }

            @Override
            public int getOverlap() {
                return deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN);
            }

            @Override
            public Drawable getTopDrawable() {
                return resourceLoader.loadDrawable("stream_eq_shadow_top.png");
            }

            @Override
            public Drawable getMiddleDrawable() {
                return resourceLoader.loadDrawable("stream_eq_shadow_bottom.png");
            }

            @Override
            public Drawable getActiveDrawable() {
                return resourceLoader.loadDrawable("stream_eq_on.png");
            }

            @Override
            public Drawable getIdleDrawable() {
                return resourceLoader.loadDrawable("stream_eq_off.png");
            }
        };

        return audioWaveMetrics;
    }

    /**
     * Copies the engine position into playbackPosition only while this key is playing and the
     * value lies within 0..videoDuration; while videoDuration is still -1 every position, even 0,
     * is above it and the old value stays. With a 30000 ms video, 30050 is ignored.
     */
    private void syncPlaybackPosition() {
        if( filter == null || !filter.isPlayingUrl(trackingKey) ) {
            return;
        }

        int currentPosition = filter.getCurrentPosition();
        if( currentPosition < 0 ) {
            return;
        }
        else if( currentPosition > videoDuration ) {
            return;
        }

        playbackPosition = currentPosition;
    }

    /**
     * Size comes from the layout table; the top margin is half the gap between the scaled video
     * height and the button height, e.g. (400 - 100) / 2 = 150.
     */
    private RelativeLayout.LayoutParams createWatchAgainParams() {
        RelativeLayout.LayoutParams watchAgainButtonParams = new RelativeLayout.LayoutParams(
                deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.WATCH_AGAIN_WIDTH),
                deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.WATCH_AGAIN_HEIGHT));

        watchAgainButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        watchAgainButtonParams.topMargin = (getScaledHeight(AssetSlot.VIDEO) - deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.WATCH_AGAIN_HEIGHT)) / 2;

        return watchAgainButtonParams;
    }

    /**
     * Unmutes: clears expanded, resets the bars, shows the sound-on horn icon and, only if this
     * key is playing, unmutes the engine and reports the volume end to the presenter.
     */
    @Override
    public void onPaused() {
        expanded = false;

        if( audioWaveView != null ) {
            audioWaveView.resetBars();
        }
        if( audioHornView != null ) {
            audioHornView.setBackgroundDrawable(resourceLoader.loadDrawable("stream_audio_on.png"));
        }

        if( filter != null && filter.isPlayingUrl(trackingKey) ) {
            filter.setMuted(expanded);
            if( adPresenter != null ) {
                adPresenter.onVolumeEnd();
            }
        }
    }

    @Override
    protected RelativeLayout.LayoutParams copyContainerLayoutParams() {
        return getVideoPlayerParams();
    }

    /**
     * Returns playbackPosition in milliseconds as kept by syncPlaybackPosition().
     */
    @Override
    public int getPreferredOrientation() {
        return playbackPosition;
    }

    /**
     * Fills videoDuration from the asset when it is still unknown and sets durationPending so
     * progressUpdater replaces it with the engine's value once playback runs; -1 is returned when
     * there is no VIDEO asset.
     */
    @Override
    public int getAdPosition() {
        if( videoDuration == -1 && adModel.hasAsset(AssetSlot.VIDEO) ) {
            VideoAsset videoAsset = (VideoAsset) adModel.getAsset(AssetSlot.VIDEO);
            videoDuration = videoAsset.getDuration();
            durationPending = true;
        }

        return videoDuration;
    }

    /**
     * Builds the container for SurfaceView mode; the surface gets id 200 and the video size
     * without the top margin.
     */
    protected RelativeLayout createSurfaceLayout(SurfaceView surfaceView) {
        RelativeLayout videoPlayerLayout = new RelativeLayout(context);
        videoPlayerLayout.setLayoutParams(getVideoPlayerParams());
        videoPlayerLayout.setId(contentViewId);

        surfaceView.setId(200);
        surfaceView.setLayoutParams(getVideoSurfaceParams());
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // With no frame callback in this mode, creating the surface marks a frame as
                // rendered, which lets progressUpdater call showEndState() on its next poll.
                videoSurface = surfaceHolder.getSurface();
                surfaceReady = true;
                frameRendered = true;
                Logger.logWarning(CardVideoPlayer.this + " surfaceCreated");
                if( playRequested ) {
                    playVideo();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // The Surface from the holder is released and cleared, so playRunnable waits for a
                // new surfaceCreated before playing in prepared mode.
                videoSurface.release();
                videoSurface = null;
                frameRendered = false;
                Logger.logWarning(CardVideoPlayer.this + " surfaceDestroyed ");
            }
        };
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(surfaceCallback);
        surfaceView.setOnTouchListener(getOverlayTouchListener());

        videoPlayerLayout.addView(surfaceView);

        return videoPlayerLayout;
    }

    /**
     * Builds the container for texture mode; without a prepared engine it returns the empty
     * container and leaves the null texture view unused.
     */
    protected RelativeLayout createTextureLayout(SnapshotTextureView textureView) {
        RelativeLayout videoPlayerLayout = new RelativeLayout(context);
        videoPlayerLayout.setLayoutParams(getVideoPlayerParams());
        videoPlayerLayout.setId(contentViewId);

        if( filter == null || !filter.isPrepared() ) {
            return videoPlayerLayout;
        }

        textureView.setId(200);
        textureView.setLayoutParams(getVideoSurfaceParams());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // A new texture has no frame yet; the old Surface is released before the new one
                // replaces it so that only one stays open.
                frameRendered = false;
                Logger.logWarning(CardVideoPlayer.this + " onSurfaceTextureAvailable");
                if( videoSurface != null ) {
                    videoSurface.release();
                }
                videoSurface = new Surface(surfaceTexture);
                surfaceReady = true;
                if( playRequested ) {
                    playVideo();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                frameRendered = false;
                surfaceReady = false;
                Logger.logWarning(CardVideoPlayer.this + " onSurfaceTextureDestroyed ");
                // Returning false tells Android that this code, not the view, releases the
                // SurfaceTexture; only frame and ready state are reset here.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                // The first texture update while this key plays marks the video as visible for
                // progressUpdater.
                if( !frameRendered && filter.isPlayingUrl(trackingKey) ) {
                    frameRendered = true;
                }
            }
        });
        textureView.setOnTouchListener(getOverlayTouchListener());

        videoPlayerLayout.addView(textureView);

        return videoPlayerLayout;
    }

    /**
     * Joins the storage directory and the asset file name by plain concatenation, so any separator
     * must come from getDirectory().
     */
    protected String getVideoFilePath(VideoAsset asset) {
        StorageManager storageManager = StorageManager.getInstance(context);
        String cacheFolder = storageManager.getDirectory();
        return cacheFolder + asset.getFileName();
    }

    /**
     * Builds the child views in a fixed order: video container, cover, wave and horn unless the
     * speaker is hidden, countdown, icons, and the replay overlay only when not repeating at this
     * moment. Children are registered last, so null ones are skipped.
     */
    @Override
    protected void onLayoutCreated(RelativeLayout root) {
        super.onLayoutCreated(root);
        root.setEnabled(true);

        videoContainer = createVideoContainer();

        coverImage = getContentSize();

        if( !hideSpeaker ) {
            audioWaveView = createAudioWaveView();
        }

        if( !hideSpeaker ) {
            audioHornView = createAudioHornButton();
        }

        if( !hideCountdown ) {
            countdownView = createCountdownView();
            countdownView.setEnlarged(fullScreen);
        }

        if( !hideWifiTag ) {
            adIconView = createAdIcon(false, 0);
        }

        if( !hideSponsorIcon ) {
            sponsorIconView = createPositionedIcon(deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.AD_SPONSOR_ICON_W),
                                                   deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.AD_SPONSOR_ICON_H),
                                                   deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.AD_SPONSOR_ICON_MG),
                                                   false, 0, false, false);
        }

        // Overlay and replay button are created only here, so turning auto-repeat off after layout
        // leaves them null and the replay UI does not appear.
        if( !isAutoRepeat() ) {
            overlayImage = createOverlayView();
            watchAgainButton = createWatchAgainButton();
        }

        progressIndicator = VideoTimeTracker.create(adModel, adCallback);

        registerChildren(new TickListener[]{ audioWaveView, countdownView, adPresenter, progressIndicator, progressView });
    }

    /**
     * Reads VIDEO_AUTO_REPEAT after the parent applies its properties; a non-boolean value throws
     * a ClassCastException and a null one throws on unboxing, each caught and logged while the
     * remaining keys are still read.
     */
    @Override
    public void applyProperties(Map<String, Object> properties) {
        super.applyProperties(properties);

        if( properties == null ) {
            return;
        }

        for( String propertyKey : properties.keySet() ) {
            try {
                if( propertyKey.equals("VIDEO_AUTO_REPEAT") ) {
                    autoRepeat = (boolean) properties.get(propertyKey);
                    continue;
                }
            }
            catch (Throwable t) {
                Logger.logException(t);
            }
        }
    }

    /**
     * Appends non-null children in array order; a child passed twice is ticked twice.
     */
    protected void registerChildren(TickListener[] children) {
        for( TickListener child : children ) {
            if( child != null ) {
                timedActions.add(child);
            }
        }
    }

    /**
     * Logs the error and always returns true; playback is reset, on the main thread, only once
     * playback has become visible (coverShown) and the handler exists.
     */
    protected boolean onVideoError(MediaEngine mediaEngine, JSONObject error) {
        Logger.logVerboseTagged("CARD_VIDEO_PLAYER", "onError, %s", error.toString());
        if( !coverShown || mainHandler == null ) {
            return true;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    resetPlayback();
                } catch (Exception e) { Logger.logException(e); }
            }
        });
        return true;
    }

    /**
     * When the container is narrower than half the screen only the dimming overlay shows, e.g. 500
     * / 1080 = 0.46; otherwise the replay button shows too. A container not yet laid out has width
     * 0 and counts as narrow.
     */
    protected void updateOverlayVisibility() {
        float videoRatio = (float)videoContainer.getWidth() / (float)deviceSize.getScreenWidth();
        if( videoRatio < 0.5f ) {
            ThreadUtils.setVisibility(View.VISIBLE, overlayImage);
        }
        else {
            ThreadUtils.setVisibility(View.VISIBLE, overlayImage, watchAgainButton);
        }
    }

    protected void hideOverlay() {
        ThreadUtils.setVisibility(View.GONE, overlayImage, watchAgainButton);
    }

    /**
     * Outer container: content width by the scaled video height, centred, offset by the border
     * size; the inner surface uses the same size without the margin.
     */
    protected RelativeLayout.LayoutParams getVideoPlayerParams() {
        RelativeLayout.LayoutParams videoPlayerLayoutParams = new RelativeLayout.LayoutParams(contentWidth, getScaledHeight(AssetSlot.VIDEO));
        videoPlayerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoPlayerLayoutParams.topMargin = borderSize;
        return videoPlayerLayoutParams;
    }

    protected RelativeLayout.LayoutParams getVideoSurfaceParams() {
        RelativeLayout.LayoutParams videoPlayerLayoutParams = new RelativeLayout.LayoutParams(contentWidth, getScaledHeight(AssetSlot.VIDEO));
        videoPlayerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return videoPlayerLayoutParams;
    }

    /**
     * Chooses SurfaceView or texture mode from AppConfig.cacheDisabled; in texture mode without a
     * prepared engine a null view is passed and createTextureLayout() returns an empty container.
     */
    protected RelativeLayout createVideoContainer() {
        if( AppConfig.cacheDisabled ) {
            surfaceView = new SurfaceView(context);
            return createSurfaceLayout(surfaceView);
        }
        else
        {
            if( filter.isPrepared() ) {
                videoTextureView = new SnapshotTextureView(context);
            }
            return createTextureLayout(videoTextureView);
        }
    }

    /**
     * The cover lines up with the top of the content view (contentViewId) and uses the cover
     * asset's scaled height.
     */
    protected RelativeLayout.LayoutParams createCoverParams() {
        RelativeLayout.LayoutParams videoCoverParams = new RelativeLayout.LayoutParams(contentWidth, getScaledHeight(AssetSlot.COVER));
        videoCoverParams.addRule(RelativeLayout.ALIGN_TOP, contentViewId);
        videoCoverParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return videoCoverParams;
    }

    /**
     * Black background at alpha 128 of 255, starting hidden, disabled and not clickable;
     * updateNarrowScreen() enables it as a replay target on narrow widths.
     */
    protected ImageView createOverlayView() {
        ImageView overlayView = new ImageView(context);
        overlayView.setBackgroundColor(Color.BLACK);
        overlayView.setLayoutParams(createCenterLayoutParams());
        overlayView.getBackground().setAlpha(128);
        overlayView.setVisibility(View.GONE);
        overlayView.setEnabled(false);
        overlayView.setClickable(false);
        return overlayView;
    }

    protected ImageButton createWatchAgainButton() {
        final ImageButton watchAgainButton = new ImageButton(context);
        watchAgainButton.setLayoutParams(createWatchAgainParams());
        watchAgainButton.setVisibility(View.GONE);
        watchAgainButton.setBackgroundDrawable(resourceLoader.loadDrawable("btn_watch_again.png"));
        // show() refuses to play while the replay button is visible, so hideOverlay() must run
        // first; a pending watchAgainShown unmutes through onPaused() before the replay.
        watchAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( adPresenter != null ) {
                    adPresenter.onPlayComplete();
                }
                if( watchAgainShown ) {
                    watchAgainShown = false;
                    onPaused();
                }
                hideOverlay();
                show();
            }
        });
        return watchAgainButton;
    }

    /**
     * Square button sized from CARD_VIDEO_HORN_SIZE at the top left; its first icon follows the
     * current mute state (expanded shows sound off).
     */
    protected ScalableImageView createAudioHornButton() {
        int audioSwitchButtonSize = CardVideoPlayer.this.deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.CARD_VIDEO_HORN_SIZE);
        RelativeLayout.LayoutParams creationButtonParams = new RelativeLayout.LayoutParams(audioSwitchButtonSize, audioSwitchButtonSize);
        creationButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        creationButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        final ScalableImageView audioHornButton = new ScalableImageView(context, audioSwitchButtonSize, audioSwitchButtonSize, DisplayController.DisplayMode.NORMAL);
        audioHornButton.setLayoutParams(creationButtonParams);
        audioHornButton.setBackgroundDrawable( resourceLoader.loadDrawable(expanded ? "stream_audio_off.png" : "stream_audio_on.png") );
        audioHornButton.setOnTouchListener(touchListener);
        return audioHornButton;
    }

    /**
     * Works only in texture mode with a cover: detaches the old drawable's callback, drops the
     * cover bitmap, tags it NONE and recycles the texture snapshot used by stopVideo().
     */
    protected void clearCover() {
        if( coverImage == null || videoTextureView == null ) {
            return;
        }

        Drawable oldDrawable = coverImage.getBackground();
        if( oldDrawable != null ) {
            oldDrawable.setCallback(null);
        }

        coverImage.setBackgroundDrawable(null);
        coverImage.setTag(BaseAdView.SortOrder.NONE);

        videoTextureView.recycleSnapshot();
    }

    @Override
    public View.OnTouchListener getOverlayTouchListener() {
        return touchListener;
    }

    /**
     * Returns null when the model has no COVER asset; otherwise a white, stretch-to-fit image
     * loaded from that slot.
     */
    protected ImageView getContentSize() {
        if( !adModel.hasAsset(AssetSlot.COVER) ) {
            return null;
        }

        RelativeLayout.LayoutParams videoCoverParams = createCoverParams();

        ImageView videoCoverImage = new ImageView(context);
        videoCoverImage.setBackgroundColor(Color.WHITE);
        videoCoverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        videoCoverImage.setLayoutParams(videoCoverParams);
        loadImage(AssetSlot.COVER, videoCoverImage);
        return videoCoverImage;
    }

    /**
     * Called once the video is visible: marks coverShown, starts the position ticker, shows
     * controls, reports resume and current volume state, removes the cover and snapshot, lets the
     * texture release on detach, and applies the narrow-width rules for the current width.
     */
    protected void showEndState() {
        coverShown = true;

        if (mainHandler != null) {
            mainHandler.post(progressRunnable);
        }

        if (countdownView != null) {
            countdownView.setVisibility(View.VISIBLE);
        }

        if( audioWaveView != null ) {
            audioWaveView.setVisibility(View.VISIBLE);
        }

        if( progressIndicator != null ) {
            progressIndicator.notifyReady();
        }

        if( adPresenter != null ) {
            adPresenter.onPlayResume();

            if (expanded) {
                adPresenter.onVolumeStart();
            } else {
                adPresenter.onVolumeEnd();
            }
        }

        showControls();
        hideOverlay();
        clearCover();

        if( videoTextureView != null ) {
            videoTextureView.setReleaseOnDetach(true);
        }

        updateNarrowScreen(videoContainer.getWidth());
    }

    /**
     * Pauses every ticker child, stops both polling runnables and hides the countdown and bars;
     * then it picks whether the cover comes back.
     */
    protected void resetPlayback() {
        coverShown = false;

        if( timedActions != null ) {
            for (TickListener listener : timedActions) {
                listener.pause();
            }
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(progressUpdater);
            mainHandler.removeCallbacks(progressRunnable);
        }

        if( countdownView != null ) {
            countdownView.setVisibility(View.GONE);
        }

        if( audioWaveView != null ) {
            audioWaveView.setVisibility(View.GONE);
        }

        // After a non-repeating pass that ended, the cover plus the replay overlay are shown.
        if (videoStarted && !isAutoRepeat()) {
            showCoverView();
            updateOverlayVisibility();
        }
        else {
            // In other cases the cover returns when there is no engine, when a prepared engine now
            // plays another key, or in SurfaceView mode; otherwise the paused texture keeps its
            // frame visible.
            if( filter == null || (filter.isPrepared() && !filter.isCurrentUrl(trackingKey)) || AppConfig.cacheDisabled ) {
                showCoverView();
                return;
            }
        }
    }

    protected AudioWaveLayout createAudioWaveView()
    {
        AudioWaveLayout.WaveResources audioWaveMetrics = createAudioWaveMetrics();

        // Height is the wave's maximum offset and margins come from its step height and jitter
        // range; the view is pinned to the top left.
        RelativeLayout.LayoutParams audioWaveViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                audioWaveMetrics.getMaxOffset());
        audioWaveViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        audioWaveViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        audioWaveViewParams.topMargin = audioWaveMetrics.getStepHeight();
        audioWaveViewParams.leftMargin = audioWaveMetrics.getJitterRange();

        AudioWaveLayout audioWaveView = AudioWaveLayout.create(context, audioWaveMetrics, audioWaveViewParams, DisplayController.DisplayMode.NORMAL);
        audioWaveView.setOnTouchListener(touchListener);

        return audioWaveView;
    }

    /**
     * The countdown starts from the asset's duration, or from playPosition when positive. With
     * hasVideoUrl() it sits at the left after the speaker, and without it at the top right.
     */
    protected CountdownLabel createCountdownView()
    {
        int duration = 0;

        if (adModel.hasAsset(AssetSlot.VIDEO)) {
            duration = ((VideoAsset) adModel.getAsset(AssetSlot.VIDEO)).getDuration();
        }
        
        if (playPosition > 0) {
            duration = (int)playPosition;
        }

        CountdownLabel countdownView = new CountdownLabel(context, duration, deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));

        if( hasVideoUrl() ) 
        {   
            countdownView.setAlign(Paint.Align.LEFT);

            int countdownHeight = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.STREAM_AUDIO_WAVE_HEIGHT);
            // Above the video and next to the speaker it uses the speaker-countdown height;
            // otherwise the wave height with a top margin.
            if(countdownAboveVideo && !hideSpeaker) {
                countdownHeight = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
            }
            RelativeLayout.LayoutParams countdownViewParams = new RelativeLayout.LayoutParams(deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH),
                                                                                              countdownHeight);
            countdownViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            countdownViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if(!countdownAboveVideo || hideSpeaker) {
                countdownViewParams.topMargin = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.CARD_V_COUNTDOWN_T_MG);
            }
            if( hideSpeaker ) {
                countdownViewParams.leftMargin = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
            }
            else {
                countdownViewParams.leftMargin = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);
            }
            countdownView.setLayoutParams(countdownViewParams);
        }
        else
        {
            RelativeLayout.LayoutParams countdownViewParams = new RelativeLayout.LayoutParams(deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH),
                    deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
            countdownViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            countdownViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            countdownViewParams.topMargin = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.CARD_V_COUNTDOWN_T_MG);
            countdownViewParams.rightMargin = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
            countdownView.setLayoutParams(countdownViewParams);
            countdownView.setAlign(Paint.Align.RIGHT);
        }

        return countdownView;
    }

    /**
     * True only when adVideoUrl is non-empty and hideAdIcon is false.
     */
    protected boolean hasVideoUrl() {
        return StringUtils.isEmpty(this.adVideoUrl) || hideAdIcon ? false : true;
    }

    protected boolean isAutoRepeat() {
        return this.autoRepeat;
    }

    /**
     * Runs playRunnable on the calling thread, not via the handler, so a call inside a surface
     * callback plays on the same pass.
     */
    protected void playVideo() {
        Logger.logVerboseTagged("CARD_VIDEO_PLAYER", "play video");
        playRunnable.run();
    }

    /**
     * Pauses this key if it holds the engine, sets pendingPlay so the next show() resumes, keeps
     * the texture attached for that resume, and resets the UI.
     */
    protected void stopVideo() {
        Logger.logVerboseTagged("CARD_VIDEO_PLAYER", "stop video");
        if( filter != null && filter.isCurrentUrl(trackingKey) ){
            filter.pauseUrl(trackingKey);

            // Show the last rendered frame as the cover while playback is stopped
            if( !videoStarted && (coverImage != null) && (videoTextureView != null) ) {
                final Bitmap videoSnapshot = videoTextureView.getSnapshot();
                if( (videoSnapshot == null ) || videoSnapshot.isRecycled() ) {
                    loadImage(AssetSlot.COVER, coverImage);
                }
                else {
                    coverImage.setTag(BaseAdView.SortOrder.LATEST);
                    coverImage.setBackgroundDrawable(new BitmapDrawable(videoSnapshot));
                }
                showCoverView();
            }
        }
        if( adPresenter != null ) {
            adPresenter.onPlayStop();
        }

        pendingPlay = true;

        if( videoTextureView != null ) {
            videoTextureView.setReleaseOnDetach(false);
        }

        resetPlayback();
    }

    /**
     * Shows the cover and hides every control and icon; showControls() applies the exact reverse.
     */
    protected void showCoverView() {
        ThreadUtils.setVisibility(View.VISIBLE, coverImage);
        ThreadUtils.setVisibility(View.GONE, 
            progressView, 
            audioHornView, 
            audioWaveView, 
            countdownView, 
            wifiTagView, 
            streamAudioPanel,
            adIconView,
            sponsorIconView);
    }

    protected void showControls() {
        ThreadUtils.setVisibility(View.GONE, coverImage);
        ThreadUtils.setVisibility(View.VISIBLE,
                progressView,
                audioHornView,
                audioWaveView,
                countdownView,
                wifiTagView,
                streamAudioPanel,
                adIconView,
                sponsorIconView);
    }

    /**
     * The wifi tag is added only when hasVideoUrl() is true; the countdown is added in either
     * case.
     */
    protected void attachCountdown(RelativeLayout root) 
    {
        if( hasVideoUrl() ) {
            addWifiTag(root); 
        }
        ThreadUtils.addViews(root, countdownView);
    }

    @Override
    public void setAutoRepeat(boolean autoRepeat) {
        // Turns repeat on or off.
        this.autoRepeat = autoRepeat;
    }

    /**
     * Posted 500 ms after a show() that had to wait for a surface; it only logs when none arrived.
     */
    private Runnable playbackTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if( !surfaceReady ) {
                Logger.logVerboseTagged("CARD_VIDEO_PLAYER", "Video can not play. Maybe hardware acceleration does not enable.");
            }
        }
    };

    /**
     * Tag sized from the layout table at the top right with the countdown margins, drawn at 80%
     * opacity.
     */
    protected void addWifiTag(RelativeLayout root) {
        int wifiTagWidth = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.M_TAG_W);
        int wifiTagHeight = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.MQ_TAG_H);
        RelativeLayout.LayoutParams wifiTagParams = new RelativeLayout.LayoutParams(wifiTagWidth, wifiTagHeight);
        wifiTagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        wifiTagParams.topMargin = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.CARD_V_COUNTDOWN_T_MG);
        wifiTagParams.rightMargin = deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
        wifiTagView = createImage(wifiTagWidth, wifiTagHeight, wifiTagParams);
        wifiTagView.setBackgroundDrawable(resourceLoader.loadDrawable("wifi_tag.png"));
        AlphaUtil.setAlpha(wifiTagView, 0.8f);
        root.addView(wifiTagView);
    }

    /**
     * Recomputes the layout params of each size-dependent child after the parent handles the new
     * width, then applies the narrow-width rules.
     */
    @Override
    protected void onWidthChanged(int width) {
        super.onWidthChanged(width);

        if( countdownView != null) {
            countdownView.setEnlarged(fullScreen);
        }
        if( videoContainer != null) {
            videoContainer.setLayoutParams(getVideoPlayerParams());
        }
        if( AppConfig.cacheDisabled && surfaceView != null ) {
            surfaceView.setLayoutParams(getVideoSurfaceParams());
        }
        else if( videoTextureView != null ) {
            videoTextureView.setLayoutParams(getVideoSurfaceParams());
        }
        if(coverImage != null) {
            coverImage.setLayoutParams(createCoverParams());
        }
        if( overlayImage != null ) {
            overlayImage.setLayoutParams(createCenterLayoutParams());
        }
        if( watchAgainButton != null ) {
            watchAgainButton.setLayoutParams(createWatchAgainParams());
        }

        updateNarrowScreen(width);
    }

    /**
     * On narrow widths the controls and replay button hide and the dimming overlay itself becomes
     * the replay target; otherwise controls return and, if the overlay is showing, so does the
     * replay button.
     */
    @Override
    protected void updateNarrowScreen(int width) {
        super.updateNarrowScreen(width);

        if( narrowScreen ) {
            ThreadUtils.setVisibility(View.GONE,
                    audioWaveView,
                    countdownView,
                    wifiTagView,
                    audioHornView,
                    streamAudioPanel,
                    watchAgainButton);

            if( overlayImage != null ) {
                overlayImage.setEnabled(true);
                overlayImage.setClickable(true);
                overlayImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( adPresenter != null ) {
                            adPresenter.onPlayComplete();
                        }
                        // Same replay steps as the replay button: report it, unmute if the last
                        // pass ended with sound, then show().
                        if( watchAgainShown ) {
                            watchAgainShown = false;
                            onPaused();
                        }
                        show();
                    }
                });
            }
        }
        else {
            ThreadUtils.setVisibility(View.VISIBLE,
                    audioWaveView,
                    countdownView,
                    wifiTagView,
                    streamAudioPanel,
                    audioHornView);
            if( overlayImage != null ) {
                overlayImage.setEnabled(false);
                overlayImage.setClickable(false);
                overlayImage.setOnClickListener(null);
                if( overlayImage.getVisibility() == View.VISIBLE && watchAgainButton != null ) {
                    watchAgainButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Refuses while the replay button is visible or when the parent refuses. Otherwise it marks
     * playback as requested and plays at once when no surface is needed or one is ready; if not,
     * the surface callback starts playback and a 500 ms timeout logs when none comes.
     */
    @Override
    public boolean show() {
        if( watchAgainButton != null && watchAgainButton.getVisibility() == View.VISIBLE ) {
            return false;
        }

        if( !super.show() ) {
            return false;
        }

        playRequested = true;
        videoStarted = false;

        if( !filter.isPrepared() || surfaceReady ) {
            playVideo();
        }
        else {
            mainHandler.postDelayed(playbackTimeoutTask, 500);
        }

        return true;
    }

    /**
     * Mutes first through onResumed(), cancels any pending play and frame polling, then stops only
     * a playback that was requested.
     */
    @Override
    public boolean hide() {
        if( !super.hide() ) {
            return false;
        }

        onResumed();

        if( mainHandler != null ) {
            mainHandler.removeCallbacks(playRunnable);
            mainHandler.removeCallbacks(progressUpdater);
        }

        if( playRequested ) {
            stopVideo();
        }
        playRequested = false;

        return true;
    }

    /**
     * After the parent accepts the impression, each ticker child resumes; endImpression() stops
     * them the same way.
     */
    @Override
    public boolean onImpression() {
        if( !super.onImpression() ) {
            return false;
        }

        if( timedActions != null && timedActions.size() > 0 ) {
            for( TickListener action : timedActions ) {
                action.resume();
            }
        }

        return true;
    }

    @Override
    public boolean endImpression() {
        if( !super.endImpression() ) {
            return false;
        }

        if( timedActions != null && timedActions.size() > 0 ) {
            for( TickListener action : timedActions ) {
                action.stop();
            }
        }

        return true;
    }

    /**
     * Sets initialized first, so late callbacks skip the cover reload, then frees the snapshot,
     * texture, holder callback and Surface, releases the engine key and cancels the play timeout
     * before the parent's destroy().
     */
    @Override
    public void destroy() {
        initialized = true;

        clearCover();

        if( videoTextureView != null ) {
            videoTextureView.destroy();
        }

        if( surfaceHolder != null ) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }

        if( videoSurface != null ) {
            videoSurface.release();
        }

        errorListener = null;

        if( filter != null ) {
            filter.releaseUrl(trackingKey);
        }
        mainHandler.removeCallbacks(playbackTimeoutTask);

        super.destroy();
    }

    /**
     * Returns the mute flag expanded as the answer.
     */
    @Override
    public boolean canAutoPlay() {
        return expanded;
    }

    /**
     * Mutes: sets expanded, idles the bars, shows the sound-off horn icon and, only if this key is
     * playing, mutes the engine and reports the volume start.
     */
    @Override
    public void onResumed() {
        expanded = true;

        if( audioWaveView != null ) {
            audioWaveView.setIdleBars();
        }
        if( audioHornView != null ) {
            audioHornView.setBackgroundDrawable(resourceLoader.loadDrawable("stream_audio_off.png"));
        }

        if( filter != null && filter.isPlayingUrl(trackingKey) ) {
            filter.setMuted(expanded);
            if( adPresenter != null ) {
                adPresenter.onVolumeStart();
            }
        }
    }
}
