/*
 * Shows the window settings screen, where tapping the default-window entry starts the
 * DefaultWindowSetting activity.
 */
package com.pelvorix.android.ui.preference.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.DefaultWindowSetting;

public class WindowPreferenceFragment extends BasePreferenceFragment {

	/**
	 * Set in onCreate once the XML is loaded; used only to attach the click listener.
	 */
	private Preference defaultWindowPreference;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_preference_window);
		
		//default_window
		defaultWindowPreference = findPreference("default_window");
		// Starts the activity from the fragment and returns true, so the click counts as handled
		// and the entry does nothing else.
		defaultWindowPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getActivity(), DefaultWindowSetting.class);
				WindowPreferenceFragment.this.startActivity(intent);
				return true;
			}
		
		});
	}
	
}
