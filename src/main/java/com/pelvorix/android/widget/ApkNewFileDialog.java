/*
 * Shows a two-group checklist of apps, a chosen group and an other group, built from the two lists
 * passed to the constructor, and saves which apps the user keeps. The constructor runs init, which
 * inflates the layout, wires the buttons and binds a NewFileAdapter with both groups expanded. The
 * OK button logs statistics, stores the never-remind flag if it is ticked, and goes through
 * confirm to saveSelection. saveSelection writes the package set to AppState and rebuilds the
 * FileIndexer. Cancel and the back key release the adapter, and show sets the window height once
 * the dialog is up.
 */
package com.pelvorix.android.widget;

import com.pelvorix.android.pop.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.app.log.LogChooseApkGroupInfo;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastHelper;

import app.filetask.FileIndexer;
import app.filetask.NewFileAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ApkNewFileDialog extends Dialog {
	/**
	 * Used for string lookup, layout inflation and the window service.
	 */
	private Context context;
	private Button okButton;
	private Button cancelButton;
	private CheckBox remindCheck;
	/**
	 * Both item lists are used as group children directly, and their combined size is the
	 * everything-selected threshold in saveSelection.
	 */
	private List<LogChooseFileTypeItem> primaryItems;
	private List<LogChooseFileTypeItem> secondaryItems;
	private ExpandableListView listView;
	private NewFileAdapter adapter;

	/**
	 * Both lists are stored before init, because buildGroups reads them while the adapter is
	 * bound.
	 */
	public ApkNewFileDialog(Context context,
			List<LogChooseFileTypeItem> primaryItems,
			List<LogChooseFileTypeItem> secondaryItems) {

		super(context, R.style.LogChooseDialog);
		this.context = context;
		this.primaryItems = primaryItems;
		this.secondaryItems = secondaryItems;
		init();
	}

	/**
	 * Dismisses first, then reduces the checked items to distinct package names. If there are as
	 * many names as both lists hold items together, null is stored instead of the set. For
	 * example, with 3 chosen and 4 other items, ticking all 7 stores null while ticking 5 stores
	 * those 5 names. The index is then rebuilt and set to auto update, and a saved toast is shown.
	 */
	private void saveSelection(ArrayList<LogChooseFileTypeItem> selectedList) {
		dismiss();

		// Map keys drop duplicate package names, so an app listed twice counts once in the size
		// check below.
		HashMap<String, String> selectionMap = new HashMap<String, String>();
		for (LogChooseFileTypeItem item : selectedList) {
			selectionMap.put(item.packageName, item.packageName);
		}

		Set<String> selections = selectionMap.keySet();
		int primaryCount = primaryItems.size();
		int secondaryCount = secondaryItems.size();
		if (selections.size() == primaryCount + secondaryCount) {
			AppState.getInstance().putStringSet(
					"new_file_apk_from_setting", (Set) null);
		} else {
			AppState.getInstance().putStringSet(
					"new_file_apk_from_setting", selections);
		}

		FileIndexer.getInstance().rebuild();
		FileIndexer.getInstance().setAutoUpdate(true);

		ToastHelper.showToast(context,
				context.getString(R.string.log_reminder_saved), Toast.LENGTH_LONG);
	}

	/**
	 * Back cancels the dialog but touches outside it do not. The view must exist before
	 * bindAdapter because bindAdapter fills listView.
	 */
	private void init() {
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		buildView();
		bindAdapter();
	}

	/**
	 * Always builds two groups in fixed order, chosen first and then other. Each group's count
	 * comes from its list size, and its children are the constructor's lists themselves, cast to
	 * ArrayList.
	 */
	private List<LogChooseApkGroupInfo> buildGroups() {
		List<LogChooseApkGroupInfo> groups = new ArrayList<LogChooseApkGroupInfo>();

		LogChooseApkGroupInfo primaryGroup = new LogChooseApkGroupInfo();
		primaryGroup.name = context
				.getString(R.string.log_apps_chosen);
		primaryGroup.count = primaryItems.size();
		primaryGroup.children = (ArrayList<LogChooseFileTypeItem>) primaryItems;

		LogChooseApkGroupInfo secondaryGroup = new LogChooseApkGroupInfo();
		secondaryGroup.name = context
				.getString(R.string.log_apps_other);
		secondaryGroup.children = (ArrayList<LogChooseFileTypeItem>) secondaryItems;
		secondaryGroup.count = secondaryItems.size();

		groups.add(primaryGroup);
		groups.add(secondaryGroup);

		return groups;
	}

	private void buildView() {
		View view = InflaterProvider.getInflater(context).inflate(
				R.layout.log_apk_reminder_dialog, null);
		super.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		okButton = (Button) view.findViewById(R.id.apk_reminder_ok);
		remindCheck = (CheckBox) view.findViewById(R.id.apk_reminder_never);
		cancelButton = (Button) view.findViewById(R.id.apk_reminder_cancel);
		listView = (ExpandableListView) view.findViewById(R.id.apk_reminder_list);

		// Releases the adapter and logs the cancel. If the never-remind box is ticked, it stores
		// key_log_set_apk_from_reminder_alert as true before dismissing. No selection is saved on
		// this path.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null)
					adapter.release();
				StatisticsManager.getInstance().logEvent(
						"apk_newfile_dialog_cancel", "cancel");
				if (remindCheck.isChecked()) {
					AppState.getInstance().putBoolean(
							"key_log_set_apk_from_reminder_alert",
							true);
					StatisticsManager.getInstance().logEvent(
							"apk_newfile_dialog_noremind", "show");
				}
				dismiss();
			}
		});

		// Stores the same never-remind flag as cancel, then leaves dismissing to confirm, so the
		// dialog stays open when nothing is checked.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsManager.getInstance().logEvent(
						"apk_newfile_dialog_click", "click");
				if (remindCheck.isChecked()) {
					AppState.getInstance().putBoolean(
							"key_log_set_apk_from_reminder_alert",
							true);
					StatisticsManager.getInstance().logEvent(
							"apk_newfile_dialog_noremind", "show");
				}
				confirm();
			}
		});
	}

	/**
	 * Expands every group after binding, so all items are visible without tapping the headers.
	 */
	private void bindAdapter() {
		List<LogChooseApkGroupInfo> groups = buildGroups();
		adapter = new NewFileAdapter(context, groups);
		listView.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * Copies the adapter's checked items into a typed list. With no adapter it returns silently;
	 * with an empty selection it shows a toast and returns without saving or dismissing.
	 */
	private void confirm() {
		ArrayList<LogChooseFileTypeItem> selectedList = new ArrayList<LogChooseFileTypeItem>();
		if (adapter != null) {
			for (Object item : adapter.getCheckedItems()) {
				selectedList.add((LogChooseFileTypeItem) item);
			}
			int count = selectedList.size();
			if (count == 0) {
				ToastHelper.showToast(context,
						context.getString(R.string.log_apps_none_chosen),
						Toast.LENGTH_LONG);
				return;
			}

		} else {
			return;
		}
		saveSelection(selectedList);
	}

	/**
	 * Does nothing unless the dialog is showing, which is why show calls it after super.show. The
	 * height becomes a fraction of the default display height: 80% on tablets and 90% elsewhere,
	 * so a 2000-pixel display gives 1600 or 1800.
	 */
	public void resizeWindow() {
		if (this.isShowing()) {

			Window w = this.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();

			WindowManager wm = (WindowManager) this.context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			lp = w.getAttributes();

			if (DeviceUtils.isTablet(context)) {
				lp.height = (int) (display.getHeight() * 0.8);
			} else {
				lp.height = (int) (display.getHeight() * 0.9);
			}
			w.setAttributes(lp);
		}
	}

	@Override
	public void show() {
		super.show();
		resizeWindow();
	}

	/**
	 * Releases the adapter only on the first event of a back press and ignores repeats. Returning
	 * false leaves the key to the dialog's normal handling, so back still cancels it.
	 */
	public OnKeyListener keyListener = new OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				if (adapter != null)
					adapter.release();
			}
			return false;
		}
	};

}
