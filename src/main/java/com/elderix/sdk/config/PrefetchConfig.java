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
