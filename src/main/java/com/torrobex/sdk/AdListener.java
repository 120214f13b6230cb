/*
 * Lifecycle callbacks for an Ad: load, error, click, impression, mute changes, and video start,
 * progress and end.
 */
package com.torrobex.sdk;

public interface AdListener {
    void onAdClicked(Ad ad);

    void onAdImpression(Ad ad);

    void onAdLoaded(Ad ad);

    void onAdMute(Ad ad);

    void onAdUnmute(Ad ad);

    void onError(Ad ad, AdError adError);

    void onVideoEnd(Ad ad);

    void onVideoProgress(Ad ad, int elapsed, int total);

    void onVideoStart(Ad ad);
}
