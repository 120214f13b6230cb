/*
 * Names of the known settings; SettingMap uses their ordinals as keys.
 */
package com.elderix.sdk.model.setting;

import com.elderix.sdk.util.Logger;

import java.util.Locale;

public enum SettingKey {
    INVALID,
    DISPLAY_TIME,
    TRANSITION_TIME,
    SPEED,
    SHUFFLE,
    PRESENTATION_TIME1,
    PRESENTATION_TIME2,
    PRESENTATION_TIME3,
    ENGAGE_AREA,
    DISMISS_TIME,
    NON_SKIPPABLE_TIME;

    /**
     * Matches case-insensitively; unknown names are logged and give INVALID.
     */
    public static SettingKey parse(String key) {
        try {
            return SettingKey.valueOf(key.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            Logger.logException(e);
            return INVALID;
        }
    }
}
