package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

/**
 * A network's interstitial custom event as the ad server names it by placement; it counts the
 * calls it gets.
 */
public class SampleNetworkInterstitial extends CECustomEventInterstitial {
    public static int shown = 0;
    public static int destroyed = 0;

    @Override
    public void requestAd(Context context, CECustomEventInterstitialListener listener, Map<String, Object> map, Map<String, Object> map2) {
    }

    @Override
    public void show() {
        shown++;
    }

    @Override
    public void onDestroy() {
        destroyed++;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
