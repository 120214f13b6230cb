/*
 * Tracks one ad unit's viewing lifecycle on the main looper. attachView fires a one-time
 * impression, and startImpressionTimer fires a viewable impression after the configured delay.
 * markOffScreen ends the current viewing cycle either at once or after flushDelay, through
 * onOffScreenTimeout. Playback callbacks, tick and a 500 ms volume poll pass the last known
 * progress on to every registered TrackingListener. Each cycle is keyed by a token made of baseId
 * plus a two-digit repeat counter; repeatable units start a fresh cycle with cleared event
 * history, while others go inactive, after which most entry points do nothing.
 */
package com.elderix.sdk.ui.viewability;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.scheduler.CallbackHandler;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.ui.view.card.TickListener;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.util.DeviceInfo;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.InternalRequestInfo;

import app.filetask.ViewableLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ViewabilityTracker implements TickListener {

	/**
	 * Receives the forwarded playback, volume and visibility callbacks; describe() supplies the
	 * text appended to this tracker's toString.
	 */
	public static interface TrackingListener {
		public void attachView(View view);

		public boolean isVisible();

		public boolean isViewAttached();

		public void detachView(View view);

		public void release();

		public void onDurationSet(int duration);

		public void setDuration(int duration);

		public void setZoneId(String zoneId);

		public void setSlotId(String slotId);

		public void onAudioLevel(int progress);

		public void onVolumeStartUpdate(int progress, double volume);

		public void onVolumeEndUpdate(int progress, double volume);

		public void onVolumeChange(int progress, double volume);

		public void setAudible(boolean audible);

		public void onPlayStartedAt(int progress);

		public void onPlayComplete();

		public void reportProgress(int progress);

		public void onResume();

		public void onAdPaused();

		public void onOffScreen();

		public void onPlayPaused(int progress);

		public void onProgressChanged(int progress);

		public void onTimeChanged(int progress);

		public String describe();
	}

	/**
	 * Called with the current cycle's token; each kind fires at most once per cycle, because both
	 * go through trackEvent and neither is a playback event.
	 */
	public static interface ImpressionListener {
		public void onImpression(String tkn);

		public void onViewableImpression(String tkn);
	}

	public static interface OffScreenListener {
		public void onOffScreenTimeout();
	}

	public static enum ContentType {
		VIDEO,
		IMAGE,
		WEBVIEW
	}

	public static interface AdEventListener {
		public void onAdReady();

		public void onAdPlayed();

		public void onAdResumed();

		public void onAdExpanded();

		public void onAdClosed();

		public void onAdClicked();

		public void onAdCompleted();

		public void onAdMuted();

		public void onAdOpened();

		public void onAdUrls(List<String> urls);

	}
	/**
	 * Events already counted in the current cycle; cleared when a repeatable unit starts a new
	 * cycle.
	 */
	private Set<EventType> viewedEvents = new HashSet<EventType>();
	private AdUnit adInfo = null;
	private Handler handler = null;
	private Context context = null;
	private ViewFactory.ViewListener adViewListener = null;
	private OffScreenListener offScreenListener = null;

	private List<TrackingListener> listeners = null;

	private List<ImpressionListener> impressionListeners = null;
	private InternalRequestInfo requestInfo = null;

	private String baseId = null;
	private String token = null;
	private String slotId = null;
	private String zoneId = null;
	private ViewableLayout viewableView = null;
	/**
	 * These defaults are replaced in the constructor with ServingConfig values, chosen by whether
	 * the format is video.
	 */
	private int viewablePercent = 50;
	private int progress = 0;
	/**
	 * Stays -1 until setDuration is called; reportProgress sends nothing while it is not positive.
	 */
	private int duration = -1;
	private int rate = 1;
	private int repeatCount = 0;
	private int startMode = 1;
	private int viewType = 1;
	private int clickCount = 0;
	/**
	 * 0 ends a cycle as soon as the ad goes off screen, a positive value delays the end by that
	 * many milliseconds, and a negative value means markOffScreen never ends it.
	 */
	private long flushDelay = 0;
	private long impressionDelay = 2000;
	private boolean videoAd = false;
	private long videoTime = -1;
	private long startTime = -1;
	private long endTime = -1;
	private long pauseTime = -1;
	/**
	 * True while a volumePoller run is posted; it keeps the poll from being posted twice.
	 */
	private boolean viewTimerActive = false;
	private boolean repeatable = false;
	private boolean trackingEnabled = true;
	private boolean impressionTimerActive = false;
	private boolean replaying = false;
	private boolean destroyed = false;
	private boolean debugLogging = AppConfig.developMode && AppConfig.verboseLogging;
	private boolean onScreen = false;
	/**
	 * Cleared when a non-repeatable cycle ends or on destroy; nearly every public entry point
	 * checks it first.
	 */
	private boolean active = true;
	private boolean audible = true;
	private Runnable offScreenTimeout = new Runnable() {
		@Override
		public void run() {
			if (debugLogging)
				Logger.logWarning(toString() + "mOffScreenTimer timeout");
			onOffScreenTimeout();
		}
	};
	/**
	 * Reschedules itself every 500 ms. It stops by clearing viewTimerActive when the context is
	 * gone, when polling was stopped, when the tracker is inactive, or on any exception.
	 */
	private Runnable volumePoller = new Runnable() {
		@Override
		public void run() {
			try {
				if(context == null || !viewTimerActive || !active) {
					viewTimerActive = false;
					return;
				}

				float volume = DeviceInfo.getVolumeRatio(context);
				notifyVolume(volume);
				handler.postDelayed(volumePoller, 500);
			} catch (Exception e) {
				Logger.logException(e);
				viewTimerActive = false;
			}
		}
	};

	/**
	 * Runs impressionDelay after startImpressionTimer; trackEvent lets the viewable impression
	 * fire only once per cycle.
	 */
	private Runnable impressionTimer = new Runnable() {
		@Override
		public void run() {
			try {
				impressionTimerActive = false;
				if (trackEvent(EventType.VIEWABLE_IMPRESSION)) {
					for (ImpressionListener impressionListener : impressionListeners) {
						impressionListener.onViewableImpression(token);
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	public ViewabilityTracker(Context context, ServingConfig servingConfig,
			AdUnit adInfo, ViewFactory.ViewListener adViewListener) {
		this.context = context;
		this.adInfo = adInfo;
		this.adViewListener = adViewListener;
		// The handler is bound to the context's main looper, so all posted timers and polls run
		// there.
		handler = new CallbackHandler(context.getMainLooper());

		repeatable = this.adInfo.isRepeatable();

		videoAd = CreativeFormat.isVideo(this.adInfo.getFormat());

		listeners = new ArrayList<TrackingListener>();
		impressionListeners = new ArrayList<ImpressionListener>();

		if(videoAd) {
			viewablePercent = servingConfig.getVideoViewablePercent();
			impressionDelay = servingConfig.getVideoImpressionDelay();
		} else {
			viewablePercent = servingConfig.getViewablePercent();
			impressionDelay = servingConfig.getImpressionDelay();
		}

		trackingEnabled = servingConfig.isViewabilityTrackingEnabled();
	}

	private void stopVolumePoll() {
		if(handler != null && viewTimerActive) {
			handler.removeCallbacks(volumePoller);
			viewTimerActive = false;
		}
	}

	private void notifyVolume(double volume) {
		for(TrackingListener listener : listeners)
			listener.onVolumeChange(progress, volume);
	}

	/**
	 * Events listed here pass trackEvent every time, not just the first time they are seen in a
	 * cycle.
	 */
	private boolean isPlaybackEvent(EventType type) {
		switch (type) {
			case MUTE:
			case UNMUTE:
			case CLICK:
			case CLICK_TRACKING:
			case PROGRESS:
			case AD_MARKER_CLICK:
			case REWIND:
			case REPLAY:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Percent is rounded up: progress 1000 of duration 3000 gives ceil(33.3) = 34, and any
	 * progress at or below 0 gives 0. The VIDEO_VIEW check runs before the duration check and
	 * VIDEO_VIEW is not a playback event, so only the first call in a cycle can send, even if
	 * duration was not yet positive at that call.
	 */
	private void reportProgress(int progress) {
		if (context != null && trackEvent(EventType.VIDEO_VIEW) && duration > 0) {
			int percent = progress <= 0 ? 0 : (int)Math.ceil(100 * ((float)progress) / duration);
			SdkManager.getInstance(context)
					.sendAdEvent(token, slotId, replaying, adInfo, rate, progress, percent, duration, videoTime, startMode, viewType, startTime, endTime, clickCount, pauseTime, requestInfo);
		}
	}

	/**
	 * The TickListener lifecycle hooks have no effect here; only tick is used.
	 */
	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void stop() {
	}

	public String getToken() {
		return token;
	}

	public void setRequestInfo(InternalRequestInfo requestInfo) {
		this.requestInfo = requestInfo;
	}

	/**
	 * The token stays null until this runs or a repeat cycle starts; for example, baseId "ad" with
	 * repeatCount 3 gives "ad_03".
	 */
	public void setBaseId(String baseId) {
		this.baseId = baseId;

		token = buildToken();
	}

	public void setReplaying(boolean replaying) {
		this.replaying = replaying;
	}

	/**
	 * Pushes the ids already known, so a late listener matches the others; returns false and adds
	 * nothing when the tracker is inactive or the listener is null.
	 */
	public boolean addListener(TrackingListener listener) {
		if(active && listener != null) {
			if(slotId != null) listener.setSlotId(slotId);
			if(zoneId != null) listener.setZoneId(zoneId);

			listeners.add(listener);
			return true;
		}
		return false;
	}

	public void addImpressionListener(ImpressionListener listener) {
		if(active)
			impressionListeners.add(listener);
	}

	public void onOffScreenTimeout() {
		try {
			if (debugLogging)
				Logger.logWarning(toString() + "offScreenTimeout");

			if (!active) return;

			if (offScreenListener != null)
				offScreenListener.onOffScreenTimeout();

			// Video units report the last progress to the server and to each listener before the
			// cycle closes.
			if (videoAd) {
				reportProgress(progress);

				for (TrackingListener listener : listeners)
					listener.reportProgress(progress);
			}

			for (TrackingListener listener : listeners) {
				listener.onOffScreen();
				// During destroy only onOffScreen is sent, so listeners that are about to be
				// released are not made audible again.
				if (!destroyed && listener.isVisible())
					listener.setAudible(audible);
			}

			// Progress resets so the next cycle starts from zero.
			progress = 0;

			// A repeatable unit opens a new cycle: counted events are forgotten and the token gets
			// the next counter, which wraps from 99 back to 0 so it stays two digits (99 becomes
			// 100, which is reset to 0, giving the suffix _00).
			if (repeatable && !destroyed) {
				viewedEvents.clear();
				replaying = false;
				repeatCount++;
				if (repeatCount > 99)
					repeatCount = 0;

				token = buildToken();
			} else {
				// Otherwise the tracker goes inactive and ignores later calls.
				active = false;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void setOffScreenListener(OffScreenListener listener) {
		if (active)
			offScreenListener = listener;
	}

	/**
	 * Stores the player position that later progress, volume and play callbacks report.
	 */
	@Override
	public void tick(int progress) {
		if(active) {
			this.progress = progress;

			for (TrackingListener listener : listeners)
				listener.onTimeChanged(this.progress);
		}
	}

	public void setViewableView(ViewableLayout viewableView) {
		this.viewableView = viewableView;
		if (this.viewableView != null) {
			this.viewableView.setViewableViewTrackingListener(new ViewableLayout.TrackingListener() {
				@Override
				public void onTrackingStarted() {
					if(adViewListener != null)
						adViewListener.onBack();
					else if(AppConfig.developMode)
						Logger.logWarning(toString() + " mADViewListener is null");
				}
			});
		}
	}

	/**
	 * A listener whose view is already attached is skipped, and the impression fires only on the
	 * first call in a cycle; adViewListener.onStart runs on every call.
	 */
	public void attachView(View view) {
		if(active) {
			for (TrackingListener listener : listeners) {
				if (!listener.isViewAttached()) {
					listener.attachView(view);
					listener.setAudible(audible);
				}
			}

			if (trackEvent(EventType.IMPRESSION)) {
				for (ImpressionListener impressionListener : impressionListeners)
					impressionListener.onImpression(token);
			}

			if (adViewListener != null) {
				adViewListener.onStart();
			}

			// without viewability tracking the ad counts as on screen at once
			if (!isTrackingEnabled())
				markOnScreen();
		}
	}

	public void detachView(View view) {
		for (TrackingListener listener : listeners)
			listener.detachView(view);
	}

	public void reportUrl(String imageUrl) {
		if(active && adViewListener != null) {
			adViewListener.setImageUrl(imageUrl);
		}
	}

	public void setPauseTime(long pauseTime){
		this.pauseTime = pauseTime;
	}

	public void setEndTime(long endTime){
		this.endTime = endTime;
	}

	public void setClickCount(int clickCount){
		this.clickCount = clickCount;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setStartMode(int state){
		this.startMode = state;
	}

	public void setStartTime(long startTime){
		this.startTime = startTime;
	}

	public void setViewType(int viewType){
		this.viewType = viewType;
	}

	public void setFlushDelay(long flushDelay) {
		this.flushDelay = flushDelay;
	}

	/**
	 * A null id is stored but not forwarded, and addListener skips it too.
	 */
	public void setSlotId(String slotId) {
		if(active) {
			this.slotId = slotId;

			for (TrackingListener listener : listeners)
				if(this.slotId != null)
					listener.setSlotId(this.slotId);
		}
	}

	public void setAudible(boolean audible) {
		this.audible = audible;
	}

	public void setZoneId(String zoneId) {
		if(active) {
			this.zoneId = zoneId;

			for (TrackingListener listener : listeners)
				if(this.zoneId != null)
					listener.setZoneId(this.zoneId);
		}
	}

	public void setDuration(int duration) {
		if(active) {
			this.duration = duration;

			for (TrackingListener listener : listeners)
				listener.setDuration(this.duration);
		}
	}

	public void onAdPause() {
		for(TrackingListener listener : listeners)
			listener.onAdPaused();
		if(adViewListener != null) {
			adViewListener.openUrl(token);
		}
	}

	public void onAdResume(){
		for(TrackingListener listener : listeners)
			listener.onResume();
		if(adViewListener != null) {
			adViewListener.setDescription(token);
		}
	}


	/**
	 * Volume start pauses the poll and volume end restarts it; both report the current volume with
	 * the last progress.
	 */
	public void onVolumeStart() {
		if(active) {
			double volume = DeviceInfo.getVolumeRatio(context);
			for (TrackingListener listener : listeners)
				listener.onVolumeStartUpdate(progress, volume);
			stopVolumePoll();
		}
	}

	public void onVolumeEnd() {
		if(active) {
			double volume = DeviceInfo.getVolumeRatio(context);
			for (TrackingListener listener : listeners)
				listener.onVolumeEndUpdate(progress, volume);
			startVolumePoll();
		}
	}

	public void onPlayStarted() {
		if(active) {
			for (TrackingListener listener : listeners)
				listener.onPlayStartedAt(progress);
		}
	}

	public void onPlayResume() {
		if(active) {
			for (TrackingListener listener : listeners)
				listener.onProgressChanged(progress);
		}
	}

	// reports the full duration; the given position is not used
	public void onPlaybackEnd(int lastPosition) {
		if(active) {
			int progress = duration;
			reportProgress(progress);
			for (TrackingListener listener : listeners)
				listener.onDurationSet(progress);
			stopVolumePoll();
		}
	}

	public void onPlayComplete() {
		if(active) {
			for (TrackingListener listener : listeners)
				listener.onPlayComplete();
		}
	}

	public void onPlayStop() {
		if(active) {
			for (TrackingListener listener : listeners)
				listener.onPlayPaused(progress);
			stopVolumePoll();
		}
	}

	public void onAudioChanged() {
		if(active) {
			for (TrackingListener listener : listeners)
				listener.onAudioLevel(progress);
		}
	}

	/**
	 * With tracking disabled this ends the on-screen state through markOffScreen; with tracking
	 * enabled only the pending viewable impression is cancelled.
	 */
	public void onViewableChanged() {
		if (active) {
			if (!isTrackingEnabled())
				markOffScreen();
			else {
				stopImpressionTimer();
			}

			stopVolumePoll();

			if (adViewListener != null)
				adViewListener.onComplete();
		}
	}

	/**
	 * The viewTimerActive guard stops a second call from starting a second poll chain.
	 */
	public void startVolumePoll() {
		if(active && handler != null && !viewTimerActive) {
			viewTimerActive = true;
			handler.postDelayed(volumePoller, 500);
		}
	}

	public void notifyAdDismissed() {
		if (adViewListener != null) {
			adViewListener.showMessage(token);
		}

		stopVolumePoll();
	}

	public void notifyAdClicked() {
		if (active && adViewListener != null) {
			adViewListener.setVideoUrl(token);
		}
	}

	public void notifyAdOpened() {
		if (adViewListener != null) {
			adViewListener.setTitle(token);
		}

		startVolumePoll();
	}

	public void setVideoTime(long time){
		videoTime = time;
	}

	public boolean isTrackingEnabled() {
		return trackingEnabled;
	}

	public int getViewablePercent() {
		return viewablePercent;
	}

	public long getImpressionDelay() {
		return impressionDelay;
	}

	/**
	 * Any queued run is removed before posting, so at most one timer is pending;
	 * stopImpressionTimer cancels it.
	 */
	public void startImpressionTimer() {
		if (active && handler != null && isTrackingEnabled() && !impressionTimerActive) {
			impressionTimerActive = true;
			handler.removeCallbacks(impressionTimer);
			handler.postDelayed(impressionTimer, impressionDelay);
		}
	}

	public void stopImpressionTimer() {
		if (handler != null && isTrackingEnabled() && impressionTimerActive) {
			handler.removeCallbacks(impressionTimer);
			impressionTimerActive = false;
		}
	}

	public String buildToken() {
		return baseId + "_" + String.format("%02d",repeatCount);
	}

	public boolean isReplaying() {
		return replaying;
	}

	/**
	 * Used as the prefix of debug log lines; the campaign id is shown unless it is -1, in which
	 * case the ad id is shown. Returns an empty string when adInfo is null.
	 */
	@Override
	public String toString() {
		if(adInfo != null) {
			String uid = adInfo.getCampaignId() != -1 ? String.valueOf(adInfo.getCampaignId()) : String.valueOf(adInfo.getAdId());
			StringBuilder sb = new StringBuilder();

			sb.append("ID[").append(uid).append("]")
					.append("FORMAT[").append(adInfo.getFormat().toString()).append("]")
					.append("FLUSH[").append(String.valueOf(flushDelay)).append("]")
					.append("REPEAT[").append(String.valueOf(repeatable)).append("]")
					.append("DESTROY[").append(String.valueOf(destroyed)).append("]")
					.append("TKN[").append(token).append("]");
			for(TrackingListener listener : listeners)
				sb.append(listener.describe()).append("[").append(true).append("]");
			sb.append("=>\t");
			return sb.toString();
		}
		return "";
	}

	// an event counts the first time it is seen; playback events count every time
	public boolean trackEvent(EventType type) {
		if(!active) return false;
		if(!viewedEvents.contains(type)) {
			viewedEvents.add(type);
			return true;
		}
		return isPlaybackEvent(type);
	}

	/**
	 * Cancels a pending delayed cycle end, so an ad that comes back on screen within flushDelay
	 * keeps its current cycle.
	 */
	public void markOnScreen() {
		if(active && !onScreen) {
			onScreen = true;

			if(debugLogging)
				Logger.logWarning(toString() + "onScreen");

			if (handler != null)
				handler.removeCallbacks(offScreenTimeout);
		}
	}

	/**
	 * The impression timer is stopped first, so a later startImpressionTimer waits the full delay
	 * again.
	 */
	public void markOffScreen() {
		if(active && onScreen) {
			onScreen = false;

			if(debugLogging)
				Logger.logWarning(toString() + "onOffScreen");

			if (handler != null && isTrackingEnabled())
				stopImpressionTimer();

			if (flushDelay >= 0) {
				if (flushDelay == 0)
					onOffScreenTimeout();
				else if (handler != null) {
					handler.postDelayed(offScreenTimeout, flushDelay);
				}
			}
		}
	}

	/**
	 * destroyed is set first, so the final onOffScreenTimeout closes the cycle without starting a
	 * repeat. Timers are removed while the handler still exists, and listeners get that last
	 * report before they are released.
	 */
	public void destroy() {
		destroyed = true;
		if (handler != null) {
			handler.removeCallbacks(offScreenTimeout);

			stopImpressionTimer();
			stopVolumePoll();
		}

		onOffScreenTimeout();

		for(TrackingListener listener : listeners)
			listener.release();

		listeners.clear();

		context = null;
		handler = null;
		viewableView = null;

		// Set last, because the onOffScreenTimeout call above only runs while active is still
		// true.
		active = false;
	}
}
