/*
 * Lists the event kinds; parse maps text to a constant, and toWireName gives the lowercase name
 * that goes into payloads.
 */
package com.elderix.sdk.event;

import java.util.Locale;

public enum EventType {
    UNKNOWN,

    REGISTER,
    UPGRADE,
    OPEN,
    CLOSE,
    BACKGROUND_FETCH,
    ERROR,
    TRAFFIC,
    BLOCK,
    FETCH,
    IMPRESSION,
    VIEWABLE_IMPRESSION,
    CLICK,
    VIDEO_VIEW,
    REMOVE,
    AD_ERROR,
    VIEW_ATTACHED,
    AD_MARKER_CLICK,
    CUSTOM_EVENT_IMPRESSION,
    LOADED,
    MUTE,
    UNMUTE,
    REPLAY,
    PAUSE,
    RESUME,
    STOPPED,
    CLICK_TRACKING,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    SKIP,
    REWIND,
    PROGRESS,
    VAST_ERROR,
    AD_REQUEST,
    PRELOAD,
    APP_REQUEST,
    CREATIVE_IMPRESSION,
    ;

    /**
     * Matching ignores case, so "vast_error" gives VAST_ERROR; null or unmatched text gives
     * UNKNOWN.
     */
    public static EventType parse(String s) {
        try {
            return EventType.valueOf(s.toUpperCase(Locale.US));
        } catch (Exception ex) {
            return UNKNOWN;
        }
    }

    /**
     * VIDEO_VIEW becomes "video_view"; parse reverses it. Locale.US keeps the lowercase form the
     * same whatever the device locale is.
     */
    public static String toWireName(EventType type) {
        return type.toString().toLowerCase(Locale.US);
    }
}
