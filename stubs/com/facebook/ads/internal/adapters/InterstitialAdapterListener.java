package com.facebook.ads.internal.adapters;

import com.facebook.ads.AdError;

/**
 * Stand-in for the audience network SDK's interstitial adapter callbacks.
 */
public interface InterstitialAdapterListener {
    void onInterstitialAdLoaded(InterstitialAdapter adapter);

    void onInterstitialError(InterstitialAdapter adapter, AdError error);

    void onInterstitialAdClicked(InterstitialAdapter adapter, String url, boolean userClick);

    void onInterstitialLoggingImpression(InterstitialAdapter adapter);
}
