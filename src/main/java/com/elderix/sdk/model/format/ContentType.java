/*
 * Lists the content kinds and checks strings against them.
 */
package com.elderix.sdk.model.format;

import java.util.Locale;

public enum ContentType {
    VIDEO,
    IMAGE,
    WEBVIEW,
    MOTION_PICTURE;

    /**
     * The match ignores case; null or unknown names give false.
     */
    public static boolean isValid(String strType) {
        ContentType ct;
        try {
            ct = ContentType.valueOf(strType.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return false;
        }
        return (ct != null) ? true : false;
    }
}
