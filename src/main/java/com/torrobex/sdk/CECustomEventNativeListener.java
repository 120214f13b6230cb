/*
 * Adds a loaded callback that delivers a CEBaseNativeAd.
 */
package com.torrobex.sdk;

public interface CECustomEventNativeListener extends CECustomEventListener {
    void onAdLoaded(CEBaseNativeAd cEBaseNativeAd);
}
