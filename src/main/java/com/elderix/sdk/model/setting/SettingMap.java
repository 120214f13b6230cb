/*
 * Stores settings in a SparseArray keyed by SettingKey ordinal. fromJson picks each value's type
 * by key: EngageArea for ENGAGE_AREA, Boolean for SHUFFLE, and Double for all others. The getters
 * read those typed values back.
 */
package com.elderix.sdk.model.setting;

import android.util.SparseArray;

import com.elderix.sdk.util.Logger;

import java.util.Iterator;

import org.json.JSONObject;

public class SettingMap extends SparseArray<Object> {

    /**
     * Unknown names parse to INVALID and are still stored as a Double under that key. A value of
     * the wrong JSON type makes the whole result null.
     */
    public static SettingMap fromJson(JSONObject json) {
        SettingMap map = null;
        try {
            map = new SettingMap();

            Iterator<?> it = json.keys();
            while (it.hasNext()) {
                String name = (String) it.next();
                SettingKey key = SettingKey.parse(name);

                if ( key == SettingKey.ENGAGE_AREA )
                    map.putSetting(key, EngageArea.fromJson(json.getJSONObject(name)));
                else if ( key == SettingKey.SHUFFLE )
                    map.putSetting(key, Boolean.valueOf(json.getBoolean(name)));
                else
                    map.putSetting(key, Double.valueOf(json.getDouble(name)));
            }
            
        } catch (Exception e) {
            Logger.logException(e);
            map = null;
        }

        return map;
    }

    private void putSetting(SettingKey key, Object val) {
        put(key.ordinal(), val);
    }

    public boolean hasSetting(SettingKey key) {
        return (get(key.ordinal()) != null);
    }

    /**
     * Returns 0.0 when the key is absent or holds no Double, as for SHUFFLE, which stores a
     * Boolean.
     */
    public double getDouble(SettingKey key) {
        double retval = 0.0d;

        Object o = get(key.ordinal());

        if ( o != null && o instanceof Double )
            retval = ((Double) o).doubleValue();

        return retval;
    }

    /**
     * Returns null when no engage area was set.
     */
    public EngageArea getEngageArea() {
        Object o = get(SettingKey.ENGAGE_AREA.ordinal());
        return (o != null) ? (EngageArea)o : null;
    }

}
