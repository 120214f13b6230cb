/*
 * Adds loaded, shown, dismissed and reward callbacks; a reward carries a user id, currency and
 * amount.
 */
package com.torrobex.sdk;

import org.json.JSONObject;

public interface CECustomEventRewardedVideoListener extends CECustomEventListener {
    void onAdDismissed();

    void onAdLoaded(JSONObject obj);

    void onAdRewarded(String userId, String currency, int amount);

    void onAdShown();
}
