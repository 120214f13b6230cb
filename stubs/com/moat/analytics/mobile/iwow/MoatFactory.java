/*
 * Stand-in for the Moat viewability measurement library (partner build "iwow"), which no registry
 * serves. It keeps the members the SDK calls; measurement itself is not done, trackers accept and
 * drop what they are given.
 */
package com.moat.analytics.mobile.iwow;

import android.view.View;
import android.webkit.WebView;

import java.util.Map;

public class MoatFactory {

    public static MoatFactory create() {
        return new MoatFactory();
    }

    public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        return new ReactiveVideoTracker();
    }

    public NativeDisplayTracker createNativeDisplayTracker(View view, Map<String, String> params) {
        return new NativeDisplayTracker();
    }

    public WebAdTracker createWebAdTracker(WebView webView) {
        return new WebAdTracker();
    }
}
