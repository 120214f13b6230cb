package com.pelvorix.android.util;

import java.util.HashMap;

/**
 * Named arguments handed to pages and file systems, read back by type; a missing or mistyped
 * value reads as the default.
 */
public class TypedMap extends HashMap<String, Object> {

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = get(key);
        return value instanceof String ? (String) value : defaultValue;
    }
}
