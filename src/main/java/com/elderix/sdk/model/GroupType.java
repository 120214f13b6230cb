/*
 * Names group kinds. parse upper-cases with Locale.ROOT and returns UNKNOWN for null or unmatched
 * text, which AdGroup.fromJson treats as no group type given.
 */
package com.elderix.sdk.model;

import java.util.Locale;

public enum GroupType {
    UNKNOWN,
    SPLASH,
    STREAM,
    REWARDED_VIDEO,
    INSTREAM_VIDEO,
    CONTENT;

    public static GroupType parse(String str) {
        try {
            return GroupType.valueOf(str.toUpperCase(Locale.ROOT));
        } catch (Exception ex) {
            // Do nothing
        }

        return UNKNOWN;
    }
}
