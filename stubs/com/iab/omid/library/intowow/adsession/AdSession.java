/*
 * Stand-in for the IAB Open Measurement SDK (partner build "intowow"), which no registry serves. It
 * keeps the members the SDK calls; sessions and events are accepted and nothing is measured.
 */
package com.iab.omid.library.intowow.adsession;

import android.view.View;

public class AdSession {
    private final AdSessionConfiguration configuration;
    private View adView;
    private boolean started = false;

    private AdSession(AdSessionConfiguration configuration) {
        this.configuration = configuration;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession(configuration);
    }

    public void registerAdView(View adView) {
        this.adView = adView;
    }

    public void addFriendlyObstruction(View view) {
    }

    public void start() {
        started = true;
    }

    public void finish() {
        started = false;
        adView = null;
    }
}
