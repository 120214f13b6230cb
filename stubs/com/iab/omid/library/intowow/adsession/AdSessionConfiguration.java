/*
 * Stand-in for the IAB Open Measurement SDK (partner build "intowow"), which no registry serves. It
 * keeps the members the SDK calls; sessions and events are accepted and nothing is measured.
 */
package com.iab.omid.library.intowow.adsession;

public class AdSessionConfiguration {
    final Owner impressionOwner;
    final Owner videoEventsOwner;

    private AdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner) {
        this.impressionOwner = impressionOwner;
        this.videoEventsOwner = videoEventsOwner;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration(impressionOwner, videoEventsOwner);
    }
}
