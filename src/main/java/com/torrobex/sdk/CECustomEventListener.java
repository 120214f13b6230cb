/*
 * Callbacks that every custom event listener shares: click, impression, failure, start, progress,
 * end and mute changes.
 */
package com.torrobex.sdk;

public interface CECustomEventListener {
    void onAdClicked();

    void onAdEnd();

    void onAdFailed(CustomEventError customEventError);

    void onAdImpression();

    void onAdMute();

    void onAdProgress(long current, long duration);

    void onAdStart();

    void onAdUnmute();
}
