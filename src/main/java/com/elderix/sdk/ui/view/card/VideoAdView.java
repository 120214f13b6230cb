/*
 * Plays an ad's cached video onto a TextureView, or onto a SurfaceView when
 * AppConfig.cacheDisabled is set, and layers cover, skip, speaker, audio-wave, tag and label views
 * over it. setContainer builds those views and fills timedActions with the TickListeners that
 * follow playback time. show marks the view started and calls playVideo, except that the texture
 * path first waits for a surface, whose callback then calls playVideo itself. playRunnable either
 * resumes a paused URL on filter or starts a fresh playback with completion, error and progress
 * listeners. progressUpdater then polls until the video has a duration and a frame and calls
 * onVideoPlaying, which starts progressRunnable to tick every component; hide, stopVideo and
 * onVideoPaused stop both loops and show the cover again.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AspectRatio;
import com.elderix.sdk.cache.LayoutConfig;
import com.elderix.sdk.cache.ReplayConfig;
import com.elderix.sdk.cache.SplashConfig;
import com.elderix.sdk.config.action.BreakAction;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.setting.SettingKey;
import com.elderix.sdk.model.format.ContentType;
import com.elderix.sdk.model.format.CreativeFormat;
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
import app.filetask.CountdownView;
import app.filetask.ErrorListener;
import app.filetask.MediaEngine;
import app.filetask.MediaErrorListener;
import app.filetask.ScalableImageView;
import app.filetask.SlidingHintView;
import app.filetask.SnapshotTextureView;
import app.filetask.VideoTimeTracker;
import app.filetask.ViewableLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class VideoAdView extends BaseAdView {
    /**
     * View id of the speaker button inside speakerLayout, set in the static block below; onPaused
     * and onResumed find the button by this id to swap its icon.
     */
    private static final int speakerId;

    /**
     * Optional extra TickListener that registerComponents hands to addComponents; it stays null
     * unless assigned, and addComponents skips null entries.
     */
    protected TickListener skipComponent = null;

    /**
     * Video view returned by createVideoView; its id is the anchor for the ad icon and the sponsor
     * icon, so it must exist before either is built.
     */
    protected View baseView = null;

    /**
     * Surface the video renders into: built from the SurfaceTexture on the texture path, taken
     * from the holder on the surface path; playRunnable does nothing on the texture path while it
     * is null.
     */
    protected Surface surface = null;

    /**
     * Built only when hasReplayButton returns true: on non-splash formats the translucent mask is
     * itself the replay target, on splash2 it is the darker backing for replayButton.
     */
    protected ScalableImageView replayMask = null;
    /**
     * Image shown whenever the video is not drawing, holding either the cover asset or a snapshot
     * of the last frame taken by stopVideo.
     */
    protected ScalableImageView coverView = null;
    protected CountdownLabel adInfoView = null;
    protected ScalableImageView tagView = null;
    protected AudioWaveLayout audioWaveView = null;
    protected View speakerLayout = null;
    protected ImageButton replayButton = null;
    protected ImageButton closeButton = null;

    /**
     * Set by the surface callbacks; show reads it on the texture path to decide whether to play
     * now or wait.
     */
    protected boolean surfaceReady = false;
    /**
     * Set by onVideoEnded and cleared by playVideo; while true, show and the surface callbacks do
     * not start playback on their own.
     */
    protected boolean videoEnded = false;
    /**
     * True from onVideoPlaying until onVideoPaused; handleError posts a pause only while it is
     * set.
     */
    protected boolean playing = false;
    /**
     * Set by show and cleared by hide; progress polling and surface-triggered playback run only
     * while it is true.
     */
    protected boolean started = false;
    /**
     * Result of isRatioSupported, fixed in the constructor; it gates every visibility change of
     * adInfoView.
     */
    protected boolean hasAdInfo = false;
    /**
     * Texture path: true once onSurfaceTextureUpdated reports a frame; surface path: true as soon
     * as the surface exists. progressUpdater waits on it before reporting playback.
     */
    protected boolean frameAvailable = false;
    /**
     * Makes progressUpdater read the duration from the player again even though duration is
     * already set; getAdPosition raises it after taking the asset's duration.
     */
    protected boolean seekRequested = false;
    /**
     * Records whether the player was unmuted when a playback ended and the view was hidden for a
     * restart.
     */
    protected boolean needsRedraw = false;

    /**
     * Shared static id that setContainer gives to both audioWaveView and speakerLayout;
     * createTagView places the tag to the right of the view carrying it.
     */
    protected static final int layoutId = ThreadUtils.generateViewId();

    static {
        speakerId = ThreadUtils.generateViewId();
    }

    /**
     * Created in setContainer and also added to timedActions; receives the duration through
     * setOffset and ready and finished notifications.
     */
    protected VideoTimeTracker videoTimeTracker = null;

    /**
     * ReplayConfig sizes, used for splash2 ads that CreativeFormat.isSupported accepts and by
     * isRatioSupported, so it must be loaded before that call.
     */
    protected ReplayConfig audioSizeConfig = null;
    /**
     * SplashConfig sizes, used for the remaining splash2 ads.
     */
    protected SplashConfig videoSizeConfig = null;

    /**
     * Countdown shown in the top-right corner; its timeout enables skipMask.
     */
    protected CountdownView skipView = null;
    /**
     * Clickable top-right area that stays disabled until the countdown in skipView times out.
     */
    protected ScalableImageView skipMask = null;

    /**
     * Last accepted playback position, in the units of duration; it is the start offset for each
     * fresh playback and is reset to 0 when a playback ends or the view times out off screen.
     */
    private int currentPosition = 0;
    /**
     * -1 until known, then filled from the video asset by getAdPosition or from the player by
     * progressUpdater; while it is -1, updatePosition rejects every position because none lies in
     * 0..-1.
     */
    private int duration = -1;

    /**
     * Set only on the texture path, so on the surface path the snapshot, release-on-detach and
     * recycle steps are all skipped.
     */
    private SnapshotTextureView textureView = null;

    /**
     * These three are set only on the surface path, when AppConfig.cacheDisabled holds.
     */
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private SurfaceHolder.Callback surfaceCallback = null;

    /**
     * Set by stopVideo so the next playRunnable resumes the paused URL instead of starting over;
     * cleared once a resume happens or becomes impossible.
     */
    protected boolean pendingPlay = false;
    /**
     * Set by the progress listener before it hides the view so stopVideo keeps the cover image
     * instead of a snapshot; show clears it.
     */
    protected boolean restarting = false;

    public VideoAdView(Context context, AdFormat adFormat,
            AdUnit adModel, ViewFactory.ViewListener viewListener) {
        super(context, adFormat, adModel, viewListener);

        // Both size configs are loaded before isRatioSupported runs, because that method reads
        // audioSizeConfig for supported splash2 ads.
        videoSizeConfig = SplashConfig.getInstance(this.context);
        audioSizeConfig = ReplayConfig.getInstance(this.context);

        hasAdInfo = isRatioSupported();

        timedActions = new ArrayList<TickListener>();
    }

    /**
     * Returns false here; when an override returns true, the end of a playback reports a new start
     * instead of hiding the view, and the value is also passed to both play calls.
     */
    protected boolean getContentSize() {
        return false;
    }

    /**
     * A media error is handled exactly like the end of the video: videoEnded is set and the pause
     * path runs, so no automatic restart happens until playVideo is called again.
     */
    private void onPlaybackError(MediaEngine engine) {
        onVideoEnded();
    }

    /**
     * playRunnable runs directly when playVideo calls it, and hide also removes any posted copy
     * from mainHandler. It resumes when pendingPlay is set, the key is still current and the
     * texture is usable, and otherwise starts a fresh playback from currentPosition.
     */
    protected Runnable playRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (filter == null)
                    return;

                // The texture path cannot play without a surface; onSurfaceTextureAvailable calls
                // playVideo again once one exists.
                if (!AppConfig.cacheDisabled && surface == null)
                    return;

                // Another key owns the player, so the paused playback is gone; the pending resume
                // is dropped and a fresh playback starts below.
                if (!filter.isCurrentUrl(trackingKey)) {
                    pendingPlay = false;
                    
                } else {
                    if (pendingPlay) {
                        // Without a texture view there is nothing to resume onto, so the flag is
                        // dropped and a fresh playback starts.
                        if (!AppConfig.cacheDisabled && textureView == null) {
                            pendingPlay = false;
                            
                        } else if (!AppConfig.cacheDisabled && !textureView.isAvailable()) {
                            // texture not available yet: start a fresh playback below
                        } else {
                            // Resume path: mute state and the surface are applied again because
                            // the texture callback may have replaced the surface while paused; the
                            // early return skips the fresh start.
                            filter.setMuted(expanded);

                            if (!AppConfig.cacheDisabled)
                                filter.setSurface(surface);

                            filter.resumeUrl(trackingKey);
                            pendingPlay = false;

                            // Restarts the wait for duration and first frame, which ends in
                            // onVideoPlaying.
                            startProgressPolling();

                            if (adPresenter != null)
                                adPresenter.onPlayResume();

                            return;
                        }
                    }
                }

                // Any playback still held under this key is released so the fresh one starts
                // cleanly at currentPosition.
                if (filter.isPlayingUrl(trackingKey))
                    filter.releaseUrl(trackingKey);

                // The cast expects the VIDEO slot to hold a VideoAsset; buildVideoUrl takes the
                // file name from it.
                VideoAsset video = (VideoAsset) adModel
                        .getAsset(AssetSlot.VIDEO);

                // Called when a playback ends; its work is posted to mainHandler and skipped when
                // there is none. It rewinds currentPosition, reloads the cover unless destroy has
                // set initialized, reports the end with the given progress, and then either hides
                // the view for a restart or reports a new start, depending on getContentSize.
                VideoPlayer.ProgressListener progressListener = new VideoPlayer.ProgressListener() {

                    @Override
                    public void onProgress(final int progress) {
                        if (mainHandler == null)
                            return;

                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // Rewinds so the next playback of this ad starts at the
                                    // beginning.
                                    currentPosition = 0;
                                    if (coverView != null) {
                                        frameAvailable = false;

                                        if (!initialized) {
                                            loadImage(AssetSlot.COVER,
                                                    coverView);
                                        }
                                    }

                                    if (!getContentSize()) {
                                        // Before hiding, the mute state is kept, restarting stops
                                        // stopVideo from snapshotting, and a new trackingKey makes
                                        // the old key stop counting as current.
                                        needsRedraw = !filter
                                                .isMuted();
                                        restarting = true;
                                        trackingKey = buildTrackingKey(adFormat,
                                                adModel);
                                        hide();
                                    }

                                    if (adPresenter != null) {
                                        adPresenter.onPlaybackEnd(progress);

                                        // Only when getContentSize is true are the end events
                                        // followed at once by new start events, since the view
                                        // keeps playing instead of hiding.
                                        if (getContentSize()) {
                                            adPresenter.onPlayStarted();
                                        }
                                    }

                                    if (videoTimeTracker != null) {
                                        videoTimeTracker.notifyFinished();

                                        if (getContentSize()) {
                                            videoTimeTracker.notifyReady();
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
                    }
                };

                // The surface path hands the SurfaceHolder to playFromFile, while the texture path
                // hands the built Surface to playWithSurface; every other argument is the same.
                if (AppConfig.cacheDisabled) {
                    filter.playFromFile(adPresenter,
                            trackingKey, surfaceHolder,
                            expanded ? 0 : 1,
                            buildVideoUrl(video),
                            getContentSize(),
                            currentPosition,
                            completionListener,
                            errorListener,
                            errorHandler,
                            progressListener);

                } else {
                    filter.playWithSurface(adPresenter,
                            trackingKey, surface,
                            expanded ? 0 : 1,
                            buildVideoUrl(video),
                            getContentSize(),
                            currentPosition,
                            completionListener,
                            errorListener,
                            errorHandler,
                            progressListener);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Handed to both play calls; its callback posts startProgressPolling so the wait for duration
     * and first frame begins from that callback.
     */
    private MediaPreparedListener completionListener = new MediaPreparedListener() {

        @Override
        public void onCompletion(MediaEngine engine) {
            if (mainHandler == null)
                return;

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        startProgressPolling();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    };

    /**
     * Player errors are moved onto mainHandler before onPlaybackError touches the views.
     */
    private MediaErrorListener errorListener = new MediaErrorListener() {

        @Override
        public void onMediaError(final MediaEngine engine) {
            if (mainHandler == null)
                return;

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        onPlaybackError(engine);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    };

    /**
     * Forwards to handleError, which subclasses may override; its boolean result goes back to the
     * engine.
     */
    private ErrorListener errorHandler = new ErrorListener() {

        @Override
        public boolean onError(MediaEngine engine, JSONObject extra) {
            return handleError(engine, extra);
        }
    };

    /**
     * progressUpdater polls every 33 ms, about thirty times a second, until the player is playing
     * this key and a frame is available, then calls onVideoPlaying and stops. It quits silently
     * when not started and hides the view once another key is current.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            try {
                if (filter == null || mainHandler == null)
                    return;

                if (!started)
                    return;

                if (!filter.isCurrentUrl(trackingKey)) {
                    hide();
                    return;
                }

                if (filter.isPlayingUrl(trackingKey)) {
                    // The duration is read once, or again after getAdPosition sets seekRequested;
                    // a non-positive value from the player is ignored so the earlier value stays.
                    if (duration == -1 || seekRequested) {
                        seekRequested = false;

                        int duration = filter.getDuration();

                        if (duration > 0) {
                            VideoAdView.this.duration = duration;
                            if (adInfoView != null)
                                adInfoView.setDurationMs(VideoAdView.this.duration);
                            if (videoTimeTracker != null)
                                videoTimeTracker.setOffset(VideoAdView.this.duration);
                        }
                    }

                    // The double negation equals AppConfig.cacheDisabled, so the surface path
                    // reports playback as soon as the key plays, while the texture path also waits
                    // for onSurfaceTextureUpdated.
                    if (!!AppConfig.cacheDisabled || frameAvailable) {
                        onVideoPlaying();
                        return;
                    }
                }

                mainHandler.postDelayed(this, 33);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Does nothing unless show has set started; the texture path checks at once, the surface path
     * waits 150 ms before the first check.
     */
    private void startProgressPolling() {
        if (!started)
            return;

        if (!AppConfig.cacheDisabled) {
            progressUpdater.run();
        } else {
            if (mainHandler == null)
                return;

            mainHandler.postDelayed(progressUpdater, 150);
        }
    }

    /**
     * progressRunnable loops every 15 ms from onVideoPlaying until onVideoPaused removes it. Each
     * pass refreshes currentPosition, marks the presenter as replaying once the key plays unmuted,
     * and ticks every timedActions entry with the position; losing the key hides the view.
     */
    protected Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (filter == null || !filter.isCurrentUrl(trackingKey)) {
                    hide();
                    return;
                }

                updatePosition();

                if (adPresenter != null && filter.isPlayingUrl(trackingKey)
                        && !adPresenter.isReplaying() && !filter.isMuted())
                    adPresenter.setReplaying(true);

                for (TickListener component : timedActions) {
                    component.tick(currentPosition);
                }

                if (mainHandler != null)
                    mainHandler.postDelayed(progressRunnable, 15);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Image and endcard formats are rejected outright; other non-splash2 formats check the device
     * ratio, supported splash2 ads check the ReplayConfig ratio, and the rest are accepted. For
     * example, a non-splash2 video on a device reporting RATIO_16 returns false.
     */
    private boolean isRatioSupported() {
        CreativeFormat type = adModel.getFormat();
        if (CreativeFormat.isImageOrEndcard(type))
            return false;
        if (!CreativeFormat.isSplash2(type)) {
            AspectRatio.Type key = deviceSize.getRatio();
            return key != AspectRatio.Type.RATIO_15 && key != AspectRatio.Type.RATIO_16;
        }
        if (CreativeFormat.isSupported(adModel)) {
            AspectRatio.Type key = audioSizeConfig.getRatio();
            return key != AspectRatio.Type.RATIO_15 && key != AspectRatio.Type.RATIO_16;
        }
        return true;
    }

    /**
     * Accepts only positions in 0..duration while the key is playing; with duration 15000, a
     * reported 15200 is dropped and currentPosition keeps its last value.
     */
    private void updatePosition() {
        if (filter == null)
            return;

        if (filter.isPlayingUrl(trackingKey)) {
            int position = filter.getCurrentPosition();
            if (position >= 0 && position <= duration) {
                this.currentPosition = position;
            }

            return;
        }
    }

    /**
     * expanded serves as the mute flag that every setMuted call in this class reads; clearing it
     * here resumes the wave animation, shows the speaker-on icon and calls setMuted(false) when
     * this key is playing.
     */
    @Override
    public void onPaused() {
        expanded = false;

        if (audioWaveView != null)
            audioWaveView.resume();

        if (speakerLayout != null && speakerLayout.findViewById(speakerId) != null)
            speakerLayout
                    .findViewById(speakerId)
                    .setBackgroundDrawable(
                            this.resourceLoader
                                    .loadDrawable("speaker_audio_on.png"));

        if (filter != null && filter.isPlayingUrl(trackingKey)) {
            filter.setMuted(expanded);

            if (adPresenter != null)
                adPresenter.onVolumeEnd();
        }
    }

    @Override
    public int getAdWidth() {
        return getBannerWidth();
    }

    @Override
    public int getAdHeight() {
        return getBannerHeight();
    }

    /**
     * Returns null here; setContainer uses the result as the layout params of replayButton on
     * splash2.
     */
    protected RelativeLayout.LayoutParams createOverlayLayoutParams() {
        return null;
    }

    /**
     * Marks the video finished so show and the surface callbacks do not restart it, then runs the
     * common pause path.
     */
    protected void onVideoEnded() {
        videoEnded = true;
        onVideoPaused();
    }

    @Override
    public int getPreferredOrientation() {
        return currentPosition;
    }

    /**
     * Returns duration, which stays -1 when it is unknown and there is no video asset. On the
     * first call with a video asset it takes the asset's duration and sets seekRequested so
     * progressUpdater later replaces it with the player's value.
     */
    @Override
    public int getAdPosition() {
        if (duration == -1 && adModel.hasAsset(AssetSlot.VIDEO)) {
            VideoAsset video = (VideoAsset) adModel
                    .getAsset(AssetSlot.VIDEO);
            duration = video.getDuration();
            seekRequested = true;
        }

        return duration;
    }

    /**
     * The action's value counts only when its key is NON_SKIPPABLE_TIME and it is not negative;
     * the ad unit's property then raises it if larger. With 5 from the action and 8 from the unit
     * the result is 8; with neither the result is 0.
     */
    protected int getNonSkippableTime(AdUnit adUnit, BreakAction config) {
        int value = 0;

        if (config != null
                && config.key == SettingKey.NON_SKIPPABLE_TIME
                && config.value >= 0)
            value = config.value;

        if (adUnit != null && adUnit.hasProperty(SettingKey.NON_SKIPPABLE_TIME))
            value = (int) Math.max(value, adUnit.getProperty(SettingKey.NON_SKIPPABLE_TIME));

        return value;
    }

    /**
     * The tag is sized and offset by the given margins, placed right of the view with id rightOf,
     * and starts fully transparent.
     */
    protected ScalableImageView createTagView(int width, int height, int left,
            int top, int rightOf) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                width, height);
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.addRule(RelativeLayout.RIGHT_OF, rightOf);

        ScalableImageView tag = createImage(width, height, lp);
        tag.setBackgroundDrawable(resourceLoader.loadDrawable("wifi_tag.png"));
        AlphaUtil.setAlpha(tag, 0);

        return tag;
    }

    /**
     * Replaces the icon drawable and re-anchors it to the bottom of the given view; adding
     * ALIGN_TOP with 0 removes any top alignment the base class set.
     */
    @Override
    protected ScalableImageView createAdIcon(boolean isRightSide,
            int relativeId) {
        ScalableImageView logoView = super.createAdIcon(isRightSide,
                relativeId);

        logoView.setBackgroundDrawable(resourceLoader
                .loadDrawable("bottom_ad_icon.png"));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logoView
                .getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, relativeId);
        lp.addRule(RelativeLayout.ALIGN_TOP, 0);
        logoView.setLayoutParams(lp);

        return logoView;
    }

    /**
     * The text size is in pixels, and the label is forced onto one line only when width is
     * WRAP_CONTENT; linkedViews are the views passed in by setContainer.
     */
    protected SlidingHintView createLabel(String text, View[] linkedViews,
            int width, int textSize, int padding, int rightPadding) {
        SlidingHintView label = new SlidingHintView(context);
        label.linkedViews = linkedViews;
        label.setBackgroundDrawable(resourceLoader.loadDrawable("bg_label.png"));
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setText(text);
        label.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setPadding(padding, padding, rightPadding, padding);
        label.setLayoutParams(new RelativeLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (width == ViewGroup.LayoutParams.WRAP_CONTENT)
            label.setSingleLine(true);

        return label;
    }

    protected String buildVideoUrl(VideoAsset video) {
        // The file name is appended directly, so the storage directory string must already end
        // with a separator.
        return StorageManager.getInstance(context).getDirectory() + video.getFileName();
    }

    /**
     * setContainer builds the card in a fixed order: the triggered action first, then cover, wave
     * and speaker views, listeners, timed components, the video view, and the skip and icon views
     * anchored to it. Replay controls follow, and splash2 ads also get a tag, a label and a
     * sponsor icon.
     */
    @Override
    public void setContainer(ViewableLayout container) {
        super.setContainer(container);

        // Read first because createSkipButton later uses it to work out the non-skippable time.
        if (eventSink != null)
            triggeredAction = eventSink
                    .getAction(ContentType.VIDEO);

        // The cover is created and loaded only when the ad carries a cover asset; otherwise
        // coverView stays null and every cover step is skipped.
        if (adModel
                .hasAsset(AssetSlot.COVER)) {
            coverView = createCoverView();
            loadImage(AssetSlot.COVER, coverView);
        }

        audioWaveView = createAudioWaveView();
        audioWaveView.setId(layoutId);

        speakerLayout = createSpeakerLayout();
        speakerLayout.setId(layoutId);

        // After the off-screen timeout, the player is released, a new key is built, and the
        // position and flags are reset so the next show starts from zero. Image and endcard
        // formats go back unless a restart is in progress or getContentSize is true; other formats
        // reload and show the cover unless destroy has run.
        adPresenter
                .setOffScreenListener(new ViewabilityTracker.OffScreenListener() {

                    @Override
                    public void onOffScreenTimeout() {
                        if (filter != null && filter
                                .isCurrentUrl(trackingKey)) {
                            filter
                                    .releaseUrl(trackingKey);
                        }

                        trackingKey = buildTrackingKey(adFormat,
                                adModel);

                        currentPosition = 0;
                        frameAvailable = false;
                        finished = false;

                        if (CreativeFormat.isImageOrEndcard(adModel.getFormat())) {
                            if (!restarting && !getContentSize())
                                goBack();

                        } else if (coverView != null && !initialized) {
                            loadImage(AssetSlot.COVER, coverView);
                            showCover();
                        }
                    }
                });

        // Each overlay event forwards to exactly one adCallback method, and each is skipped while
        // adCallback is null.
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
            public void onAdCompleted() {
                if (adCallback != null)
                    adCallback.onClose();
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
            public void onAdResumed() {
                if (adCallback != null) {
                    adCallback.onFullScreen();
                }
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
        });

        // The presenter is ticked before the time tracker; components registered later are
        // appended after both.
        timedActions.add(adPresenter);

        // The tracker needs adCallback, which is why it is created here rather than in the
        // constructor.
        videoTimeTracker = VideoTimeTracker.create(
                adModel, adCallback);

        timedActions.add(videoTimeTracker);

        // Created before the ad icon and the sponsor icon, which both align to its id.
        baseView = createVideoView(getBannerWidth(),
                getBannerHeight());

        // createSkipButton calls getAdPosition, which may fill duration from the asset at this
        // point.
        skipView = createSkipButton();
        skipMask = createSkipMask();
        adIconView = createAdIcon(true, baseView.getId());

        if (hasReplayButton()) {
            replayMask = createCoverView();
            replayMask.setBackgroundColor(Color.BLACK);
            // Alpha is out of 255: 50 gives a light mask that is itself clickable, 180 a dark one
            // behind a separate replay button. On splash2 both controls start hidden through
            // hideControls.
            if (!CreativeFormat.isSplash2(adModel.getFormat())) {
                replayMask.getBackground().setAlpha(50);
                replayMask.setOnClickListener(createReplayClickListener());
            } else {
                replayMask.getBackground().setAlpha(180);

                replayButton = new ImageButton(context);
                replayButton.setId(987654);
                replayButton.setLayoutParams(createOverlayLayoutParams());
                replayButton.setBackgroundDrawable(resourceLoader
                        .loadDrawable("replay_nm.png"));
                replayButton.setOnTouchListener(ThreadUtils.createPressedTouchListener(resourceLoader
                        .loadDrawable("replay_at.png"), resourceLoader
                        .loadDrawable("replay_nm.png")));
                replayButton.setOnClickListener(createReplayClickListener());

                hideControls();
            }
        }

        // The label text is the SDK's ad unit id; when it is empty the method returns here, so no
        // tag, label or sponsor icon is built.
        if (CreativeFormat.isSplash2(adModel.getFormat())) {
            String adUnitId = SdkManager.getInstance(context)
                    .getAdUnitId();

            if (StringUtils.isEmpty(adUnitId))
                return;

            int textSize = 0;
            int paddingLeft = 0;
            int screenOffset = 0;

            // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT, which makes createLabel build a
            // single-line label; only the ReplayConfig branch replaces it with a fixed width.
            int labelWidth = -2;
            int sponsorIconWidth = 0;
            int sponsorIconHeight = 0;
            int sponsorIconMargin = 0;

            int tagWidth = 0;
            int tagHeight = 0;
            int tagMarginLeft = 0;
            int tagMarginTop = 0;

            // Supported splash2 ads take every size from ReplayConfig, the rest from SplashConfig,
            // which provides no label width.
            if (CreativeFormat.isSupported(adModel)) {
                labelWidth = audioSizeConfig.getSize(ReplayConfig.ReplayKey.MARQUEE_TEXT_WIDTH);
                tagWidth = audioSizeConfig.getSize(ReplayConfig.ReplayKey.MARQUEE_TAG_WIDTH);
                tagHeight = audioSizeConfig.getSize(ReplayConfig.ReplayKey.MARQUEE_TAG_HEIGHT);
                tagMarginLeft = audioSizeConfig.getSize(ReplayConfig.ReplayKey.MARQUEE_TAG_MARGIN_LEFT);
                tagMarginTop = audioSizeConfig.getSize(ReplayConfig.ReplayKey.MARQUEE_TAG_MARGIN_TOP);
                textSize = audioSizeConfig.getSize(ReplayConfig.ReplayKey.MARQUEE_TEXT_SIZE);
                paddingLeft = audioSizeConfig.getSize(ReplayConfig.ReplayKey.MARQUEE_PADDING);
                screenOffset = audioSizeConfig.getSize(ReplayConfig.ReplayKey.MARQUEE_PADDING_RIGHT);
                sponsorIconWidth = audioSizeConfig.getSize(ReplayConfig.ReplayKey.AD_SPONSOR_ICON_W);
                sponsorIconHeight = audioSizeConfig.getSize(ReplayConfig.ReplayKey.AD_SPONSOR_ICON_H);
                sponsorIconMargin = audioSizeConfig.getSize(ReplayConfig.ReplayKey.AD_SPONSOR_ICON_MG);
            } else {
                tagWidth = videoSizeConfig.getSize(SplashConfig.SplashKey.MARQUEE_TAG_WIDTH);
                tagHeight = videoSizeConfig.getSize(SplashConfig.SplashKey.MARQUEE_TAG_HEIGHT);
                tagMarginLeft = videoSizeConfig.getSize(SplashConfig.SplashKey.MARQUEE_TAG_MARGIN_LEFT);
                tagMarginTop = videoSizeConfig.getSize(SplashConfig.SplashKey.MARQUEE_TAG_MARGIN_TOP);
                textSize = videoSizeConfig.getSize(SplashConfig.SplashKey.MARQUEE_TEXT_SIZE);
                paddingLeft = videoSizeConfig.getSize(SplashConfig.SplashKey.MARQUEE_PADDING);
                screenOffset = videoSizeConfig.getSize(SplashConfig.SplashKey.MARQUEE_PADDING_RIGHT);
                sponsorIconWidth = videoSizeConfig.getSize(SplashConfig.SplashKey.AD_SPONSOR_ICON_W);
                sponsorIconHeight = videoSizeConfig.getSize(SplashConfig.SplashKey.AD_SPONSOR_ICON_H);
                sponsorIconMargin = videoSizeConfig.getSize(SplashConfig.SplashKey.AD_SPONSOR_ICON_MG);
            }

            tagView = createTagView(tagWidth, tagHeight,
                    tagMarginLeft, tagMarginTop, layoutId);

            // Wave and speaker start fully transparent and are passed with the tag as the label's
            // linked views.
            AlphaUtil
                        .setAlpha(audioWaveView, 0);
            AlphaUtil
                        .setAlpha(speakerLayout, 0);

            playbackState = createLabel(
                                adUnitId,
                                new View[] {
                                        tagView,
                                        speakerLayout,
                                        audioWaveView },
                                labelWidth,
                                textSize,
                                paddingLeft,
                                screenOffset);

                        // The sponsor icon is positioned against baseView using the sizes picked
                        // above.
                        sponsorIconView = createPositionedIcon(
                    sponsorIconWidth,
                    sponsorIconHeight,
                    sponsorIconMargin,
                    false, baseView.getId(), false, true);
        }
    }

    /**
     * Appends non-null components to timedActions, so optional views that were never created are
     * simply left out.
     */
    protected void addComponents(TickListener[] components) {
        for (TickListener c : components) {
            if (c != null)
                timedActions.add(c);
        }
    }

    protected boolean handleError(MediaEngine engine,
            JSONObject extra) {
        // The extra JSON is logged as text, or as "unknown" when absent.
        String errmsg = extra != null ? extra.toString() : "unknown";

        Logger.logVerboseTagged("VIDEO_PLAYER",
                "onError, %s", new Object[] { errmsg });

        // A pause is posted only while the view is playing, and true is returned in every case.
        if (playing && mainHandler != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        onVideoPaused();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }

        return true;
    }

    /**
     * Pauses this key and, unless a restart is in progress, covers the video with a snapshot of
     * the last frame, or with the cover asset when no usable bitmap exists. It then sets
     * pendingPlay so the next playRunnable resumes, and keeps the texture across detach until
     * onVideoPlaying allows release again.
     */
    protected void stopVideo() {
        Logger.logVerboseTagged("VIDEO_PLAYER", "stop video", new Object[0]);

        if (filter != null && filter.isCurrentUrl(trackingKey)) {
            filter.pauseUrl(trackingKey);

            if (!restarting && coverView != null && textureView != null) {
                Bitmap bitmap = textureView.getSnapshot();
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The tag marks the cover as holding a snapshot; releaseCover resets it to
                    // SortOrder.NONE.
                    coverView.setTag(SortOrder.LATEST);
                    coverView.setBackgroundDrawable(new BitmapDrawable(
                            bitmap));
                } else {
                    loadImage(AssetSlot.COVER, coverView);
                }
                showCover();
            }
        }

        if (adPresenter != null)
            adPresenter.onPlayStop();

        pendingPlay = true;

        if (textureView != null)
            textureView.setReleaseOnDetach(false);

        onVideoPaused();
    }

    /**
     * Shows the replay mask and button together; hideControls below reverses both.
     */
    protected void showControls() {
        ThreadUtils.setVisibility(
                View.VISIBLE,
                new View[] { replayMask });

        ThreadUtils.setVisibility(
                View.VISIBLE,
                new View[] { replayButton });
    }

    protected void hideControls() {
        ThreadUtils.setVisibility(
                View.GONE,
                new View[] { replayMask });

        ThreadUtils.setVisibility(
                View.GONE,
                new View[] { replayButton });
    }

    /**
     * Passes the wave, ad info, skip component and label to addComponents, which drops any that
     * are null.
     */
    protected void registerComponents() {
        addComponents(new TickListener[] { audioWaveView, adInfoView, skipComponent,
                playbackState });
    }

    protected CountdownView createSkipButton() {
        int size = deviceSize.getSize(LayoutConfig.LayoutDimensionKey.SKIPPABLE_SIZE);
        int margin = deviceSize.getSize(LayoutConfig.LayoutDimensionKey.SKIPPABLE_MARGIN);

        // The countdown is the smaller of the non-skippable time and the ad's duration; with 5 and
        // 30 it is 5. When the duration is still unknown, getAdPosition returns -1 and so does the
        // minimum.
        long nonSkippableTime = getNonSkippableTime(adModel, triggeredAction);
        long timeout = Math.min(nonSkippableTime, getAdPosition());
        CountdownView skipButton = new CountdownView(
                context, size, timeout);

        skipButton.setListener(new CountdownView.Listener() {

            // On timeout, finished is cleared, onSwipe is posted and skipMask is enabled; skipMask
            // is created by setContainer right after this button.
            @Override
            public void onTimeout() {
                finished = false;
                if (mainHandler != null)
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (adCallback != null)
                                adCallback.onSwipe();
                        }
                    });
                skipMask.setEnabled(true);
            }

            // Same steps as a click on skipMask: notify the presenter, then go back.
            @Override
            public void onRestart() {
                if (adPresenter != null)
                    adPresenter.onAudioChanged();
                goBack();
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                size, size);
        lp.topMargin = margin;
        lp.rightMargin = margin;
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        skipButton.setLayoutParams(lp);

        return skipButton;
    }

    /**
     * The mask is disabled at creation and becomes clickable only when the countdown in skipView
     * times out.
     */
    protected ScalableImageView createSkipMask() {
        int size = deviceSize.getSize(LayoutConfig.LayoutDimensionKey.SKIPPABLE_MASK_SIZE);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size,
                size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        ScalableImageView button = new ScalableImageView(
                context, size, size, DisplayController.DisplayMode.NORMAL);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adPresenter != null)
                    adPresenter.onAudioChanged();
                goBack();
            }
        });

        button.setEnabled(false);
        button.setLayoutParams(lp);

        return button;
    }

    /**
     * The speaker button's icon follows expanded at creation time; afterwards onPaused and
     * onResumed swap it. The padding turns the margins into a larger touch area handled by
     * touchListener.
     */
    protected View createSpeakerLayout() {
        RelativeLayout layout = new RelativeLayout(context);

        int width = audioSizeConfig.getSize(ReplayConfig.ReplayKey.SPLASH_SPEAKER_WIDTH);
        int height = audioSizeConfig.getSize(ReplayConfig.ReplayKey.SPLASH_SPEAKER_HEIGHT);
        int topMargin = audioSizeConfig.getSize(ReplayConfig.ReplayKey.SPLASH_SPEAKER_TOP_MARGIN);
        int leftMargin = audioSizeConfig.getSize(ReplayConfig.ReplayKey.SPLASH_SPEAKER_LEFT_MARGIN);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, height);
        ScalableImageView speakerBtn = new ScalableImageView(
                context, width, height, DisplayController.DisplayMode.NORMAL);
        speakerBtn.setLayoutParams(layoutParams);
        speakerBtn.setBackgroundDrawable(
                this.resourceLoader.loadDrawable(expanded ? "speaker_audio_off.png" : "speaker_audio_on.png"));
        speakerBtn.setId(speakerId);

        layout.setPadding(leftMargin, topMargin, leftMargin, topMargin);
        layout.addView(speakerBtn);

        layout.setOnTouchListener(touchListener);

        return layout;
    }

    /**
     * Wave sizes for splash2 ads that isSupported rejects, all from SplashConfig. getMinOffset is
     * four bar widths minus three overlaps: bars of 10 with an overlap of 2 give 34. Jitter and
     * step share one key, as do bottom inset and overlap.
     */
    protected AudioWaveLayout.WaveResources createGAudioWaveConfigFromI() {
        AudioWaveLayout.WaveResources config = new AudioWaveLayout.WaveResources() {

            @Override
            public int getMaxOffset() {
                return videoSizeConfig
                        .getSize(SplashConfig.SplashKey.G_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getJitterRange() {
                return videoSizeConfig
                        .getSize(SplashConfig.SplashKey.G_AUDIO_SIDE_MARGIN);
            }

            @Override
            public int getStepHeight() {
                return videoSizeConfig
                        .getSize(SplashConfig.SplashKey.G_AUDIO_SIDE_MARGIN);
            }

            @Override
            public int getMinOffset() {
                return getBarWidth() * 4 - getOverlap() * 3;
            }

            @Override
            public Drawable getTopDrawable() {
                return resourceLoader.loadDrawable("splash_eq_shadow_top.png");
            }

            @Override
            public Drawable getMiddleDrawable() {
                return resourceLoader.loadDrawable("splash_eq_shadow_bottom.png");
            }

            @Override
            public int getBarWidth() {
                return videoSizeConfig
                        .getSize(SplashConfig.SplashKey.G_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getBottomInset() {
                return videoSizeConfig
                        .getSize(SplashConfig.SplashKey.G_AUDIO_SHDOW_SIZE);
            }

            @Override
            public int getOverlap() {
                return videoSizeConfig
                        .getSize(SplashConfig.SplashKey.G_AUDIO_SHDOW_SIZE);
            }

            @Override
            public int getTopInset() {
                return videoSizeConfig
                        .getSize(SplashConfig.SplashKey.G_AUDIO_MIN_HEIGHT);
            }

            @Override
            public int getBarHeight() {
                return videoSizeConfig
                        .getSize(SplashConfig.SplashKey.G_AUDIO_MAX_HEIGHT);
            }

            @Override
            public Drawable getActiveDrawable() {
                return resourceLoader.loadDrawable("splash_eq_on.png");
            }

            @Override
            public Drawable getIdleDrawable() {
                return resourceLoader.loadDrawable("splash_eq_off.png");
            }
        };

        return config;
    }

    /**
     * Same wave layout as the SplashConfig version, with every size taken from ReplayConfig for
     * supported splash2 ads.
     */
    protected AudioWaveLayout.WaveResources createGAudioWaveConfigFromJ() {
        AudioWaveLayout.WaveResources config = new AudioWaveLayout.WaveResources() {

            @Override
            public int getMaxOffset() {
                return audioSizeConfig
                        .getSize(ReplayConfig.ReplayKey.G_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getJitterRange() {
                return audioSizeConfig
                        .getSize(ReplayConfig.ReplayKey.G_AUDIO_SIDE_MARGIN);
            }

            @Override
            public int getStepHeight() {
                return audioSizeConfig
                        .getSize(ReplayConfig.ReplayKey.G_AUDIO_SIDE_MARGIN);
            }

            @Override
            public int getMinOffset() {
                return getBarWidth() * 4 - getOverlap() * 3;
            }

            @Override
            public Drawable getTopDrawable() {
                return resourceLoader.loadDrawable("splash_eq_shadow_top.png");
            }

            @Override
            public Drawable getMiddleDrawable() {
                return resourceLoader.loadDrawable("splash_eq_shadow_bottom.png");
            }

            @Override
            public int getBarWidth() {
                return audioSizeConfig
                        .getSize(ReplayConfig.ReplayKey.G_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getBottomInset() {
                return audioSizeConfig
                        .getSize(ReplayConfig.ReplayKey.G_AUDIO_SHDOW_SIZE);
            }

            @Override
            public int getOverlap() {
                return audioSizeConfig
                        .getSize(ReplayConfig.ReplayKey.G_AUDIO_SHDOW_SIZE);
            }

            @Override
            public int getTopInset() {
                return audioSizeConfig
                        .getSize(ReplayConfig.ReplayKey.G_AUDIO_MIN_HEIGHT);
            }

            @Override
            public int getBarHeight() {
                return audioSizeConfig
                        .getSize(ReplayConfig.ReplayKey.G_AUDIO_MAX_HEIGHT);
            }

            @Override
            public Drawable getActiveDrawable() {
                return resourceLoader.loadDrawable("splash_eq_on.png");
            }

            @Override
            public Drawable getIdleDrawable() {
                return resourceLoader.loadDrawable("splash_eq_off.png");
            }
        };

        return config;
    }

    /**
     * Wave sizes for non-splash2 formats, taken from the device layout config; getMinOffset
     * follows the same four-bars-minus-three-overlaps rule.
     */
    protected AudioWaveLayout.WaveResources createSplashAudioWaveConfig() {
        AudioWaveLayout.WaveResources config = new AudioWaveLayout.WaveResources() {

            @Override
            public int getMaxOffset() {
                return deviceSize
                        .getSize(LayoutConfig.LayoutDimensionKey.SPLASH_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getJitterRange() {
                int size = 0;

                // Every format takes the default branch, so the jitter is always the side margin
                // plus the wave's left margin.
                switch (adFormat) {
                    case SPLASH:
                    default:
                        size = deviceSize
                                .getSize(LayoutConfig.LayoutDimensionKey.MO_BD_SIDE_MG)
                                + deviceSize
                                        .getSize(LayoutConfig.LayoutDimensionKey.SPLASH_AUDIO_WAVE_MARGIN_LEFT);
                        break;
                }

                return size;
            }

            @Override
            public int getStepHeight() {
                return deviceSize
                        .getSize(LayoutConfig.LayoutDimensionKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);
            }

            @Override
            public int getMinOffset() {
                return getBarWidth() * 4 - getOverlap() * 3;
            }

            @Override
            public Drawable getTopDrawable() {
                return resourceLoader.loadDrawable("splash_eq_shadow_top.png");
            }

            @Override
            public Drawable getMiddleDrawable() {
                return resourceLoader.loadDrawable("splash_eq_shadow_bottom.png");
            }

            @Override
            public int getBarWidth() {
                return deviceSize
                        .getSize(LayoutConfig.LayoutDimensionKey.SPLASH_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getBottomInset() {
                return deviceSize
                        .getSize(LayoutConfig.LayoutDimensionKey.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE);
            }

            @Override
            public int getOverlap() {
                return deviceSize
                        .getSize(LayoutConfig.LayoutDimensionKey.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE);
            }

            @Override
            public int getTopInset() {
                return deviceSize
                        .getSize(LayoutConfig.LayoutDimensionKey.SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT);
            }

            @Override
            public int getBarHeight() {
                return deviceSize
                        .getSize(LayoutConfig.LayoutDimensionKey.SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT);
            }

            @Override
            public Drawable getActiveDrawable() {
                return resourceLoader.loadDrawable("splash_eq_on.png");
            }

            @Override
            public Drawable getIdleDrawable() {
                return resourceLoader.loadDrawable("splash_eq_off.png");
            }
        };

        return config;
    }

    /**
     * Runs only on the texture path with a cover. The background is detached and cleared before
     * the snapshot is recycled, so the cover never draws a recycled bitmap.
     */
    protected void releaseCover() {
        if (coverView == null)
            return;

        if (textureView == null)
            return;

        Drawable d = coverView.getBackground();
        if (d != null)
            d.setCallback(null);

        coverView.setBackgroundDrawable(null);
        coverView.setTag(SortOrder.NONE);

        textureView.recycleSnapshot();
    }

    /**
     * Wires the texture lifecycle to the flags: a new texture replaces and releases the old
     * Surface and may start playback, destruction clears frameAvailable, and every drawn frame
     * sets it.
     */
    protected TextureView.SurfaceTextureListener createSurfaceListener() {
        TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                    int width, int height) {
                frameAvailable = false;
                if (surface != null)
                    surface.release();
                surface = new Surface(surfaceTexture);
                surfaceReady = true;

                // Starts playback only when show has already run and the video has not ended;
                // otherwise show starts it later.
                if (!videoEnded && started)
                    playVideo();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(
                    SurfaceTexture surfaceTexture) {
                Logger.logWarning(VideoAdView.this
                        + " onSurfaceTextureDestroyed ");
                frameAvailable = false;

                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(
                    SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                frameAvailable = true;
            }
        };

        return listener;
    }

    /**
     * Builds a new layout holding the skip countdown and, added after it so it sits on top, the
     * skip mask.
     */
    @Override
    public View getOverlayView() {
        RelativeLayout layout = new RelativeLayout(context);

        if (skipView != null) {
            layout.addView(skipView);
        }

        if (skipMask != null) {
            layout.addView(skipMask);
        }

        return layout;
    }

    /**
     * Layout params used for the video view and every cover-sized image.
     */
    protected abstract RelativeLayout.LayoutParams getSdkKey();

    protected View.OnClickListener createReplayClickListener() {
        return null;
    }

    /**
     * Called once progressUpdater sees playback: starts the 15 ms tick loop, shows the info and
     * tag views, notifies tracker and presenter with the volume state from expanded, hides the
     * cover and controls, frees the snapshot, and lets the texture release on detach again.
     */
    protected void onVideoPlaying() {
        playing = true;

        if (mainHandler != null)
            mainHandler.post(progressRunnable);

        if (hasAdInfo && adInfoView != null)
            adInfoView.setVisibility(View.VISIBLE);

        if (tagView != null)
            tagView.setVisibility(View.VISIBLE);

        if (videoTimeTracker != null)
            videoTimeTracker.notifyReady();

        if (adPresenter != null) {
            adPresenter.onPlayStarted();
            if (expanded)
                adPresenter.onVolumeStart();
            else
                adPresenter.onVolumeEnd();
        }

        hideCover();
        hideControls();
        releaseCover();

        if (textureView != null)
            textureView.setReleaseOnDetach(true);
    }

    /**
     * Stops the tick and poll loops and pauses every component. The cover is shown here when there
     * is no filter, on the surface path, or when the key is no longer current; on the texture path
     * stopVideo handles the cover itself.
     */
    protected void onVideoPaused() {
        playing = false;

        for (TickListener component : timedActions) {
            component.pause();
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacks(progressUpdater);
            mainHandler.removeCallbacks(progressRunnable);
        }

        // Splash2 ads keep their info view visible while paused.
        if (hasAdInfo && adInfoView != null)
            if (!CreativeFormat.isSplash2(adModel.getFormat()))
                adInfoView.setVisibility(View.GONE);

        if (filter == null
                || (!AppConfig.cacheDisabled && !filter
                        .isCurrentUrl(trackingKey))
                || AppConfig.cacheDisabled)
            showCover();
    }

    /**
     * Splash2 ads take the SplashConfig or ReplayConfig wave sizes depending on isSupported, other
     * formats the device sizes. The view is as tall as getMaxOffset and is offset from the
     * top-left corner by getStepHeight and getJitterRange.
     */
    protected AudioWaveLayout createAudioWaveView() {
        AudioWaveLayout.WaveResources config;

        if (CreativeFormat.isSplash2(adModel.getFormat())) {
            if (!CreativeFormat.isSupported(adModel)) {
                config = createGAudioWaveConfigFromI();
            } else {
                config = createGAudioWaveConfigFromJ();
            }
        } else {
            config = createSplashAudioWaveConfig();
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, config.getMaxOffset());
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = config.getStepHeight();
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.leftMargin = config.getJitterRange();

        AudioWaveLayout view = AudioWaveLayout.create(
                context,
                config,
                lp, DisplayController.DisplayMode.NORMAL);
        view.setOnTouchListener(touchListener);

        return view;
    }

    protected void showCover() {
        ThreadUtils.setVisibility(
                View.VISIBLE,
                new View[] { coverView });
    }

    protected void hideCover() {
        ThreadUtils.setVisibility(
                View.GONE,
                new View[] { coverView });
    }

    /**
     * Returns false here; an override returning true makes setContainer build replay controls.
     */
    protected boolean hasReplayButton() {
        return false;
    }

    /**
     * Cover-sized images match the banner and use the same layout params as the video view.
     */
    protected ScalableImageView createCoverView() {
        return createImage(getBannerWidth(), getBannerHeight(), getSdkKey());
    }

    /**
     * Clears videoEnded before running playRunnable synchronously on the caller's thread.
     */
    protected void playVideo() {
        Logger.logVerboseTagged("VIDEO_PLAYER", "play video", new Object[0]);
        videoEnded = false;
        playRunnable.run();
    }

    /**
     * AppConfig.cacheDisabled selects the SurfaceView path; otherwise a SnapshotTextureView is
     * used.
     */
    protected View createVideoView(int width, int height) {
        if (AppConfig.cacheDisabled)
            return createSurfaceView(width, height);
        else
            return createTextureView(width, height);
    }

    /**
     * Both video views take contentViewId, so baseView.getId() returns that id.
     */
    protected SnapshotTextureView createTextureView(int width, int height) {
        textureView = new SnapshotTextureView(context, width, height);
        textureView.setId(contentViewId);
        textureView.setLayoutParams(getSdkKey());
        textureView.setSurfaceTextureListener(createSurfaceListener());
        textureView.setOnTouchListener(touchListener);

        return textureView;
    }

    protected SurfaceView createSurfaceView(int width, int height) {
        surfaceView = new SurfaceView(context);
        surfaceView.setId(contentViewId);
        surfaceView.setLayoutParams(getSdkKey());
        surfaceView.setOnTouchListener(touchListener);

        // On this path frameAvailable is set as soon as the surface exists, so progressUpdater
        // does not wait for a drawn frame.
        surfaceCallback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder.getSurface();
                surfaceReady = true;
                frameAvailable = true;

                Logger.logWarning(VideoAdView.this + " surfaceCreated");

                if (!videoEnded && started)
                    playVideo();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                    int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surface.release();
                surface = null;
                frameAvailable = false;

                Logger.logWarning(VideoAdView.this + " surfaceDestroyed ");
            }
        };

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(surfaceCallback);

        return surfaceView;
    }

    /**
     * Posted by show with a 500 ms delay; logs a warning if the texture still has no surface by
     * then. destroy removes it.
     */
    private Runnable surfaceWaitRunnable = new Runnable() {

        @Override
        public void run() {
            if (!surfaceReady)
                Logger.logVerboseTagged("VIDEO_PLAYER",
                        "Video can not play. Maybe hardware acceleration does not enable.",
                        new Object[0]);
        }
    };

    /**
     * Refuses while the replay button is visible and when the base class refuses. Otherwise it
     * marks the view started and clears restarting; on the texture path without a surface it waits
     * for the surface callback, else it plays unless the key is already playing or the video has
     * ended.
     */
    @Override
    public boolean show() {
        if (replayButton != null
                && replayButton.getVisibility() == View.VISIBLE)
            return false;

        if (!super.show())
            return false;

        started = true;
        restarting = false;

        if (!AppConfig.cacheDisabled && !surfaceReady) {
            mainHandler.postDelayed(surfaceWaitRunnable, 500);
            return true;
        }

        if ((filter != null && !filter.isPlayingUrl(trackingKey))
                && !videoEnded)
            playVideo();

        return true;
    }

    /**
     * After the base class accepts, the sound is muted through onResumed and pending play and poll
     * callbacks are removed. stopVideo runs only if show had started playback, and started is
     * cleared last.
     */
    @Override
    public boolean hide() {
        if (!super.hide())
            return false;

        onResumed();

        if (mainHandler != null) {
            mainHandler.removeCallbacks(playRunnable);
            mainHandler.removeCallbacks(progressUpdater);
        }

        if (started)
            stopVideo();

        started = false;

        return true;
    }

    /**
     * Every timed component is resumed once the base class records the impression.
     */
    @Override
    public boolean onImpression() {
        if (!super.onImpression())
            return false;

        if (timedActions != null && timedActions.size() > 0) {
            for (TickListener component : timedActions) {
                component.resume();
            }
        }

        return true;
    }

    /**
     * Every timed component is stopped once the base class ends the impression.
     */
    @Override
    public boolean endImpression() {
        if (!super.endImpression())
            return false;

        if (timedActions != null && timedActions.size() > 0) {
            for (TickListener component : timedActions) {
                component.stop();
            }
        }

        return true;
    }

    /**
     * Setting initialized stops later cover reloads. The snapshot is freed before the texture view
     * is destroyed, the surface and the player's URL are released, the skip countdown and surface
     * wait are cancelled, and the base class is torn down last.
     */
    @Override
    public void destroy() {
        initialized = true;
        errorHandler = null;

        releaseCover();
        if (textureView != null)
            textureView.destroy();

        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }

        // Releases the Surface held by either path.
        if (surface != null)
            surface.release();

        if (filter != null)
            filter.releaseUrl(trackingKey);

        if (skipView != null)
            skipView.release();

        mainHandler.removeCallbacks(surfaceWaitRunnable);

        super.destroy();
    }

    /**
     * Sets expanded, the mute flag read by setMuted, pauses the wave animation, shows the
     * speaker-off icon and mutes the player if this key is playing.
     */
    @Override
    public void onResumed() {
        expanded = true;

        if (audioWaveView != null)
            audioWaveView.pause();

        if (speakerLayout != null && speakerLayout.findViewById(speakerId) != null)
            speakerLayout
                    .findViewById(speakerId)
                    .setBackgroundDrawable(
                            this.resourceLoader
                                    .loadDrawable("speaker_audio_off.png"));

        if (filter != null && filter.isPlayingUrl(trackingKey)) {
            filter.setMuted(expanded);

            if (adPresenter != null)
                adPresenter.onVolumeStart();
        }
    }
}
