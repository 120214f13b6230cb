/*
 * Interstitial custom event: requestAd loads with local and server extras but takes no size, and
 * show displays it.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

public abstract class CECustomEventInterstitial implements CECustomEvent {
    public abstract void requestAd(Context context, CECustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void show();
}
