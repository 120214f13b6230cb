package com.elderix.sdk.config;

import org.json.JSONObject;

/**
 * Prefetch settings per placement group: {"<group>": {"max_preload": 2}}.
 */
public class PrefetchConfig {
    private final JSONObject json;

    PrefetchConfig(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public Group getGroup(String groupName) {
        return new Group(json.optJSONObject(groupName));
    }

    public static class Group {
        private final int maxPreloadCount;

        Group(JSONObject json) {
            this.maxPreloadCount = json != null ? json.optInt("max_preload", 1) : 1;
        }

        public int getMaxPreloadCount() {
            return maxPreloadCount;
        }
    }
}
