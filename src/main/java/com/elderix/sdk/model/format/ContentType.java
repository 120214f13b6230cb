package com.elderix.sdk.model.format;

public enum ContentType {
    VIDEO,
    IMAGE,
    WEBVIEW,
    MOTION_PICTURE;

    /**
     * Matching ignores case; a null or unknown name returns false instead of throwing.
     */
    public static boolean isValid(String strType) {
        ContentType ct;
        try {
            ct = ContentType.valueOf(strType.toUpperCase());
        } catch (Exception e) {
            return false;
        }
        return (ct != null) ? true : false;
    }
}
