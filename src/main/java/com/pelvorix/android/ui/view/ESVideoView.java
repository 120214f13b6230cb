/*
 * Wraps a MediaPlayer in a SurfaceView and exposes it as a MediaPlayerControl. It keeps a current
 * state and a target state, so requests made before the player is ready are replayed later.
 * Surface creation calls openVideo, which builds the player, wires the internal listeners and
 * prepares it asynchronously. The prepared, size-changed and surface-changed callbacks then start
 * playback once the target is playing and the surface matches the video size. Seeks go through a
 * background SeekThread that keeps only the latest position, and the seeking flag blocks start and
 * pause until the seek completes.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController.MediaPlayerControl;

import com.pelvorix.android.pop.esclasses.MediaController;
import com.pelvorix.android.util.AppLog;

import java.io.IOException;
import java.util.Map;

public class ESVideoView extends SurfaceView implements MediaPlayerControl {
    private String tag = "VideoView";
    private Context context;
    protected Uri videoUri;
    private Map<String, String> headers;

    private int duration;

    /**
     * currentState is the state the player has reached, and targetState is the state callers asked
     * for, which is replayed when the player becomes ready; both take the STATE_ constants
     * declared at the end of the class.
     */
    private int currentState = 0;
    private int targetState = 0;
    private SurfaceHolder surfaceHolder = null;
    private MediaPlayer mediaPlayer = null;
    private int videoWidth;
    private int videoHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private MediaController mediaController;
    private OnCompletionListener userCompletionListener;
    private OnPreparedListener userPreparedListener;
    private int bufferPercentage;
    /**
     * Position in milliseconds to apply once prepared; seekToPosition sets it when the player is
     * not yet in a playback state, and it is cleared by a successful seek or a change of URI.
     */
    private int seekWhenPrepared;

    /**
     * Set by seekTo in a playback state and cleared by the seek-complete callback or a release;
     * while it is set, start and pause do nothing and getCurrentPosition reports the requested
     * position.
     */
    private boolean seeking = false;

    private boolean canPause;
    private boolean canSeekBackward;
    private boolean canSeekForward;

    private SeekThread seekThread = null;

    public interface OnDrawListener {
    }

    public interface SeekListener {

	public void onSeekStart();

	public void onSeekEnd();

    }

    // Performs seeks off the caller's thread, keeping only the latest requested position.
    static class SeekThread extends Thread {
	/**
	 * pendingPosition is -1 when no seek is queued; currentPosition keeps the last requested
	 * position for getCurrentPosition to report during a seek.
	 */
	public int pendingPosition = -1;
	public int currentPosition = 0;
	private volatile boolean stopped = false;
	private Object lock = new Object();

	private ESVideoView videoView = null;

	public SeekThread(ESVideoView view) {
	    videoView = view;
	}

	/**
	 * Overwrites any queued position, so calls with 1000, then 2000, then 3000 before the thread
	 * wakes end in one seek to 3000.
	 */
	public void setSeekPosition(int position) {
	    synchronized (lock) {
		pendingPosition = position;
		currentPosition = pendingPosition;
		lock.notify();
	    }
	}

	/**
	 * Sets the stop flag under the lock and wakes the thread, so run leaves its loop instead of
	 * waiting.
	 */
	public void destroy() {
	    synchronized (lock) {
		stopped = true;
		lock.notify();
	    }
	}

	@Override
	public void run() {

	    // Waits on the lock while nothing is queued, and rechecks under the lock so a notify sent
	    // between the outer check and wait is not lost; the loop ends once stopped is set.
	    while (!stopped) {
		if (pendingPosition < 0) {
		    synchronized (lock) {
			try {
			    if (pendingPosition < 0 && !stopped) {
				lock.wait();
			    }
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
		    }
		    continue;
		}

		int pos;
		// Takes and clears the queued position under the lock, then seeks outside it so new
		// requests can queue while the seek runs.
		synchronized (lock) {
		    pos = pendingPosition;
		    pendingPosition = -1;
		}

		// Runs on this thread; seekToPosition is synchronized on the view.
		videoView.seekToPosition(pos);
	    }

	}

    }

    private SeekListener seekListener = null;

    private OnDrawListener drawListener = null;

    /**
     * Fixes the surface buffer to the player's video dimensions, skipping the call when either
     * width or height is zero.
     */
    OnVideoSizeChangedListener videoSizeChangedListener = new OnVideoSizeChangedListener() {
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	    try {
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();

		if ((videoWidth != 0) && (videoHeight != 0)) {
		    getHolder().setFixedSize(videoWidth, videoHeight);
		}

	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}
    };

    OnPreparedListener preparedListener = new OnPreparedListener() {

	@Override
	public void onPrepared(MediaPlayer mp) {
	    // Marks the player ready, allows pause and seeking, notifies the caller's listener, and
	    // then replays any pending seek.
	    currentState = STATE_PREPARED;

	    canPause = canSeekBackward = canSeekForward = true;

	    if (userPreparedListener != null) {
		userPreparedListener.onPrepared(mediaPlayer);
	    }

	    if (mediaController != null) {
		mediaController.setEnabled(true);
	    }

	    videoWidth = mp.getVideoWidth();
	    videoHeight = mp.getVideoHeight();

	    // A position saved by seekToPosition before preparation is replayed through seekTo, which
	    // queues it on the seek thread.
	    int seekToPosition = seekWhenPrepared;
	    if (seekToPosition != 0) {
		seekTo(seekToPosition);
	    }

	    // With a zero width or height there is no surface size to wait for, so playback starts at
	    // once if requested; otherwise it starts here only when the surface already has the video
	    // size, and otherwise surfaceChanged starts it after the resize.
	    if ((videoWidth == 0) || (videoHeight == 0)) {
		if (targetState == STATE_PLAYING) {
		    start();
		}
	    } else {
		getHolder().setFixedSize(videoWidth, videoHeight);
		if ((surfaceWidth == videoWidth) && (surfaceHeight == videoHeight)) {
		    if (targetState == STATE_PLAYING) {
			start();
			if (mediaController != null) {
			    mediaController.show();
			}
		    } else if (!isPlaying() && ((seekToPosition != 0) || (getCurrentPosition() > 0))) {
			if (mediaController != null) {
			    mediaController.show(0);

			}
		    }
		}
	    }

	}
    };

    private OnCompletionListener completionListener = new OnCompletionListener() {

	@Override
	public void onCompletion(MediaPlayer mp) {
	    // Setting the target to completed as well keeps surfaceChanged and seek completion from
	    // restarting playback.
	    currentState = STATE_PLAYBACK_COMPLETED;
	    targetState = STATE_PLAYBACK_COMPLETED;

	    if (mediaController != null) {
		mediaController.hide();
	    }

	    if (userCompletionListener != null) {
		userCompletionListener.onCompletion(mediaPlayer);
	    }
	}

    };

    private OnSeekCompleteListener seekCompleteListener = new OnSeekCompleteListener() {
	public void onSeekComplete(MediaPlayer mp) {
	    // Clears the seeking flag first so the start call below is not ignored, then resumes
	    // playback if it was requested.
	    seeking = false;

	    if (seekListener != null) {
		seekListener.onSeekEnd();
	    }
	    if (targetState == STATE_PLAYING && !isPlaying()) {
		start();
		if (mediaController != null) {
		    mediaController.show();
		}
	    }
	}
    };

    private OnErrorListener errorListener = new OnErrorListener() {
	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
	    // Records the error in both states, then returns true only if the caller's listener
	    // handled it; a false return lets MediaPlayer go on to call the completion listener.
	    AppLog.e(tag, "Error: " + framework_err + "," + impl_err);
	    currentState = STATE_ERROR;
	    targetState = STATE_ERROR;

	    if (mediaController != null) {
		mediaController.hide();
	    }

	    if ((userErrorListener != null) && userErrorListener.onError(mediaPlayer, framework_err, impl_err)) {
		return true;
	    }

	    return false;
	}
    };

    private OnBufferingUpdateListener bufferingUpdateListener = new OnBufferingUpdateListener() {
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	    bufferPercentage = percent;
	}
    };

    Callback surfaceCallback = new Callback() {

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	    // Records the surface size; playback starts only when play was requested and the surface
	    // now matches the video size, for example a 1280x720 video on a 1280x720 surface.
	    surfaceWidth = width;
	    surfaceHeight = height;
	    boolean isValidState = (targetState == STATE_PLAYING);
	    boolean hasValidSize = (videoWidth == width && videoHeight == height);

	    if (mediaPlayer != null && isValidState && hasValidSize) {
		if (seekWhenPrepared != 0) {
		    seekTo(seekWhenPrepared);
		}
		start();
	    }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    // setDisplay needs the holder, so openVideo does nothing until this callback stores it.
	    surfaceHolder = holder;

	    openVideo();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	    // Clears the holder so openVideo waits for a new surface, releases the player on a
	    // background thread, and stops the seek thread; the next openVideo starts a fresh one.
	    surfaceHolder = null;
	    if (mediaController != null)
		mediaController.hide();
	    releaseResources(true);

	    if (seekThread != null) {
		seekThread.destroy();
	    }
	    seekThread = null;
	}
    };

    /**
     * Registers the surface callback and resets state, then stores the context that openVideo uses
     * for setDataSource and its broadcast.
     */
    public ESVideoView(Context context) {
	super(context);
	initVideoView();
	this.context = context;
    }

    public ESVideoView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
	initVideoView();
	this.context = context;
    }

    public ESVideoView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	initVideoView();
	this.context = context;
    }

    private void initVideoView() {
	videoWidth = 0;
	videoHeight = 0;
	getHolder().addCallback(surfaceCallback);
	getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	// Focus lets onKeyDown receive media keys; both states start idle.
	setFocusable(true);
	setFocusableInTouchMode(true);
	requestFocus();
	currentState = STATE_IDLE;
	targetState = STATE_IDLE;
    }

    /**
     * Creates the seek thread only when none exists; it runs until the surface is destroyed.
     */
    private void startSeekThread() {
	if (seekThread == null) {
	    seekThread = new SeekThread(this);
	    seekThread.start();
	}
    }

    public void setVideoUriWithHeaders(final Uri uri, final Map<String, String> headers) {
	// Only a different URI drops the old player, on the calling thread, and the pending seek; with
	// the same URI the existing player stays, and openVideo does nothing because mediaPlayer is
	// still set.
	if (videoUri != null && !videoUri.equals(uri)) {
	    // The URI changed: release the current player before opening the new one.
	    releasePlayer(true, false);
	    seekWhenPrepared = 0;
	}
	videoUri = uri;
	this.headers = headers;
	openVideo();
	requestLayout();
	invalidate();
    }

    public void releaseResources(boolean clearTargetState) {
	releasePlayer(clearTargetState, true);
    }
    
    /**
     * Clears the field before releasing, so other methods see no player at once; the player is
     * reset and released on a new thread when bRunOnMainThread is true and on the calling thread
     * otherwise. Passing false for clearTargetState keeps the requested state so a reopened player
     * can resume it.
     */
    public synchronized void releasePlayer(boolean clearTargetState, boolean bRunOnMainThread) {
	if (mediaPlayer != null) {
	    final MediaPlayer player = mediaPlayer;
	    mediaPlayer = null;
	    if (bRunOnMainThread) {
		new Thread(new Runnable() {

		    @Override
		    public void run() {
			player.reset();
			player.release();
		    }
		}).start();
	    } else {
		player.reset();
		player.release();
	    }
	    currentState = STATE_IDLE;
	    if (clearTargetState) {
		targetState = STATE_IDLE;
	    }
	    seeking = false;
	}
    }

    public void reload() {
	// Builds a player only if none exists and a surface is available; otherwise nothing happens.
	openVideo();
    }

    public void resetAndReopen() {
	// Drops the current player in the background and builds a new one for the same URI, clearing
	// the target state.
	releasePlayer(true, true);
	openVideo();
    }

    private void openVideo() {
	// Needs both a URI and a surface, so whichever of setVideoUriWithHeaders and surfaceCreated
	// comes second triggers the open.
	if ((videoUri == null) || (surfaceHolder == null)) {
	    return;
	}

	// Broadcasts a pause command to the music service so other music playback pauses before the
	// video starts.
	Intent intent = new Intent("com.android.music.musicservicecommand");
	intent.putExtra("command", "pause");
	context.sendBroadcast(intent);

	// An existing player is reused as it is; only a missing one is built, wired to the internal
	// listeners and prepared asynchronously, and preparedListener carries on from there.
	if (mediaPlayer == null) {
	    startSeekThread();
	    try {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
		// -1 makes getDuration query the new player.
		duration = -1;
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
		bufferPercentage = 0;
		mediaPlayer.setDataSource(context, videoUri, headers);
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.prepareAsync();
		mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

		// PREPARING keeps isInPlaybackState false, so start and seekToPosition only record their
		// targets until onPrepared.
		currentState = STATE_PREPARING;
		attachMediaController();
	    } catch (IOException ex) {
		// A setup failure marks both states as error, reports MEDIA_ERROR_UNKNOWN through
		// errorListener, and discards the player so a later openVideo can try again.
		AppLog.e(tag, "Unable to open content: " + videoUri, ex);
		currentState = STATE_ERROR;
		targetState = STATE_ERROR;
		errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		if (mediaPlayer != null) {
		    mediaPlayer.release();
		}
		mediaPlayer = null;
	    } catch (IllegalArgumentException ex) {
		AppLog.e(tag, "Unable to open content: " + videoUri, ex);
		currentState = STATE_ERROR;
		targetState = STATE_ERROR;
		errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		if (mediaPlayer != null) {
		    mediaPlayer.release();
		}
		mediaPlayer = null;
	    } catch (IllegalStateException ex) {
		AppLog.e(tag, "Unable to open content: " + videoUri, ex);
		currentState = STATE_ERROR;
		targetState = STATE_ERROR;
		errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		if (mediaPlayer != null) {
		    mediaPlayer.release();
		}
		mediaPlayer = null;
	    } catch (Exception ex) {
		AppLog.e(tag, "Unable to open content: " + videoUri, ex);
		currentState = STATE_ERROR;
		targetState = STATE_ERROR;
		errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		if (mediaPlayer != null) {
		    mediaPlayer.release();
		}
		mediaPlayer = null;
	    }
	}
    }

    public void setMediaController(MediaController controller) {
	// Hides the previous controller before swapping; the new one is attached now only if a player
	// exists, and otherwise openVideo attaches it.
	if (mediaController != null) {
	    mediaController.hide();
	}
	mediaController = controller;
	attachMediaController();
    }

    private void attachMediaController() {
	if ((mediaPlayer != null) && (mediaController != null)) {
	    mediaController.setMediaPlayer(this);
	    // Anchors to the parent when it is a View, falling back to this view.
	    View anchorView = this.getParent() instanceof View ? (View) this.getParent() : this;
	    mediaController.setAnchorView(anchorView);
	    // Controls stay disabled until the player is prepared; onPrepared enables them.
	    mediaController.setEnabled(isInPlaybackState());
	}
    }

    public void setVideoPath(String path) {
	setVideoURI(Uri.parse(path));
    }

    /**
     * Sets video URI.
     * 
     * @param uri
     *            the URI of the video.
     */
    public void setVideoURI(Uri uri) {
	setVideoUriWithHeaders(uri, null);
    }

    public void setOnCompletionListener(OnCompletionListener l) {
	userCompletionListener = l;
    }

    /**
     * Register a callback to be invoked when the media file is loaded and ready
     * to go.
     * 
     * @param l
     *            The callback that will be run
     */
    public void setOnPreparedListener(OnPreparedListener l) {
	userPreparedListener = l;
    }

    private OnErrorListener userErrorListener;

    /**
     * Register a callback to be invoked when an error occurs during playback or
     * setup.
     * 
     * @param l
     *            The callback that will be run
     */
    public void setOnErrorListener(OnErrorListener l) {
	userErrorListener = l;
    }

    public void setOnDrawListener(OnDrawListener l) {
	drawListener = l;
    }

    public void setSeekListener(SeekListener l) {
	seekListener = l;
    }

    /*
     * release the media player in any state
     */
    public synchronized void stopPlayback() {
	// Unlike releasePlayer, this stops the player instead of resetting it, always releases on a
	// background thread, and always clears the target state.
	if (mediaPlayer != null) {
	    final MediaPlayer player = mediaPlayer;
	    mediaPlayer = null;
	    new Thread(new Runnable() {

		@Override
		public void run() {
		    player.stop();
		    player.release();
		}
	    }).start();
	    currentState = STATE_IDLE;
	    targetState = STATE_IDLE;
	    seeking = false;
	}
    }

    public synchronized void seekToPosition(int position) {
	// Called from the seek thread. When prepared it seeks at once and resumes playback if
	// requested; otherwise it saves the position for onPrepared or surfaceChanged to replay.
	if (isInPlaybackState()) {
	    mediaPlayer.seekTo(position);
	    if (targetState == STATE_PLAYING && !isPlaying()) {
		start();
	    }
	    seekWhenPrepared = 0;
	} else {
	    seekWhenPrepared = position;
	}
    }

    /**
     * Seeks to the given position; the seek itself runs on the seek thread.
     * 
     * @param msec
     *            position in milliseconds.
     */
    @Override
    public void seekTo(int msec) {

	// Negative positions clamp to 0, so -500 becomes 0.
	if (msec < 0) {
	    msec = 0;
	}

	// The seeking flag and onSeekStart apply only when the player is ready; before that the
	// position just queues, and seekToPosition stores it for later.
	if (isInPlaybackState()) {
	    seeking = true;

	    if (seekListener != null) {
		seekListener.onSeekStart();
	    }
	}

	// With no seek thread, before the first openVideo or after the surface is destroyed, the
	// request is dropped.
	if (seekThread != null) {
	    seekThread.setSeekPosition(msec);
	}

    }

    @Override
    public void start() {
	// Ignored entirely while seeking, so the target state is not updated either.
	if (seeking) {
	    return;
	}

	if (isInPlaybackState()) {

	    mediaPlayer.start();
	    currentState = STATE_PLAYING;
	}

	// Recording the target even when the player is not ready lets onPrepared or surfaceChanged
	// start playback later.
	targetState = STATE_PLAYING;

    }

    public void pause() {
	// As with start, a pause during a seek is dropped, and the target state is not changed.
	if (!seeking) {
	    if (isInPlaybackState()) {
		if (mediaPlayer.isPlaying()) {
		    mediaPlayer.pause();
		    currentState = STATE_PAUSED;
		}
	    }
	    targetState = STATE_PAUSED;
	}
    }

    @Override
    public int getDuration() {
	if (isInPlaybackState()) {

	    // Caches the first positive duration; a zero or negative value from the player is queried
	    // again on each call.
	    if (duration > 0) {
		return duration;
	    }
	    duration = mediaPlayer.getDuration();
	    return duration;
	}

	// Outside a playback state the cache is cleared and -1 is returned.
	duration = -1;
	return duration;
    }

    @Override
    public int getCurrentPosition() {
	if (isInPlaybackState()) {

	    // During a seek this reports the last requested position held by the seek thread.
	    if (seeking) {
		return seekThread.currentPosition;
	    } else {
		return mediaPlayer.getCurrentPosition();
	    }
	}
	return 0;
    }

    public boolean isSeeking() {
	return seeking;
    }

    @Override
    public boolean isPlaying() {
	return ((isInPlaybackState() && mediaPlayer.isPlaying()));
    }

    @Override
    public int getBufferPercentage() {
	if (mediaPlayer != null) {
	    return bufferPercentage;
	}
	return 0;
    }

    public boolean isInPlaybackState() {
	// True only in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED while a player exists.
	return ((mediaPlayer != null) && (currentState != STATE_ERROR) && (currentState != STATE_IDLE) && (currentState != STATE_PREPARING));
    }

    @Override
    public boolean canPause() {
	return canPause;
    }

    @Override
    public boolean canSeekBackward() {
	return canSeekBackward;
    }

    @Override
    public boolean canSeekForward() {
	return canSeekForward;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back, volume, menu and call keys skip the handling below and go straight to the default
	// handling.
	boolean isKeyCodeSupported = (keyCode != KeyEvent.KEYCODE_BACK) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP) && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
		&& (keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) && (keyCode != KeyEvent.KEYCODE_MENU) && (keyCode != KeyEvent.KEYCODE_CALL)
		&& (keyCode != KeyEvent.KEYCODE_ENDCALL);

	if (isInPlaybackState() && isKeyCodeSupported && (mediaController != null)) {
	    // Play/pause and headset-hook keys toggle playback, showing the controller on pause and
	    // hiding it on play; these media keys are consumed.
	    if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
		if (mediaPlayer.isPlaying()) {
		    pause();
		    mediaController.show();
		} else {
		    start();
		    mediaController.hide();
		}
		return true;
	    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
		if (!mediaPlayer.isPlaying()) {
		    start();
		    mediaController.hide();
		}
		return true;
	    } else if ((keyCode == KeyEvent.KEYCODE_MEDIA_STOP) || (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
		if (mediaPlayer.isPlaying()) {
		    pause();
		    mediaController.show();
		}
		return true;
	    } else {
		// Any other supported key toggles the controller and still falls through to the default
		// handling.
		toggleMediaController();
	    }
	}
	return super.onKeyDown(keyCode, event);
    }

    private void toggleMediaController() {
	if (mediaController.isShowing()) {
	    mediaController.hide();
	} else {
	    mediaController.show();
	}
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
	// Toggles the controller but returns false, so the event is not consumed.
	if (isInPlaybackState() && (mediaController != null)) {
	    toggleMediaController();
	}
	return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	// Fits the video's aspect ratio inside the offered space; for a 1280x720 video in 1000x1000,
	// 1280*1000 > 720*1000, so height becomes 720*1000/1280 = 562.
	int width = getDefaultSize(videoWidth, widthMeasureSpec);
	int height = getDefaultSize(videoHeight, heightMeasureSpec);

	if (videoWidth > 0 && videoHeight > 0) {
	    if (videoWidth * height > videoHeight * width) {
		height = videoHeight * width / videoWidth;
	    } else if (videoWidth * height < videoHeight * width) {
		width = videoWidth * height / videoHeight;
	    }
	}
	setMeasuredDimension(width, height);
    }

    @Override
    public int getAudioSessionId() {
	// Reports 0 instead of the player's session id.
	return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
	if (isInPlaybackState() && (mediaController != null)) {
	    toggleMediaController();
	}
	return false;
    }

    /**
     * The code compares these values only for equality.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
}
