/*
 * Drives one MediaEngine for a single current URL, starting playback after asynchronous
 * preparation and restarting or notifying when playback ends. Both play methods call
 * preparePlayer, which releases the previous URL, records volume, loop and URL and installs engine
 * callbacks. They then set the surface and data source, call prepareAsync and set pendingStart.
 * Engine callbacks move to the main-looper handler before running startPlayback or
 * deliverPrepared. startPlayback acts only while its URL is current and pendingStart is set, so
 * pauseUrl and releaseUrl can stop a late callback from starting playback.
 */
package com.elderix.sdk.scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.elderix.sdk.ui.viewability.ViewabilityTracker;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.ThreadUtils;

import app.filetask.MediaPreparedListener;
import app.filetask.ErrorListener;
import app.filetask.MediaEngine;
import app.filetask.MediaErrorListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class VideoPlayer {
	public interface ProgressListener {
		void onProgress(int position);
	}

	/**
	 * Null until set by the two-argument constructor or setPlayer; the getters, setMuted and the
	 * surface methods then return defaults or do nothing.
	 */
	private MediaEngine mediaEngine = null;
	/**
	 * The URL that owns the engine; each URL-taking method acts only when its argument equals it,
	 * and releaseUrl resets it to null.
	 */
	private String dataSource = null;
	private boolean loop = false;
	private Context context = null;
	private boolean muted = false;

	/**
	 * Updated on every end callback, so listeners fire only after a gap of at least 1000 ms since
	 * the previous call, not since the last one that fired.
	 */
	private long lastCallbackTime = 0; // use this time to throttle the callback with interval
	/**
	 * Set once prepareAsync is issued and consumed by startPlayback, so each preparation starts
	 * playback at most once.
	 */
	private boolean pendingStart = false;
	private Handler handler = null;

	/**
	 * Runs on the main thread for each end callback. Example: a first call at time T sees a huge
	 * gap from 0 and fires; calls at T+600 and T+1500 see gaps of 600 and 900 ms and fire nothing.
	 */
	private void deliverPrepared(final ProgressListener progressListener,
            					 final MediaEngine player,
            					 final MediaErrorListener preparedListener,
            					 boolean seekToMostRecentPosition) {
		try {
	    	boolean enableCallback = false;
			long currentCallbackTime = System.currentTimeMillis();
			if (Math.abs(currentCallbackTime - lastCallbackTime) >= 1000L) {
				enableCallback = true;
			}
			lastCallbackTime = currentCallbackTime;

	    	if (enableCallback && progressListener != null) {
	    		int position = player.getCurrentPosition();
				progressListener.onProgress(position);
			}

			// With loop set, playback restarts here only while SdkManager reports no active
			// session; otherwise the listener is notified, as when loop is off.
			if (loop) {
				if (SdkManager.getInstance(context).isSessionActive()) {
					if (enableCallback && preparedListener != null) {
						preparedListener.onMediaError(player);
					}
				} else {
					// seekToMostRecentPosition is true only on the playWithSurface path, so
					// playFromFile neither restarts from 0 nor seeks to recentPosition.
					if (seekToMostRecentPosition) {
						player.seekTo(0);
					}
					player.start();
				}
			} else {
		    	if (enableCallback && preparedListener != null) {
					preparedListener.onMediaError(player);
				}
			}
		} catch (Throwable ex) {
			Logger.logException(ex);
		}
	}

	private void startPlayback(final String url,
							   final ViewabilityTracker tracker,
							   final MediaEngine player,
							   final int recentPosition,
							   final boolean seekToMostRecentPosition,
							   final MediaPreparedListener completionListener) {
		try {
			// A callback for a URL that was replaced or released, or one arriving after pauseUrl,
			// is dropped here.
			if (!isCurrentUrl(url)) {
				return;
			}
			if (!pendingStart) {
				return;
			}
			pendingStart = false;

			// The tracker gets the duration and volume state before start, and onPlayStarted only
			// when resuming from a nonzero position.
			if (tracker != null) {
				int duration = player.getDuration();
				tracker.setDuration(duration);
				if (muted) {
					tracker.onVolumeStart();
				} else {
					tracker.onVolumeEnd();
				}
				tracker.onPlayComplete();
			}

			if (seekToMostRecentPosition) {
				player.seekTo(recentPosition);
			}
			player.start();

			if (tracker != null) {
				if (recentPosition > 0) {
					tracker.onPlayStarted(); // continue to play from previous point
				}
			}

			if (completionListener != null) {
				completionListener.onCompletion(player);
			}
		} catch (Throwable ex) {
			Logger.logException(ex);
		}

	}

	private boolean preparePlayer(final ViewabilityTracker tracker,
								  final String url,
								  float volume,
								  boolean loop,
								  final int recentPosition,
								  final MediaPreparedListener completionListener,
								  final MediaErrorListener preparedListener,
								  ErrorListener errorListener,
								  final ProgressListener progressListener,
								  final boolean seekToMostRecentPosition) {
		// Returns false only when setup throws; the caller then sets no data source and leaves
		// pendingStart as it was.
		try {
			if (this.dataSource != null) {
				releaseUrl(this.dataSource);
			}

			if (volume > 0) {
				muted = false;
			} else {
				muted = true;
			}
			dataSource = url;
			this.loop = loop;

			mediaEngine.setVolume(volume, volume);
			// Engine looping stays off because deliverPrepared handles looping and may notify
			// instead of restarting.
			mediaEngine.setLooping(false); // always false
			mediaEngine.setScalingMode(3);
			mediaEngine.setErrorListener(errorListener);

			// Both callbacks capture this call's arguments, so each preparation carries its own
			// URL, position and listeners.
			mediaEngine.setEndListener(new MediaErrorListener() {
				@Override
				public void onMediaError(final MediaEngine player) {
					try {
						// Calls from another thread are posted to the main-looper handler, so
						// deliverPrepared and startPlayback always run on the main thread.
						if (ThreadUtils.isMainThread()) {
							deliverPrepared(progressListener, player, preparedListener, seekToMostRecentPosition);
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									deliverPrepared(progressListener, player, preparedListener, seekToMostRecentPosition);
								}
							});
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				}

			});
			mediaEngine.setCompletionListener(new MediaPreparedListener() {
				@Override
				public void onCompletion(final MediaEngine player) {
					try {
						if (ThreadUtils.isMainThread()) {
							startPlayback(url, tracker, player, recentPosition, seekToMostRecentPosition, completionListener);
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									startPlayback(url, tracker, player, recentPosition, seekToMostRecentPosition, completionListener);
								}
							});
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

			return true;
		} catch (Exception ex) {
			Logger.logException(ex);
		}

		return false;
	}

	public VideoPlayer(Context context) {
		this.context = context;
		this.handler = new CallbackHandler(Looper.getMainLooper());
	}

	public VideoPlayer(Context context, MediaEngine engine) {
		this.context = context;
		this.mediaEngine = engine;
		this.handler = new CallbackHandler(Looper.getMainLooper());
	}

	public void setPlayer(MediaEngine mediaEngine) {
		this.mediaEngine = mediaEngine;
	}

	/**
	 * Volume is all or nothing: 0 when muted, 1 otherwise; muted is recorded even when there is no
	 * engine yet.
	 */
	public void setMuted(boolean muted) {
		synchronized(this) {
			float volume;

			if (muted) {
				volume = 0.0f;
			} else {
				volume = 1.0f;
			}

			this.muted = muted;

			if(null != mediaEngine) {
				mediaEngine.setVolume(volume, volume);
			}
		}
	}

	public boolean isMuted() {
		synchronized(this) {
			return muted;
		}
	}

	public boolean isPlayingUrl(String dataSource) {
		synchronized(this) {
			if(null != this.dataSource && this.dataSource.equals(dataSource) && null != this.mediaEngine) {
				return this.mediaEngine.isPlaying();
			} else {
				return false;
			}
		}
	}

	public boolean isPrepared() {
		if(null == this.mediaEngine) {
			return false;
		}

		return this.mediaEngine.isPrepared();
	}

	public int getDuration() {
		synchronized(this) {
			if(null != this.mediaEngine) {
				return this.mediaEngine.getDuration();
			} else {
				return 0;
			}
		}
	}

	public int getCurrentPosition() {
		synchronized(this) {
			if(null != this.mediaEngine) {
				return this.mediaEngine.getCurrentPosition();
			}else {
				return 0;
			}
		}
	}

	public void setSurface(Surface surface) {
		synchronized(this) {
			if(null != this.mediaEngine) {
				this.mediaEngine.setSurface(surface);
			}
		}
	}

	/**
	 * Playback is paused while the surface is swapped and then started, even if it was paused
	 * before the call.
	 */
	public void resetSurface(Surface surface) {
		synchronized(this) {
			if(null != this.mediaEngine) {
				this.mediaEngine.pause();
				this.mediaEngine.setSurface(surface);
				this.mediaEngine.start();
			}
		}
	}

	public boolean isCurrentUrl(String dataSource) {
		synchronized(this) {
			if (null != this.dataSource && this.dataSource.equals(dataSource)) {
				return true;
			} else {
				return false;
			}
		}
	}

	public void playFromFile(final ViewabilityTracker tracker,
							 final String url,
							 final SurfaceHolder surfaceHolder,
							 float volume,
							 final String path,
							 boolean loop,
							 int recentPosition,
							 final MediaPreparedListener completionListener,
							 final MediaErrorListener preparedListener,
							 ErrorListener errorListener,
							 final ProgressListener progressListener) {
		synchronized(this) {
			try {
				boolean prepared = preparePlayer(tracker,
												 url,
												 volume,
												 loop,
												 recentPosition,
												 completionListener,
												 preparedListener,
												 errorListener,
												 progressListener,
												 false /*seekToMostRecentPosition*/);
				if (prepared) {
					mediaEngine.setDisplay(surfaceHolder);

					// The stream is closed once setDataSource has the descriptor; an exception
					// before prepareAsync leaves pendingStart unset.
					FileInputStream fis = new FileInputStream(new File(path));
					if (fis != null) {
						try {
							FileDescriptor fd = fis.getFD();
							mediaEngine.setDataSource(fd);
						} finally {
							fis.close();
						}

						mediaEngine.prepareAsync();
						pendingStart = true;
					}
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	public void playWithSurface(final ViewabilityTracker tracker,
								final String url,
								Surface mSurface,
								float volume,
								final String path,
								boolean loop,
								int recentPosition,
								final MediaPreparedListener completionListener,
								final MediaErrorListener preparedListener,
								ErrorListener errorListener,
								final ProgressListener progressListener) {
		synchronized(this) {
			try {
				boolean prepared = preparePlayer(tracker,
												 url,
												 volume,
												 loop,
												 recentPosition,
												 completionListener,
												 preparedListener,
												 errorListener,
												 progressListener,
												 true /*seekToMostRecentPosition*/);
				if (prepared) {
					mediaEngine.setSurface(mSurface);
					// The path string itself is the data source here, while playFromFile opens the
					// file and passes its descriptor.
					mediaEngine.setDataSource(path);
					mediaEngine.prepareAsync();
					pendingStart = true;
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	public void pauseUrl(String dataSource) {
		synchronized (this) {
			if (null != this.dataSource && this.dataSource.equals(dataSource)) {
				// should change state
				this.pendingStart = false;
				if (this.mediaEngine.isPlaying()) {
					this.mediaEngine.pause();
				}
			}
		}
	}

	public void releaseUrl(String dataSource) {
		synchronized (this) {
			if(null != this.dataSource && this.dataSource.equals(dataSource)) {
				this.pendingStart = false;
				// Failures from stop or release are ignored so the URL and listeners below are
				// still cleared.
				try {
					if (this.mediaEngine.isPlaying()) {
						this.mediaEngine.stop();
					}
					this.mediaEngine.release();
				} catch (Throwable t) { }

				// Manually release dataSource and listeners after MediaEngine release, so this URL
				// is no longer current.
				this.dataSource = null;
				this.mediaEngine.setCompletionListener(null);
				this.mediaEngine.setErrorListener(null);
				this.mediaEngine.setEndListener(null);
			}
		}
	}

	public void resumeUrl(String dataSource) {
		synchronized(this) {
			if(null != this.dataSource && this.dataSource.equals(dataSource)) {
				// should change state
				this.pendingStart = true;
				if (!this.mediaEngine.isPlaying()) {
					this.mediaEngine.start();
				}
			} 
		}
	}
}
