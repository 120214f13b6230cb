package com.torrobex.sdk;

/**
 * Callbacks for ad clicks and impressions, keyed by string identifiers.
 */
public interface ADEventListener {
    void onAdClick(String paramString1, String paramString2);

    void onAdImpression(String paramString);
}
