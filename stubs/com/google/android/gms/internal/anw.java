package com.google.android.gms.internal;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Stand-in for an obfuscated class of the Play services ads client: a flag with its key (a()) and
 * default (b()), read from preferences or JSON and written to preferences by its subclasses.
 */
abstract class anw<T> {
    private final int source;
    private final String name;
    private final T defaultValue;

    anw(int source, String name, T defaultValue, Object unused) {
        this.source = source;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public final String a() {
        return name;
    }

    public final T b() {
        return defaultValue;
    }

    public abstract Object a(SharedPreferences preferences);

    public abstract Object a(JSONObject json);

    public abstract void a(SharedPreferences.Editor editor, Object value);
}
