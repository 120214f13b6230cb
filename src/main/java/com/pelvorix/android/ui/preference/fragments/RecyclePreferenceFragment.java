/*
 * Shows the recycle settings screen: it loads the XML, sets the enable checkbox from AppSettings,
 * and passes each change with its key to the application's onPreferenceChanged.
 */
package com.pelvorix.android.ui.preference.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.AppSettings;

public class RecyclePreferenceFragment extends BasePreferenceFragment {

	@SuppressLint("NewApi")
	private void setupEnableRecycle() {
		// The checkbox starts from AppSettings, not from the stored preference value. Each change
		// is forwarded by key, and true is returned so the preference also stores the value.
		CheckBoxPreference enableRecyclePasswordPreference = (CheckBoxPreference) findPreference("enable_recycle");
		enableRecyclePasswordPreference.setChecked(AppSettings.getInstance().isRecycleEnabled());
		enableRecyclePasswordPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String key = preference.getKey();
				FexApplication.getInstance().onPreferenceChanged(key, newValue);
				return true;
			}
		});
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_preference_recycle);
		setupEnableRecycle();
	}
}
