/*
 * Shows a name-entry dialog that can also list existing account entries to pick from, with an
 * optional checkbox. When OK is pressed it reports the typed name, the picked entry and the
 * checkbox state to an OnConfirmListener. Every constructor runs initViews, which inflates the
 * layout, builds the BaseDialog with its buttons, and shows or hides the list depending on whether
 * a non-empty entry list was supplied. selectCurrent preselects the entry whose path matches the
 * current account, and setupList attaches FileListAdapter and sizes the list. Item clicks only
 * move selectedIndex and redraw the rows; the listener must be set before OK is pressed, or the
 * confirmation is dropped.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.fs.FsEntry;

import java.util.List;

public class AccountChooserDialog {

	private BaseDialog dialog;
	private EditText input;
	private Context context;
	private OnConfirmListener listener;
	/**
	 * Entries offered for selection; null when built through the constructors without a list,
	 * which hides the list and pre-checks the checkbox.
	 */
	private List<FsEntry> files;
	private FileListAdapter adapter;
	private ListView listView;
	/**
	 * Index into files of the highlighted row; stays 0 when no entry matches the current account.
	 */
	private int selectedIndex = 0;
	/**
	 * Only assigned on OK when files is non-empty, so the listener receives null otherwise.
	 */
	private FsEntry selectedFile;
	private CheckBox checkBox;

	public AccountChooserDialog(Context context, String title, String name) {
		this(context, title, name, true);
	}

	public AccountChooserDialog(Context context, String title, String name,
			List<FsEntry> files) {
		this.context = context;
		// files must be assigned before initViews runs, because initViews decides from it whether
		// to show the list and the title.
		this.files = files;
		initViews();
		setTitle(title);
		setInitialText(name);
		// With a list supplied the checkbox is always hidden, which also lets an empty name pass
		// the OK check.
		checkBox.setVisibility(View.GONE);
	}

	public AccountChooserDialog(Context context, String title, String name,
			boolean check) {
		this(context);
		setTitle(title);
		setInitialText(name);
		// The check flag only controls visibility here; whether the box starts checked is decided
		// in initViews.
		checkBox.setVisibility(check ? View.VISIBLE : View.GONE);
	}

	private AccountChooserDialog(Context context) {
		this.context = context;

		initViews();
	}

	private void initViews() {
		LinearLayout contentView = (LinearLayout) InflaterProvider.getInflater(context)
				.inflate(R.layout.dialog_google_input_view, null);
		input = (EditText) contentView.findViewById(R.id.google_input_view);
		dialog = new BaseDialog.Builder(context).setContentView(contentView)
				.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getEditableText().toString();
						// An empty name is rejected only while the checkbox is visible; with it
						// hidden, an empty string is passed on to the listener.
						if (text.equals("")
								&& checkBox.getVisibility() != View.GONE) {
							ToastHelper.showMessageIdIn(context,
									R.string.account_name_empty_error,
									Toast.LENGTH_SHORT);
						} else {
							dialog.dismiss();
							if (listener != null) {
								// The selection is read at confirm time, so it reflects the last
								// row tapped or else the preselected account.
								if (files != null && files.size() > 0) {
									selectedFile = files.get(selectedIndex);
								}
								listener.onConfirm(text, selectedFile,
										checkBox.isChecked());
							}
						}
					}
				}).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).create();

		listView = (ListView) contentView.findViewById(R.id.account_list);
		TextView title = (TextView) contentView
				.findViewById(R.id.account_title);
		title.setText(context.getResources().getString(
				R.string.existing_account));
		checkBox = (CheckBox) contentView.findViewById(R.id.bind_device_cb);
		if (files != null && files.size() > 0) {
			selectCurrent();
			setupList();
			listView.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			// Without entries the checkbox starts checked, so confirming reports true unless the
			// user unchecks it.
			checkBox.setChecked(true);
		}

	}

	/**
	 * Linear search comparing each entry's path with the current account from AppSettings; the
	 * first match wins, and with no match selectedIndex keeps its value of 0.
	 */
	private void selectCurrent() {
		String account = AppSettings.getInstance().getCurrentAccount();
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i).getPath().equals(account)) {
				selectedIndex = i;
				break;
			}
		}
	}

	private void setupList() {
		adapter = new FileListAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				adapter.notifyDataSetChanged();

			}
		});
		int count = files.size();
		// Shows at most three and a half rows, so a fourth row peeks out: with a 48px row, five
		// entries give 168px and two entries give 96px.
		int single_item_height = measureItemHeight();
		int height = (count > 3 ? (int) (3.5f * single_item_height) : count
				* single_item_height);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// If the list has no layout params, the computed height is not applied.
		if (params != null) {
			params.height = height;
		}
	}

	/**
	 * Inflates a throwaway row and measures it with unconstrained specs to get its natural height;
	 * the row is never attached to the screen.
	 */
	private int measureItemHeight() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.account_list_item, null, false);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	public void show() {
		dialog.show();
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	/**
	 * Selecting all the text lets the first keystroke replace the suggested name.
	 */
	public void setInitialText(String name) {
		if (input != null) {
			input.setText(name);
			input.selectAll();
		}
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	public interface OnConfirmListener {
		public void onConfirm(String newName, FsEntry selection, boolean check);
	}

	private class FileListAdapter extends BaseAdapter {

		private class ViewHolder {
			ImageView icon;
			TextView title;
		}

		private Context context;

		private FileListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Rows are reused through a ViewHolder kept in the view tag, so the child lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.account_list_item, null, false);
				holder = new ViewHolder();
				holder.title = (TextView) view
						.findViewById(R.id.account_list_item_title);
				holder.icon = (ImageView) view
						.findViewById(R.id.account_list_item_icon);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// Each row label is the entry name with a fixed "GDrive:" prefix; the selected row
			// gets the selected icon and every other row the unselected one.
			holder.title.setText("GDrive:" + files.get(position).getName());
			if (position == selectedIndex) {
				holder.icon.setImageResource(R.drawable.cloud_item_selected);
			} else {
				holder.icon.setImageResource(R.drawable.cloud_item_unselected);
			}
			return view;
		}

	}
}
