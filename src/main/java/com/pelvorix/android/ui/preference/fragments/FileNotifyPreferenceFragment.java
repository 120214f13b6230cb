/*
 * Builds the new-file notification settings screen and keeps its three preferences in step with
 * app state and the file indexer. A master checkbox starts from AppState and gates two
 * sub-preferences. Turning it on needs overlay permission, which is checked or requested before
 * the indexer is told, and a denial unchecks it again. The file-types entry opens a multi-select
 * dialog whose choices are written back to AppState when it is dismissed, followed by an indexer
 * update. The APK entry opens a popup whose height is readjusted when the configuration changes.
 */
package com.pelvorix.android.ui.preference.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.widget.NewFileApkDialog;
import com.zenberix.runtime.PermissionChecker;
import com.zenberix.runtime.PermissionListener;
import com.zenberix.runtime.PermissionRequest;

import app.filetask.FileIndexer;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class FileNotifyPreferenceFragment extends BasePreferenceFragment {
	/**
	 * Holds the most recently shown APK popup so that configuration changes can resize it. It
	 * stays null until the first click.
	 */
	private NewFileApkDialog popup;

	private void setupPreferences() {
		final Preference newFilePref = findPreference("new_file_format");
		final Preference newApkPref = findPreference("new_apk_format");
		newFilePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showNotifyTypesDialog();
				return true;
			}
		});
		newApkPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
                StatisticsManager.getInstance().logClick("apk_select_settings_click", "click");
				showApkPopup();
				return true;
			}
		});
		final CheckBoxPreference notifyPref = (CheckBoxPreference) findPreference("new_file_notify_setting");
		if (notifyPref != null) {
			// The checkbox is set from AppState so it shows the app's current notify state,
			// not just the stored preference.
			notifyPref.setChecked(AppState.getInstance().isFileNotifyEnabled());
			notifyPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					final boolean checked = (Boolean) newValue;
                    if (checked) {
                        // Enabling the floating notification needs the overlay permission
                        if (PermissionChecker.hasOverlayPermission(FexApplication.getContext())) {
                            setPreferencesEnabled(newFilePref, checked, newApkPref);
                        } else {
                            // The request is asynchronous. The listener returns before the result
                            // arrives, so the indexer and sub-preferences change only in the
                            // callbacks.
                            PermissionRequest.RequestBuilder
                                    .create(FexApplication.getContext())
                                    .addPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                                    .request(new PermissionListener() {
                                        @Override
                                        public void onGranted() {
                                            setPreferencesEnabled(newFilePref, checked, newApkPref);
                                        }

                                        @Override
                                        public void onDenied() {
                                            notifyPref.setChecked(false);
                                        }
                                    });
                        }
                    } else {
                        setPreferencesEnabled(newFilePref, checked, newApkPref);
                    }
					// The close event is logged only when unchecking. Any logging exception is
					// caught, so the preference change still goes through.
					if (!checked) {
					    try {
                            StatisticsManager.getInstance().logEvent("newfile_float", "close_click");
                        } catch (Exception e) {
					        e.printStackTrace();
                        }
                    }
					// Returning true stores the checked value at once, even while a permission
					// request is pending. onDenied later sets the checkbox back to false.
					return true;
				}
			});
		}
		// At setup the sub-preferences follow the checkbox, which already reflects AppState.
		newFilePref.setEnabled(notifyPref.isChecked());
		newApkPref.setEnabled(notifyPref.isChecked());
		// This runs last, so in lite builds without notify permission it overrides the enabling
		// above and locks all three preferences.
		if (FexApplication.getContext().isLite && !AppSettings.getInstance().isNotifyAllowed()) {
			notifyPref.setEnabled(false);
			newFilePref.setEnabled(false);
			newApkPref.setEnabled(false);
		}
	}

    /**
     * Every outcome of the master checkbox ends here, keeping both sub-preferences and the
     * indexer's notify flag on the same value.
     */
    private void setPreferencesEnabled(Preference preference, boolean checked, Preference apkPreference) {
        preference.setEnabled(checked);
        apkPreference.setEnabled(checked);
        FileIndexer.getInstance().setNotifyEnabled(checked);
    }

	private void showNotifyTypesDialog() {
		// The labels and values arrays are parallel by index, and the dialog's positions map onto
		// values.
		final String[] labels = getResources().getStringArray(R.array.new_file_notify_types);
		final String[] values = getResources().getStringArray(R.array.new_file_notify_types_value);

		Set<String> notifyTypes = AppState.getInstance().getStringSet("new_file_notify_setting");
		final boolean[] checked = new boolean[values.length];
		// Nothing saved yet: every type is selected
		if (null == notifyTypes) {
			notifyTypes = new HashSet<String>();
			for (int i = 0; i < values.length; i++) {
				notifyTypes.add(values[i]);
			}
		}
		for (int i = 0; i < values.length; i++) {
			// With values {a,b,c} and a saved set {a,c}, checked becomes [true,false,true].
			checked[i] = notifyTypes.contains(values[i].toString());
		}
		// The click handler adds to and removes from this same set object, which is saved as a
		// whole on dismiss.
		final Set<String> selected = notifyTypes;

		BaseDialog dialog = new BaseDialog(getActivity());
		dialog.setTitle(getString(R.string.new_file_notify_types));
		dialog.setSelectable(true);
		dialog.setItems(null, labels, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// The local flag is flipped first, and the set is then updated to match it, so
				// repeated taps on one item keep them consistent.
				checked[which] = !checked[which];
				if (checked[which]) {
					selected.add(values[which]);
				} else {
					selected.remove(values[which]);
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// The selection is saved on every dismiss, whatever the way the dialog closes, and
				// the indexer is refreshed so new types take effect.
				AppState.getInstance().putStringSet("new_file_notify_setting", selected);
				FileIndexer.getInstance().update();
				Toast.makeText(FexApplication.getContext(), R.string.new_file_notify_toast, Toast.LENGTH_SHORT).show();
			}
		});
		dialog.show();
	}

	private void showApkPopup() {
		// Each click creates a new popup and replaces the field's reference.
		popup = new NewFileApkDialog(getActivity());
		popup.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (popup != null) {
			popup.adjustHeight();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_file_notify);
		// Setup must follow inflation, because every findPreference call in it depends on the
		// loaded XML.
		setupPreferences();
	}
}
