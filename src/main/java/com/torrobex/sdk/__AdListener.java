/*
 * Declares the argument-less events, from load and impression through playback progress to
 * dismissal, that an ad implementation reports to its listener.
 */
package com.torrobex.sdk;

public interface __AdListener {
    public void onAdClicked();

    public void onAdImpression();

    public void onAdLoaded();

    public void onAdMute();

    public void onAdUnmute();

    public void onError(AdError error);

    public void onVideoEnd();

    public void onVideoProgress(int currPosInMS, int totalDurationInMS);

    public void onVideoStart();

    public void onAdDismiss();
}
