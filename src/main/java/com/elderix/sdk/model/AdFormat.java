/*
 * Names ad formats, with UNKNOWN as the first value.
 */
package com.elderix.sdk.model;

public enum AdFormat {
    UNKNOWN,
    SPLASH,
    STREAM,
    NATIVE;
}
