/*
 * Integer form of anw: it reads from SharedPreferences or JSON under the key a(), with b() as the
 * default, and stages writes on an Editor.
 */
package com.google.android.gms.internal;

import android.content.SharedPreferences;

import org.json.JSONObject;

final class any extends anw<Integer> {
    any(int i, String name, Integer value) {
        super(i, name, value, null);
    }

    @Override
    public final Object a(SharedPreferences sharedPreferences) {
        return Integer.valueOf(sharedPreferences.getInt(a(), ((Integer) b()).intValue()));
    }

    public final Object a(JSONObject json) {
        // optInt coerces numbers and numeric strings and truncates fractions, so 3.9 or "3.9"
        // gives 3.
        return Integer.valueOf(json.optInt(a(), ((Integer) b()).intValue()));
    }

    public final void a(SharedPreferences.Editor editor, Object obj) {
        editor.putInt(a(), ((Integer) obj).intValue());
    }
}
