package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;

/**
 * Adds a cloud account that signs in with a user name (or access key) and a password: it is saved
 * as the net path "type://user:password@type/" under the service's name.
 */
public class NetDiskAccountDialog {
	private final Context context;
	private final BaseDialog dialog;
	private final EditText userInput;
	private final EditText passwordInput;
	private String name;
	private String type;

	public NetDiskAccountDialog(Context context) {
		this.context = context;
		View view = InflaterProvider.from(context).inflate(R.layout.net_disk_account_dialog, null);
		this.userInput = (EditText) view.findViewById(R.id.username);
		this.passwordInput = (EditText) view.findViewById(R.id.password);
		this.dialog = new BaseDialog.Builder(context).setContentView(view)
				.setConfirmButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						save();
					}
				}).setCancelButton(R.string.dialog_cancel, null).create();
	}

	public NetDiskAccountDialog setNetDisk(String name, String type) {
		this.name = name;
		this.type = type;
		this.dialog.setTitle(name);
		return this;
	}

	private void save() {
		String user = this.userInput.getText().toString().trim();
		if (user.length() == 0) {
			ToastHelper.showMessageIdIn(this.context, R.string.auth_enter_username, Toast.LENGTH_SHORT);
			return;
		}
		String path = FileUtils.buildNetPath(this.type, user, this.passwordInput.getText().toString(), "/");
		AppSettings.getInstance().addNetPath(path, this.name + " (" + user + ")");
		this.dialog.dismiss();
		// the page shown (the cloud list) lists the account saved
		FileExplorerActivity.refresh(true);
	}

	public void show() {
		this.dialog.show();
	}
}
