package com.elderix.sdk.model;

import org.json.JSONObject;

/**
 * The tag setting the SDK downloads (cached as ".tag_setting"). Its version is compared with the
 * one the serving config asks for.
 */
public class TagSetting {
    private long count = 0;

    public static TagSetting fromJson(JSONObject json) {
        TagSetting setting = new TagSetting();
        setting.count = json.optLong("version", 0);
        return setting;
    }

    public long getCount() {
        return count;
    }
}
