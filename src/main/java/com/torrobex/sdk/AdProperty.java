/*
 * String keys naming ad display options such as autoplay, silent start and hiding of interface
 * elements. Each key's value equals its own constant name.
 */
package com.torrobex.sdk;

public class AdProperty
{
    public static final String VIDEO_AUTO_REPEAT = "VIDEO_AUTO_REPEAT";
    public static final String HIDE_WIFITAG = "HIDE_WIFITAG";
    public static final String SILENT_START = "SILENT_START";
    public static final String HIDE_AD_ICON = "HIDE_AD_ICON";
    public static final String AUTO_PLAY = "AUTO_PLAY";
    public static final String HIDE_SPEAKER = "HIDE_SPEAKER";
    public static final String HIDE_COUNTDOWN = "HIDE_COUNTDOWN";
    public static final String AUTO_CONTROL_VOLUME = "AUTO_CONTROL_VOLUME";
    /**
     * Unlike the keys above, these two are not final and can be reassigned.
     */
    public static String HIDE_NON_SKIPPABLE_BUTTON = "HIDE_NON_SKIPPABLE_BUTTON";
    public static String HIDE_AD_COUNT_VIEW = "HIDE_AD_COUNT_VIEW";
}
