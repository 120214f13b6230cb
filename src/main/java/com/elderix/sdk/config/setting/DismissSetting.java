package com.elderix.sdk.config.setting;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * When a group's ads close by themselves: {"time": ms, "formats": ["VIDEO", "IMAGE"]}.
 */
public class DismissSetting {
    private long dismissTime;
    private String[] formats;

    public static DismissSetting fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        DismissSetting setting = new DismissSetting();
        setting.dismissTime = json.optLong("time", -1);
        JSONArray formats = json.optJSONArray("formats");
        setting.formats = new String[formats != null ? formats.length() : 0];
        for (int i = 0; i < setting.formats.length; i++) {
            setting.formats[i] = formats.optString(i);
        }
        return setting;
    }

    public long getDismissTime() {
        return dismissTime;
    }

    public String[] getFormats() {
        return formats;
    }
}
