/*
 * In-stream custom event: requestAd loads an ad at a given size with extras, and show displays the
 * result.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

public abstract class CECustomEventInStream implements CECustomEvent {
    public abstract void requestAd(Context context, CECustomEventInStreamListener listener, CEAdSize ceAdSize, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void show();
}
