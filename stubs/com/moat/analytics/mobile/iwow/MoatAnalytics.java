/*
 * Stand-in for the Moat viewability measurement library (partner build "iwow"), which no registry
 * serves. It keeps the members the SDK calls; measurement itself is not done, trackers accept and
 * drop what they are given.
 */
package com.moat.analytics.mobile.iwow;

import android.app.Application;

public class MoatAnalytics {
    private static final MoatAnalytics instance = new MoatAnalytics();

    public static MoatAnalytics getInstance() {
        return instance;
    }

    public void start(MoatOptions options, Application application) {
    }

    public void prepareNativeDisplayTracking(String partnerCode) {
    }
}
