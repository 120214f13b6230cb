package com.facebook.ads.internal.adapters;

import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the audience network SDK's display-ad data: the markup of the ad JSON and its other
 * values as strings, handed to the ad activity through the intent.
 */
public class o {
    private final String markup;
    private final Map<String, String> values = new HashMap<>();

    private o(JSONObject json) {
        this.markup = json.optString("markup");
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, json.optString(key));
        }
    }

    public static o a(JSONObject json) {
        return new o(json);
    }

    public String b() {
        return markup;
    }

    public Map<String, String> c() {
        return values;
    }

    public void a(Intent intent) {
        intent.putExtra("markup", markup);
    }
}
