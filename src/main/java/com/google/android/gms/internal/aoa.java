/*
 * Long form of anw: it reads from SharedPreferences or JSON under the key a(), with b() as the
 * default, and stages writes on an Editor.
 */
package com.google.android.gms.internal;

import android.content.SharedPreferences;

import org.json.JSONObject;

final class aoa extends anw<Long> {
    aoa(int i, String name, Long value) {
        super(i, name, value, null);
    }

    @Override
    public final Object a(SharedPreferences sharedPreferences) {
        return Long.valueOf(sharedPreferences.getLong(a(), ((Long) b()).longValue()));
    }

    public final Object a(JSONObject json) {
        // optLong truncates fractional values, so a JSON value of 7.5 reads as 7.
        return Long.valueOf(json.optLong(a(), ((Long) b()).longValue()));
    }

    public final void a(SharedPreferences.Editor editor, Object obj) {
        editor.putLong(a(), ((Long) obj).longValue());
    }
}
