/*
 * Adds a card-loaded callback carrying the ad view and JSON.
 */
package com.torrobex.sdk;

import android.view.View;

import org.json.JSONObject;

public interface CECustomEventCardListener extends CECustomEventListener {
    void onAdLoaded(View view, JSONObject obj);
}
