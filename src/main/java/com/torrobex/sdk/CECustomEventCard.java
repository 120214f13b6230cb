/*
 * Card custom event that requests an ad at a given size, with local and server extras.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

public abstract class CECustomEventCard implements CECustomEvent {
    public abstract void requestAd(Context context, CECustomEventCardListener listener, CEAdSize ceAdSize, Map<String, Object> localExtras, Map<String, Object> serverExtras);
}
