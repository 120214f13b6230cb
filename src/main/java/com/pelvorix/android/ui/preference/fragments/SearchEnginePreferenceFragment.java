/*
 * Sets up the search engine settings screen. It relabels the first engine entry with a localized
 * "auto" text and keeps the summary in line with the chosen engine. Changes to both the engine
 * choice and the show-search entry are passed by key to the application's onPreferenceChanged.
 */
package com.pelvorix.android.ui.preference.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.preference.CustomListPreference;
import com.pelvorix.android.util.StringUtils;

@SuppressLint("NewApi")
public class SearchEnginePreferenceFragment extends BasePreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_preference_search_engine);

		final CustomListPreference searchEnginePreference = (CustomListPreference) findPreference("search_engine_default");
		String[] values = getResources().getStringArray(R.array.default_search_engine);
		String[] changedValues = new String[values.length];
		// Only the displayed labels change; the entry values stay as loaded. With three engines,
		// label 0 becomes the auto text and labels 1 and 2 are copied unchanged. The array must
		// hold at least one entry.
		changedValues[0] = getString(R.string.search_engine_auto);
		for (int i = 1; i < values.length; i++) {
			changedValues[i] = values[i];
		}
		
		searchEnginePreference.setEntries(changedValues);
		// A null value, or "auto" in any case, shows the auto text. Any other value shows its
		// entry label.
		if (searchEnginePreference.getValue() == null || searchEnginePreference.getValue().equalsIgnoreCase("auto")) {
			searchEnginePreference.setSummary(getString(R.string.search_engine_auto));
		} else {
			searchEnginePreference.setSummary(searchEnginePreference.getEntry());
		}
		
		searchEnginePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The label for the new value is looked up before the value is stored. The summary
				// is updated only when that label is non-empty, but the change is always forwarded
				// and accepted.
				CharSequence value = searchEnginePreference.getEntryForValue(newValue.toString());
				if (StringUtils.isNotEmpty(value)) {
					searchEnginePreference.setSummary(value);
				}
				String key = preference.getKey();
				FexApplication.getInstance().onPreferenceChanged(key, newValue);
				return true;
			}
		});
		
		// This entry may be missing from the XML, so the listener is attached only when it is
		// found.
		Preference showSearch = findPreference("show_search_engine");
		if (showSearch != null) {
			showSearch.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String key = preference.getKey();
					FexApplication.getInstance().onPreferenceChanged(key, newValue);
					return true;
				}
			});
		}
	}
}
