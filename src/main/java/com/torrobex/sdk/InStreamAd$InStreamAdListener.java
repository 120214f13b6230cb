/*
 * Receives what InStreamAd$2 relays from the display ad, with the owning InStreamAd as the first
 * argument. It also receives requests for the host to pause or resume its content around an ad
 * break.
 */
package com.torrobex.sdk;

interface InStreamAdListener {

    public abstract void onAdClicked(InStreamAd ad);

    public abstract void onAdError(InStreamAd ad, com.torrobex.sdk.AdError error);

    public abstract void onAdImpression(InStreamAd ad);

    public abstract void onAdMute(InStreamAd ad);

    public abstract void onAdUnmute(InStreamAd ad);

    public abstract void onCuePointsReady(InStreamAd ad);

    public abstract void onProgress(InStreamAd ad, long position, long duration);

    /**
     * adBreakType is the current break's type, or 1 when no break is set; cuePoint is the break's
     * cue point value.
     */
    public abstract void onRequestContentPause(InStreamAd ad, int adBreakType, long cuePoint);

    /**
     * progressTime is 0 on most paths. The non-skippable path passes the ad video's time left.
     */
    public abstract void onRequestContentResume(InStreamAd ad, long progressTime);

    public abstract void onVideoEnd(InStreamAd ad);

    public abstract void onVideoStart(InStreamAd ad);
}
