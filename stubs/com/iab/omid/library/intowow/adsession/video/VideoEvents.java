/*
 * Stand-in for the IAB Open Measurement SDK (partner build "intowow"), which no registry serves. It
 * keeps the members the SDK calls; sessions and events are accepted and nothing is measured.
 */
package com.iab.omid.library.intowow.adsession.video;

import com.iab.omid.library.intowow.adsession.AdSession;

public class VideoEvents {
    private final AdSession session;

    private VideoEvents(AdSession session) {
        this.session = session;
    }

    public static VideoEvents createVideoEvents(AdSession session) {
        return new VideoEvents(session);
    }

    public void loaded(VastProperties properties) {
    }

    public void start(float duration, float volume) {
    }

    public void firstQuartile() {
    }

    public void midpoint() {
    }

    public void thirdQuartile() {
    }

    public void complete() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void skipped() {
    }

    public void volumeChange(float volume) {
    }

    public void adUserInteraction(InteractionType type) {
    }
}
