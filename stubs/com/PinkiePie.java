package com;

/**
 * Stand-in for the call that replaced every ad request in the mediation SDK (the loadAd methods
 * and the custom events' load runnables). As their comments say, it does nothing: no request
 * leaves the app from these entry points.
 */
public final class PinkiePie {

    private PinkiePie() {
    }

    public static void DianePie() {
    }
}
