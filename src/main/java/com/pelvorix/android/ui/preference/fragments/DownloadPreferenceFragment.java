/*
 * Builds the download settings screen from an XML resource and wires two checkboxes to live
 * effects. One turns the browser download activity on or off as a component in the package
 * manager. The other passes the multithreaded copy flag to the file object factory singleton. Both
 * listeners return true on every path, so the stored preference always takes the user's new value.
 */
package com.pelvorix.android.ui.preference.fragments;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.BrowserDownloaderActivity;
import com.pelvorix.fs.FileObjectFactory;

@SuppressLint("NewApi")
public class DownloadPreferenceFragment extends BasePreferenceFragment {
	private CheckBoxPreference browserDownloaderPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences must be inflated first, because findPreference below looks them up in
		// this hierarchy.
		addPreferencesFromResource(R.xml.preference_downloads);
		
		browserDownloaderPref = 
				(CheckBoxPreference) findPreference("browser_downloader_disabled");
		browserDownloaderPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				PackageManager pm = getActivity().getPackageManager();
				ComponentName componentName = new ComponentName(getActivity(), 
						BrowserDownloaderActivity.class);
				// Checked means the browser download handler is turned off
	            if ((Boolean) newValue) {
	                // DONT_KILL_APP changes the component state without stopping the running app
	                // process.
	                pm.setComponentEnabledSetting(componentName, 
	                		PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
	                		PackageManager.DONT_KILL_APP);
	            } else {
	                pm.setComponentEnabledSetting(componentName,
	                		PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
	                		PackageManager.DONT_KILL_APP);
	            }
				return true;
			}
		});
		
		CheckBoxPreference multithreadCopyPref = 
				(CheckBoxPreference) findPreference("multithread_copy_enabled");
		// The multithread checkbox may be absent from the inflated XML, so its listener is
		// attached only when it is found.
		if (multithreadCopyPref != null) {
			multithreadCopyPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The new value is turned into text and parsed, so "true" enables and any
					// other text disables.
					FileObjectFactory.getInstance().setMultithreadCopyEnabled(Boolean.valueOf(newValue.toString()));
					return true;
				}
			});
		}
	}
}
