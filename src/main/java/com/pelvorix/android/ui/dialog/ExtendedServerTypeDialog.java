/*
 * Offers a list of server connection types and opens the matching setup dialog. buildDialog
 * assembles the labels ftp, sftp, ftps, webdav and smb, plus adb only when AdbPathUtils reports it
 * available. The click listener maps each position back to a protocol. For the first four, a
 * protocol with a plugin index goes through PluginInstaller's install dialog before
 * ConnectionDialog opens; otherwise ConnectionDialog opens directly. smb and adb open their own
 * dialogs.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.impl.adb.AdbPathUtils;

import app.filetask.EventTracker;
import app.filetask.PluginInstaller;

import java.util.ArrayList;

public class ExtendedServerTypeDialog {
	private Context context;
	private BaseDialog dialog;
	
	public ExtendedServerTypeDialog(Context context) {
		this.context = context;
		buildDialog();
	}

	private void buildDialog() {
		
		ArrayList<String> arrList = new ArrayList<String>();
		arrList.add("ftp");
		arrList.add("sftp");
		arrList.add("ftps");
		arrList.add("webdav");
		
		arrList.add(context.getString(R.string.smb));
		// adb is added last so the first five positions stay fixed; when it is absent, position 5
		// never occurs.
		if (AdbPathUtils.isAvailable()) {
			arrList.add(context.getString(R.string.adb));
		}
		
		final String[] items = arrList.toArray(new String[arrList.size()]);
		
		BaseDialog.Builder builder = new BaseDialog.Builder(context);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list dismisses itself before any follow-up dialog is opened.
				dialog.dismiss();
				ConnectionDialog cd = null;
				String pluginFileName = null;
				// -1 means no plugin index, so the built-in ConnectionDialog is used; for example,
				// which 1 with indexOfProtocol("sftp") returning -1 opens an sftp ConnectionDialog
				// at once.
				int pluginId = -1;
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
				} else if (which == 4) {
					EventTracker.getInstance().logEvent("wlan", "create", false);
					SmbAddDialog sd = new SmbAddDialog(context);
					sd.show();
					// Returning here skips the plugin step below, where cd would still be null.
					return;
				} else if (which == 5) {
					AdbAddressDialog ad = new AdbAddressDialog(context);
					ad.show();
					return;
				}
				
				if (pluginFileName != null) {
					final String protocolName = pluginFileName;
					// The Runnable opens the ConnectionDialog for the protocol once the install
					// dialog calls it; context is cast to Activity, so this dialog must be built
					// from one.
					PluginInstaller.showInstallDialog((Activity) context, pluginFileName, pluginId, new Runnable() {
						@Override
						public void run() {
							new ConnectionDialog((Activity)context, protocolName, true).show();
						}
					});
				} else {
					cd.show();
				}
			}
		};

		
		// -1 leaves no item checked at first, so a tap on any item reaches the listener.
		dialog = builder.setSingleChoiceItems(items, -1, listener)
			.setTitle(R.string.action_new_server_connection).setCancelable(false).create();
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}
}
