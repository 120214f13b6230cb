/*
 * Rewarded-video custom event: requestAd loads with extras but takes no size, and show displays
 * it.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

public abstract class CECustomEventRewardedVideo implements CECustomEvent {
    public abstract void requestAd(Context context, CECustomEventRewardedVideoListener listener, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void show();
}
