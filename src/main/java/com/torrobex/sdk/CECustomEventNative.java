/*
 * Native custom event; requestAd takes a native listener, a size, and local and server extras.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

public abstract class CECustomEventNative implements CECustomEvent {
    public abstract void requestAd(Context context, CECustomEventNativeListener listener, CEAdSize ceAdSize, Map<String, Object> localExtras, Map<String, Object> serverExtras);
}
