package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.guesture.GestureStore;
import com.pelvorix.android.ui.view.ToastHelper;

/**
 * Renames a saved gesture; a name that is empty or taken keeps the dialog open.
 */
public class GestureNameDialog {
	private final Context context;
	private final String name;
	private final EditText input;
	private final BaseDialog dialog;

	public GestureNameDialog(Context context, String name) {
		this.context = context;
		this.name = name;
		this.input = new EditText(context);
		this.input.setSingleLine(true);
		this.input.setText(name);
		this.input.selectAll();
		this.dialog = new BaseDialog.Builder(context).setTitle(R.string.gesture_rename).setContentView(this.input)
				.applyDefaultStyle().setConfirmButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						rename();
					}
				}).setCancelButton(R.string.dialog_cancel, null).create();
	}

	private void rename() {
		String newName = this.input.getText().toString().trim();
		if (newName.equals(this.name)) {
			this.dialog.dismiss();
		} else if (newName.length() == 0 || !GestureStore.renameGesture(this.name, newName)) {
			ToastHelper.showMessageIdIn(this.context, R.string.gesture_name_taken, Toast.LENGTH_SHORT);
		} else {
			this.dialog.dismiss();
		}
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		this.dialog.setOnDismissListener(listener);
	}

	public void showDialog() {
		this.dialog.show();
	}
}
