/*
 * Boolean form of anw: it reads from SharedPreferences or JSON under the key a(), with b() as the
 * default.
 */
package com.google.android.gms.internal;

import android.content.SharedPreferences;

import org.json.JSONObject;

final class anx extends anw<Boolean> {
    anx(int i, String name, Boolean value) {
        super(i, name, value, null);
    }

    @Override
    public final Object a(SharedPreferences sharedPreferences) {
        return Boolean.valueOf(sharedPreferences.getBoolean(a(), ((Boolean) b()).booleanValue()));
    }

    public final Object a(JSONObject json) {
        // optBoolean also accepts the strings "true" and "false", and falls back to b() when the
        // value is missing or not a boolean.
        return Boolean.valueOf(json.optBoolean(a(), ((Boolean) b()).booleanValue()));
    }

    public final void a(SharedPreferences.Editor editor, Object obj) {
        // Only stages the change, so the caller must apply or commit the editor; obj must be a
        // Boolean.
        editor.putBoolean(a(), ((Boolean) obj).booleanValue());
    }
}
