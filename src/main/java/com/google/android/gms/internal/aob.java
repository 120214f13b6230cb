/*
 * Float form of anw. JSON has no float type, so the JSON path reads a double and narrows it to a
 * float.
 */
package com.google.android.gms.internal;

import android.content.SharedPreferences;

import org.json.JSONObject;

final class aob extends anw<Float> {
    aob(int i, String name, Float value) {
        super(i, name, value, null);
    }

    @Override
    public final Object a(SharedPreferences sharedPreferences) {
        return Float.valueOf(sharedPreferences.getFloat(a(), ((Float) b()).floatValue()));
    }

    public final Object a(JSONObject json) {
        // The default is widened to double and the result is cast back to float; a value beyond
        // the float range, such as 1e40, becomes Infinity.
        return Float.valueOf((float) json.optDouble(a(), (double) ((Float) b()).floatValue()));
    }

    public final void a(SharedPreferences.Editor editor, Object obj) {
        editor.putFloat(a(), ((Float) obj).floatValue());
    }
}
