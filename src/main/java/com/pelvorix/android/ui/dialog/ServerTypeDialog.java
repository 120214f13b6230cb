/*
 * Offers ftp, sftp, ftps and webdav as new server connection types and opens a ConnectionDialog
 * for the chosen one. buildDialog wires up a single-choice list whose listener dismisses it and
 * asks PluginInstaller for the protocol's plugin index. When the index is -1, it opens
 * ConnectionDialog directly. Otherwise it shows the install dialog with a Runnable that opens
 * ConnectionDialog afterwards.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.pop.R;

import app.filetask.PluginInstaller;

public class ServerTypeDialog {
	private Context context;
	private BaseDialog dialog;

	public ServerTypeDialog(Context context) {
		this.context = context;
		buildDialog();
	}

	private void buildDialog() {
		BaseDialog.Builder builder = new BaseDialog.Builder(context);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ConnectionDialog cd = null;
				String pluginFileName = null;
				int pluginId = -1;
				// Positions follow the label array in buildDialog: 0 is ftp, 1 is sftp, 2 is ftps
				// and 3 is webdav.
				if (which == 0) {
					pluginId = PluginInstaller.indexOfProtocol("ftp");
					if (pluginId == -1) {
						cd = new ConnectionDialog(context, "ftp", true);
					} else {
						pluginFileName = "ftp";
					}
				} else if (which == 1) {
					pluginId = PluginInstaller.indexOfProtocol("sftp");
					if (pluginId == -1) {
						cd = new ConnectionDialog(context, "sftp", true);
					} else {
						pluginFileName = "sftp";
					}
				} else if (which == 2) {
					// ftps is served by the ftp plugin
					pluginId = PluginInstaller.indexOfProtocol("ftp");
					if (pluginId == -1) {
						cd = new ConnectionDialog(context, "ftps", true);
					} else {
						pluginFileName = "ftps";
					}
				} else if (which == 3) {
					pluginId = PluginInstaller.indexOfProtocol("webdav");
					if (pluginId == -1) {
						cd = new ConnectionDialog(context, "webdav", true);
					} else {
						pluginFileName = "webdav";
					}
				}
				
				if (pluginFileName != null) {
					final String protocolName = pluginFileName;
					// context is cast to Activity here and in the Runnable, so this dialog must be
					// built from an Activity.
					PluginInstaller.showInstallDialog((Activity) context, pluginFileName, pluginId, new Runnable() {
						@Override
						public void run() {
							new ConnectionDialog((Activity)context, protocolName, true).show();
						}
					});
				} else {
					// Reached only when no plugin index was found, in which case one of the
					// branches above has set cd.
					cd.show();
				}
			}
		};


		dialog = builder.setSingleChoiceItems(new String[]{"ftp", "sftp", "ftps", "webdav"}, -1, listener)
			.setTitle(R.string.action_new_server_connection).setCancelable(false).create();
		
	}

	/**
	 * False when the dialog was never built or is not currently on screen.
	 */
	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

}
