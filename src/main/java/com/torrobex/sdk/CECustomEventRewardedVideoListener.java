package com.torrobex.sdk;

import org.json.JSONObject;

/**
 * Adds a reward callback carrying two strings and an int.
 */
public interface CECustomEventRewardedVideoListener extends CECustomEventListener {
    void onAdDismissed();

    void onAdLoaded(JSONObject obj);

    void onAdRewarded(String str, String str2, int i);

    void onAdShown();
}
