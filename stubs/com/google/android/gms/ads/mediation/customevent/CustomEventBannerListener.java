package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/**
 * Stand-in for the Google mobile ads SDK's banner custom event callbacks.
 */
public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdLeftApplication();

    void onAdOpened();

    void onAdClosed();
}
