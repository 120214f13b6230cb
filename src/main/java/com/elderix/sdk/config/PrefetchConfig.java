package com.elderix.sdk.config;

import org.json.JSONObject;

/**
 * Background fetch and prefetch settings, the serving config's "prefetch" object:
 * {"disabled": false, "report_battery": false, "fetch_interval": ms between background fetches,
 * "decision_timeout": ms a serve decision may take, "disable_predictive": false,
 * "lookahead": ms ahead that cue points are prefetched for,
 * "groups": {"<placement group>": {"max_preload": 2}}}.
 */
public class PrefetchConfig {
    private final JSONObject json;

    PrefetchConfig(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public boolean isDisabled() {
        return json.optBoolean("disabled", false);
    }

    public boolean isBatteryReported() {
        return json.optBoolean("report_battery", false);
    }

    public long getFetchInterval() {
        return json.optLong("fetch_interval", 4 * 60 * 60 * 1000L);
    }

    public long getDecisionTimeout() {
        return json.optLong("decision_timeout", 1000L);
    }

    public boolean isDisablePredictivePrefetch() {
        return json.optBoolean("disable_predictive", false);
    }

    public long getLookahead() {
        return json.optLong("lookahead", 10 * 60 * 1000L);
    }

    public Group getGroup(String groupName) {
        JSONObject groups = json.optJSONObject("groups");
        return new Group(groups != null ? groups.optJSONObject(groupName) : null);
    }

    /**
     * A placement group's settings: {"max_preload": ads kept ready, "priority": order among
     * groups, higher first}.
     */
    public static class Group {
        private final int maxPreloadCount;
        private final int priority;

        Group(JSONObject json) {
            this(json != null ? json.optInt("max_preload", 1) : 1, json != null ? json.optInt("priority", 0) : 0);
        }

        private Group(int maxPreloadCount, int priority) {
            this.maxPreloadCount = maxPreloadCount;
            this.priority = priority;
        }

        public int getMaxPreloadCount() {
            return maxPreloadCount;
        }

        public int getPriority() {
            return priority;
        }

        /**
         * The group with fetched ads counted off: max_preload 5 and 2 fetched leave 3 to fetch.
         */
        public Group limitTo(int fetched) {
            return new Group(Math.max(0, maxPreloadCount - fetched), priority);
        }
    }
}
