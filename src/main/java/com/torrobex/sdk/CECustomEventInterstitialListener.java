/*
 * Adds loaded, shown and dismissed callbacks for interstitials.
 */
package com.torrobex.sdk;

import org.json.JSONObject;

public interface CECustomEventInterstitialListener extends CECustomEventListener {
    void onAdDismissed();

    void onAdLoaded(JSONObject obj);

    void onAdShown();
}
