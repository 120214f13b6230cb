/*
 * Stand-in for the IAB Open Measurement SDK (partner build "intowow"), which no registry serves. It
 * keeps the members the SDK calls; sessions and events are accepted and nothing is measured.
 */
package com.iab.omid.library.intowow.adsession;

public class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void impressionOccurred() {
    }
}
