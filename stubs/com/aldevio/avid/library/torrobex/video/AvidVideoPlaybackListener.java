package com.aldevio.avid.library.torrobex.video;

/**
 * Stand-in for the viewability library's video playback events of a session.
 */
public interface AvidVideoPlaybackListener {
    void recordAdVolumeChangeEvent(int volume);
    void recordAdLoadedEvent();
    void recordAdStartedEvent();
    void recordAdVideoStartEvent();
    void recordAdImpressionEvent();
    void recordAdPlayingEvent();
    void recordAdPausedEvent();
    void recordAdStoppedEvent();
    void recordAdSkippedEvent();
    void recordAdVideoFirstQuartileEvent();
    void recordAdVideoMidpointEvent();
    void recordAdVideoThirdQuartileEvent();
    void recordAdCompleteEvent();
    void recordAdClickThruEvent();
}
