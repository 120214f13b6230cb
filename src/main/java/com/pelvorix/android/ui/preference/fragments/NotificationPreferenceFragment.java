/*
 * Sets up the new-file notification settings screen, which loads its entries from XML and then
 * either removes the two notification-bar entries or wires every entry to its backing singleton.
 * The on/off toggle and the format entry are linked: the format entry is enabled only while the
 * toggle is on, and both are disabled in restricted mode unless AppSettings allows it. The format
 * entry opens a multi-choice dialog that edits a string set. On dismiss, that set is written to
 * AppState under the same key as the toggle, and then FileIndexer reloads its file types.
 */
package com.pelvorix.android.ui.preference.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;
import com.pelvorix.android.pop.app.log.LogSetting;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.AppLog;

import app.filetask.FileIndexer;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class NotificationPreferenceFragment extends BasePreferenceFragment{

	/**
	 * Runs only from onCreate, after the XML is loaded and only when FileIndexer supports
	 * notifications. Each checkbox takes its initial state from its singleton rather than from the
	 * stored preference value.
	 */
	private void setupListeners() {
		final Preference formatPreference = findPreference("new_file_notificationbar_format");

		// Returning true marks the click as handled, so only the dialog opens.
		formatPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showFileTypeDialog();
				return true;
			}
		});

		CheckBoxPreference settingPreference = (CheckBoxPreference) findPreference("new_file_notificationbar_setting");
		if (settingPreference != null) {
			settingPreference.setChecked(AppState.getInstance().isNewFileNotificationEnabled());
			settingPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// FileIndexer is told at once, and the format entry follows the new state.
					// Returning true lets the checkbox store the value.
					boolean enable = (Boolean) newValue;
					formatPreference.setEnabled(enable);
					FileIndexer.getInstance().setNotificationEnabled(enable);
					return true;
				}
			});
		}
		// The order matters here: the format entry first copies the checkbox state, and then the
		// restricted-mode check can override both. So in restricted mode without the allowance,
		// both stay disabled whatever the checkbox shows.
		formatPreference.setEnabled(settingPreference.isChecked());
		if (FexApplication.getInstance().restrictedMode && !AppSettings.getInstance().isRestrictedNotificationAllowed()) {
			settingPreference.setEnabled(false);
			formatPreference.setEnabled(false);
		}
		
		CheckBoxPreference psAppsPreference = (CheckBoxPreference) findPreference("new_file_ps_apps");
		if (psAppsPreference != null) {
			psAppsPreference.setChecked(LogSetting.getInstance().isPsAppsEnabled());
			psAppsPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Any exception from LogSetting is printed and swallowed, and true is still
					// returned, so the checkbox keeps the new state.
					try {
						boolean enable = (Boolean) newValue;
						LogSetting.getInstance().setPsAppsEnabled(enable);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});
		}
		
		CheckBoxPreference dailyReportPreference = (CheckBoxPreference) findPreference("new_file_daily_report");
		
		if (dailyReportPreference != null) {
			String dailyReportDesc = getString(R.string.dailyreport_desc);
			// The report time is appended straight after the description, with no separator added
			// here.
			dailyReportPreference.setSummary(dailyReportDesc + DailyReportManager.getInstance().getReportTime());
			dailyReportPreference.setChecked(DailyReportManager.getInstance().isEnabled());
			dailyReportPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					DailyReportManager.getInstance().setEnabled((Boolean) newValue);
					return true;
				}
			});
		}
	}

	/**
	 * Builds two parallel arrays: labels holds the shown text, and c holds the values stored in
	 * the set. For example, with three resource values both arrays get four slots, and slot 3
	 * becomes the size rule with value "1MB".
	 */
	private void showFileTypeDialog() {
		String[] items = getResources().getStringArray(R.array.new_file_notificationbar_format_items);
		String[] values = getResources().getStringArray(R.array.new_file_notificationbar_format_values);
		// Sized by values.length, so items must have at least that many entries.
		String[] c = new String[values.length + 1];
		String[] labels = new String[values.length + 1];
		for (int i = 0; i < values.length; i++) {
			labels[i] = items[i];
			c[i] = values[i];
		}
		// add size summary
		labels[c.length - 1] = buildSizeFilterSummary();
		c[c.length - 1] = "1MB";

		final Set<String> selectedSet;
		Set<String> tmp = AppState.getInstance().getStringSet("new_file_notificationbar_setting");
		boolean[] checked = new boolean[c.length];
		
		// 弹窗
		boolean dialogShown = AppState.getInstance().isFileTypeDialogShown();
		// 是否已由cms配置
		boolean tmpValueRecycler = AppState.getInstance().isFileTypeCmsConfigured();
		// The stored set is replaced by the defaults img, apk and 1MB only when the dialog was
		// never shown, the configured flag is false, and the stored set is not an existing empty
		// set. Example: on a first open with a null set, three entries start checked; with a
		// stored empty set, none do.
		if (!dialogShown) {
			if (tmpValueRecycler) {
				AppLog.e("notifyfiletype", "不采取措施，因为tTmpValues已经是cms配置");
			} else if (tmp != null && tmp.size() == 0) {
				AppLog.e("notifyfiletype", "旧用户已经设置过，并且全部关闭，不采取措施");
			} else {
				tmp = new HashSet<String>();
				tmp.add("img");
				tmp.add("apk");
				tmp.add("1MB");
			}
		} else {
			AppLog.e("notifyfiletype", "展示过，不采取措施");
		}

		// A new set is built, so taps change selectedSet and not the tmp set object; a null tmp
		// gives an empty selection.
		selectedSet = new HashSet<String>();
		if (tmp != null) {
			selectedSet.addAll(tmp);
		}

		// A position is checked when its value is in the set. Values in the set with no position
		// in c are never shown, but they stay in selectedSet and are saved back.
		for (int i = 0; i < c.length; i++) {
			if (selectedSet.contains(c[i].toString())) {
				checked[i] = true;
			} else {
				checked[i] = false;
			}
		}

		final String[] finalItems = c;
		BaseDialog dialog = new BaseDialog(getActivity());
		dialog.setTitle(getString(R.string.settings_notification_filetypetitle));
		dialog.setSelectable(true);
		// Each tap flips the local flag and then adds or removes that position's value, which
		// keeps checked and selectedSet in step.
		dialog.setItems(null, labels, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checked[which] = !checked[which];
				if (checked[which]) {
					selectedSet.add(finalItems[which]);
				} else {
					selectedSet.remove(finalItems[which]);
				}
			}
		});

		// The save runs on every dismiss, however the dialog closes. It also records that the
		// dialog was shown, so the default branch above never runs again. FileIndexer reloads only
		// after the set is written.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				AppState.getInstance().putStringSet("new_file_notificationbar_setting", selectedSet);
				AppState.getInstance().putBoolean("file_type_dialog_shown", true);
				FileIndexer.getInstance().reloadFileTypes();

				Toast.makeText(FexApplication.getInstance(),
						R.string.toast_notification_filetypes_Set_successfully,
						Toast.LENGTH_SHORT).show();
			}
		});
		dialog.show();
	}

	/**
	 * Joins three resource strings with spaces and then adds the fixed "≥ 1 Mb" text, which is
	 * used as the label for the extra "1MB" entry.
	 */
	private String buildSizeFilterSummary() {
		String title = getResources().getString(R.string.action_file_operation_result_rules);
		String suffix = getResources().getString(R.string.share_search_setting_suffix);
		String greater = getResources().getString(R.string.share_search_setting_size_greater_than);
		return title + " " + suffix + " " + greater + " ≥ 1 Mb";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_preference_notification);

		// When notifications are unsupported, both notification-bar entries are removed and no
		// listeners are attached. Any exception during removal is ignored.
		if (!FileIndexer.getInstance().isNotificationSupported()) {
			try {
				PreferenceScreen preferenceScreen = getPreferenceScreen();
				Preference notificationbarPreference = findPreference("new_file_notificationbar_setting");
				preferenceScreen.removePreference(notificationbarPreference);
				Preference notificationbarFormatPreference = findPreference("new_file_notificationbar_format");
				preferenceScreen.removePreference(notificationbarFormatPreference);
			} catch (Exception e) {
			}
		} else {
			setupListeners();
		}
	}


}
