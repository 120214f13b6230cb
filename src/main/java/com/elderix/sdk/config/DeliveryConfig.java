package com.elderix.sdk.config;

import org.json.JSONObject;

/**
 * How ads are handed out: {"throttle": ms}, the wait before the same ad is served again.
 */
public class DeliveryConfig {
    private final long throttle;

    DeliveryConfig(JSONObject json) {
        this.throttle = json != null ? json.optLong("throttle", 0) : 0;
    }

    public long getThrottle() {
        return throttle;
    }
}
