/*
 * Names ad types. parse upper-cases with Locale.ROOT, so matching does not vary with the device
 * locale, and returns UNKNOWN for null or unmatched text.
 */
package com.elderix.sdk.model;

import java.util.Locale;

public enum AdType {
    UNKNOWN,
    SPLASH,
    CARD,
    STREAM,
    CONTENT,
    NATIVE;

    public static AdType parse(String value) {
        try {
            return AdType.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
        }

        return UNKNOWN;
    }
}
