/*
 * String form of anw: it reads under the key a(), with b() as the default, from SharedPreferences
 * or JSON, and stages writes on an Editor.
 */
package com.google.android.gms.internal;

import android.content.SharedPreferences;

import org.json.JSONObject;

final class aoc extends anw<String> {
    aoc(int i, String name, String value) {
        super(i, name, value, null);
    }

    @Override
    public final Object a(SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(a(), (String) b());
    }

    public final Object a(JSONObject json) {
        // optString turns non-string values into text, so a JSON number 5 comes back as "5".
        return json.optString(a(), (String) b());
    }

    public final void a(SharedPreferences.Editor editor, Object obj) {
        // The editor treats a null written through putString as a request to remove the key.
        editor.putString(a(), (String) obj);
    }
}
