package com.cyratra.android.utils;

import android.text.TextUtils;

import app.filetask.bfn;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the recommendation widget SDK's parameter helpers used by the mediation banners.
 */
public class c {

    /**
     * Merges the mediation's server parameter, a JSON object of strings, into the parameters.
     */
    public static void a(String serverParameter, Map<String, String> parameters) {
        if (TextUtils.isEmpty(serverParameter)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(serverParameter);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                parameters.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            b.a("TaboolaSDK", "server parameter is not JSON: " + serverParameter);
        }
    }

    /**
     * Configures the widget with the parameters (publisher, mode, placement, ...).
     */
    public static void a(bfn widget, Map<String, String> parameters) {
        widget.a(parameters);
    }
}
