/*
 * Turns playback callbacks into AdEventListener notifications. Quartile thresholds come from the
 * video duration; onTimeChanged fires each quartile notification once, then walks the JSON offsets
 * in order and sends the urls of reached entries in one onAdUrls call. setAudible starts a session
 * by clearing every fired flag and marking the ad visible; most event methods act only while
 * visible and not complete, and onDurationSet marks complete. onOffScreen and release mark the ad
 * hidden, and release also clears the fired offsets.
 */
package app.filetask;

import com.elderix.sdk.ui.viewability.ViewabilityTracker;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.asset.AssetSlot;

import android.view.View;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class VastProgressTracker implements ViewabilityTracker.TrackingListener {
    /**
     * Integer division: duration 10000 gives 2500, 5000 and 7500; duration 0 puts all three at 0.
     */
    private int mFirstQuartile;
    private int mMidpoint;
    private int mThirdQuartile;
    /**
     * Indices of fired offset entries; its size is also the next index to check, which holds
     * because entries fire strictly in array order.
     */
    private Set<Integer> alreadyFiredOffsets = new HashSet<Integer>();
    /**
     * Objects with "offset" in ms and "url"; may be null, which disables offset tracking.
     */
    private JSONArray offsets = null;

    private boolean paused = false;
    private boolean started = false;
    private boolean firstQuartilePassed = false;
    private boolean midpointPassed = false;
    private boolean thirdQuartilePassed = false;
    private boolean complete = false;
    private boolean offsetsAllFound = false;

    private boolean adVisible = false;

    /**
     * Notified in insertion order; nothing removes listeners.
     */
    private List<ViewabilityTracker.AdEventListener> listeners = null;

    public VastProgressTracker(int videoDuration, JSONArray offsets) {
        mFirstQuartile = videoDuration / 4;
        mMidpoint      = videoDuration / 2;
        mThirdQuartile = videoDuration * 3 / 4;
        this.offsets = offsets;
        listeners = new ArrayList<ViewabilityTracker.AdEventListener>();
    }

    /**
     * Duration stays 0 without a video asset, and offsets are null when no PROGRESS action matches
     * "*".
     */
    public static VastProgressTracker fromModel(com.elderix.sdk.model.AdUnit adUnit) {
        int videoDuration = 0;
        com.elderix.sdk.model.actions.Action action = adUnit.getAction("*", com.elderix.sdk.event.EventType.PROGRESS);
        if (adUnit.hasAsset(AssetSlot.VIDEO)) {
            videoDuration = ((VideoAsset) adUnit.getAsset(AssetSlot.VIDEO)).getDuration();
        }
        return new VastProgressTracker(videoDuration, action != null ? action.getItems() : null);
    }

    @Override
    public void onAdPaused() {

    }

    @Override
    public void onPlayComplete() {
        // Runs on every call, with no visibility or complete check.
        for (ViewabilityTracker.AdEventListener listener: listeners) {
            listener.onAdMuted();
        }
    }

    @Override
    public void setDuration(int duration) {
        mFirstQuartile = duration / 4;
        mMidpoint      = duration / 2;
        mThirdQuartile = duration * 3 / 4;
    }

    @Override
    public void onVolumeStartUpdate(int volume, double levelDB) {

    }

    @Override
    public void attachView(View view) {

    }

    public void addListener(ViewabilityTracker.AdEventListener listener) {
        // Adding the same listener twice makes it receive every event twice.
        listeners.add(listener);
    }

    @Override
    public void reportProgress(final int milliSeconds) {

    }

    @Override
    public void setZoneId(String zoneId) {

    }

    @Override
    public void setSlotId(String slotId) {

    }

    public void setPaused(boolean paused) {
        // Only read back by isViewAttached.
        this.paused = paused;
    }

    @Override
    public void onVolumeEndUpdate(int volume, double levelDB) {

    }

    @Override
    public void detachView(View view) {

    }

    @Override
    public void onPlayStartedAt(int ms) {
        // Start fires once per session; only setAudible(boolean) clears started.
        if (adVisible && !complete && !started) {
            for (ViewabilityTracker.AdEventListener listener: listeners) {
                listener.onAdReady();
            }
            started = true;
        }
    }

    @Override
    public void setAudible(boolean audible) {
        // The argument is ignored; every call starts a fresh session in the same way.
        started = false;
        firstQuartilePassed = false;
        midpointPassed = false;
        thirdQuartilePassed = false;
        complete = false;
        offsetsAllFound = false;

        adVisible = true;
        alreadyFiredOffsets.clear();
    }

    @Override
    public boolean isVisible() {
        return adVisible;
    }

    @Override
    public String describe() {
        return "VAST";
    }

    @Override
    public void onTimeChanged(int ms) {
        if (!adVisible || complete ) {
            return;
        }
        // Thresholds are strict: at 2500 the first quartile has not fired, at 2501 it has. The
        // checks are independent, so a jump from 0 to 8000 fires all three in order in one call.
        if (ms > mFirstQuartile && !firstQuartilePassed) {
            for (ViewabilityTracker.AdEventListener listener: listeners) {
                listener.onAdPlayed();
            }
            firstQuartilePassed = true;
        }
        if (ms > mMidpoint && !midpointPassed) {
            for (ViewabilityTracker.AdEventListener listener: listeners) {
                listener.onAdOpened();
            }
            midpointPassed = true;
        }
        if (ms > mThirdQuartile && !thirdQuartilePassed) {
            for (ViewabilityTracker.AdEventListener listener: listeners) {
                listener.onAdResumed();
            }
            thirdQuartilePassed = true;
        }

        if (offsets != null && offsets.length() > 0 && !offsetsAllFound) {
            // collect the urls of the offsets reached so far, stopping at the first one not yet reached
            try {
                // Example: offsets 1000, 3000, 5000 with index 0 fired and ms 3200: scanning
                // starts at 1, fires index 1 and stops at index 2. Listeners receive the url list
                // on every call, even when it is empty.
                int startingOffsetIndex = alreadyFiredOffsets.size();
                List<String> urls = new ArrayList<String>();
                for (int i = startingOffsetIndex; i < offsets.length(); i++) {
                    if (!alreadyFiredOffsets.contains(i)) {
                        // A missing "offset" reads as 0 and fires on the first call; an entry
                        // larger than a later one holds back that later one until it is reached.
                        final long offset = offsets.getJSONObject(i).optLong("offset");
                        if (ms >= offset) {
                            alreadyFiredOffsets.add(i);
                            final String url = offsets.getJSONObject(i).optString("url");
                            // optString gives "" for a missing url, so such entries count as fired
                            // but send nothing.
                            if (url != null && !url.trim().isEmpty()) {
                                urls.add(url);
                            }
                        } else
                            break;
                    }
                }
                for (ViewabilityTracker.AdEventListener listener: listeners) {
                    listener.onAdUrls(urls);
                }
                // Once every entry has fired, later calls skip the offset block.
                if (alreadyFiredOffsets.size() == offsets.length()) {
                    offsetsAllFound = true;
                }
            } catch (Exception e) {
                // Entries marked before the JSON error stay fired.
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onVolumeChange(int volume, double levelDB) {

    }

    @Override
    public void onOffScreen() {
        // Hiding keeps every flag, so events do not repeat when the ad is shown again without
        // setAudible(boolean).
        adVisible = false;
    }

    @Override
    public void onDurationSet(int duration) {
        // Fires onAdExpanded at most once per session; the complete flag then silences time,
        // pause, progress and audio-level events until setAudible.
        if (adVisible && !complete) {
            for (ViewabilityTracker.AdEventListener listener : listeners) {
                listener.onAdExpanded();
            }
            complete = true;
        }
    }

    @Override
    public void onPlayPaused(int ms) {
        // No once flag here: every call while visible and not complete notifies again.
        if (adVisible && !complete) {
            for (ViewabilityTracker.AdEventListener listener: listeners) {
                listener.onAdClosed();
            }
        }
    }

    @Override
    public boolean isViewAttached() {
        // Returns the flag set by setPaused.
        return paused;
    }

    @Override
    public void release() {
        adVisible = false;
        // offsetsAllFound is left set, so offsets are evaluated again only after setAudible(boolean) clears
        // it.
        alreadyFiredOffsets.clear();
    }

    @Override
    public void onProgressChanged(final int milliSeconds) {
        if (adVisible && !complete) {
            // Notifies on every progress call while visible and not complete.
            for (ViewabilityTracker.AdEventListener listener: listeners) {
                listener.onAdClicked();
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onAudioLevel(int level) {
        if (adVisible && !complete) {
            // Notifies on every audio-level call while visible and not complete.
            for (ViewabilityTracker.AdEventListener listener: listeners) {
                listener.onAdCompleted();
            }
        }
    }
}
