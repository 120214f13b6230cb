package com.pelvorix.android.ui.preference;

/**
 * Told of every setting that a settings screen changes (registered on FexApplication).
 */
public interface PreferenceChangeListener {
   void onPreferenceChanged(String key, Object value);
}
