package com.elderix.sdk.config.action;

import com.elderix.sdk.model.setting.SettingKey;

import org.json.JSONObject;

import java.util.Locale;

/**
 * What a placement's ad break does to one content type: an action after a delay (DISMISS closes
 * the ad) and a setting that overrides the ad's own, such as NON_SKIPPABLE_TIME.
 * JSON: {"action": "DISMISS", "delay": 5000, "key": "NON_SKIPPABLE_TIME", "value": 3}.
 */
public class BreakAction {

    public enum Type {
        NONE,
        DISMISS
    }

    public Type type = Type.NONE;
    /**
     * Milliseconds before the action; -1 for none.
     */
    public long delay = -1;
    public SettingKey key = SettingKey.INVALID;
    public int value = -1;

    public static BreakAction fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        BreakAction action = new BreakAction();
        try {
            action.type = Type.valueOf(json.optString("action", "NONE").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            action.type = Type.NONE;
        }
        action.delay = json.optLong("delay", -1);
        if (json.has("key")) {
            action.key = SettingKey.parse(json.optString("key"));
        }
        action.value = json.optInt("value", -1);
        return action;
    }
}
