/*
 * Adds an in-stream loaded callback carrying the view and JSON.
 */
package com.torrobex.sdk;

import android.view.View;

import org.json.JSONObject;

public interface CECustomEventInStreamListener extends CECustomEventListener {
    void onAdLoaded(View view, JSONObject obj);
}
