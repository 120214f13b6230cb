/*
 * Stand-in for the Moat viewability measurement library (partner build "iwow"), which no registry
 * serves. It keeps the members the SDK calls; measurement itself is not done, trackers accept and
 * drop what they are given.
 */
package com.moat.analytics.mobile.iwow;

import android.view.View;

import java.util.Map;

public class ReactiveVideoTracker {

    public void trackVideoAd(Map<String, String> params, Integer duration, View view) {
    }

    public void dispatchEvent(MoatAdEvent event) {
    }

    public void setPlayerVolume(Double volume) {
    }

    /** Stops tracking. */
    public void b() {
    }
}
