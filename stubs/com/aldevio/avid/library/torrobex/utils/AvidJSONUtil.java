package com.aldevio.avid.library.torrobex.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the viewability library's view-tree state helpers.
 */
public class AvidJSONUtil {

    /**
     * The state with the time it was taken, as the bridge receives it.
     */
    public static JSONObject getTreeJSONObject(JSONObject state, double timestamp) {
        JSONObject tree = new JSONObject();
        try {
            tree.put("timestamp", timestamp);
            tree.put("rootView", state);
        } catch (JSONException e) {
            // timestamp is a finite number
        }
        return tree;
    }

    public static boolean equalStates(JSONObject state, JSONObject previous) {
        if (state == null || previous == null) {
            return state == previous;
        }
        return state.toString().equals(previous.toString());
    }
}
