/*
 * Offers to download a protocol plugin jar into the plugin directory and installs it under a fixed
 * name. showInstallDialog picks its texts by type. Its OK button calls downloadPlugin unless the
 * plugin directory is empty, and its Cancel button records a skip for type 3. downloadPlugin runs
 * a FileTask under a progress dialog. On completion it renames the downloaded file to the jar name
 * and posts the optional callback. Static maps and sets hold protocol state that all calls share.
 */
package app.filetask;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileObjectFactory;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PluginInstaller {
	/**
	 * Read once at class load; when it is empty, OK shows a create-dir-failed toast instead of
	 * downloading.
	 */
	private final static String pluginDir = PathUtils.getPluginDir();
	
	private static HashMap<String, Integer> enabledProtocols = new HashMap<String, Integer>();
	private static HashMap<String, Integer> protocolCodes = new HashMap<String, Integer>();
	
	static {
		enabledProtocols.put("ftp", 1);
		enabledProtocols.put("sftp", 1);
		enabledProtocols.put("webdav", 1);
		
		protocolCodes.put("ftp", 1);
		protocolCodes.put("sftp", 1);
		protocolCodes.put("webdav", 1);
	}
	
	private static Set<String> skippedProtocols = new HashSet<String>();
	public static int indexOfProtocol(String protocol) {
		return -1;
	}
	
	private static Set<String> pendingProtocols = new HashSet<String>();

	public static void showInstallDialog(final Context context, final String protocol, final int type, final Runnable callback) {
		String title = "";
		String message = "";
		// Type 1 gives download texts, while types 2 and 3 share a not-installed title but use
		// different messages. Any other value leaves both texts empty.
		if (type == 1) {
			title = context.getString(R.string.download_plugin_title, protocol.toUpperCase());
			message = context.getString(R.string.install_protocol_directly, protocol.toUpperCase());
		} else if (type == 2) {
			title = context.getString(R.string.protocol_not_installed_title, protocol.toUpperCase());
			message = context.getString(R.string.protocol_not_installed_second_message, protocol.toUpperCase());
		} else if (type == 3) {
			title = context.getString(R.string.protocol_not_installed_title, protocol.toUpperCase());
			message = context.getString(R.string.protocol_not_installed_message, protocol.toUpperCase());
		}
		(new BaseDialog.Builder(context)).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (StringUtils.isEmpty(pluginDir)) {
					ToastHelper.showToast(context, context.getString(R.string.create_dir_failed, protocol), Toast.LENGTH_LONG);
					return;
				}
				downloadPlugin(context, protocol, callback);
			}
		}).setNegativeButton(R.string.cancel, type == 3 ? new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The skip is kept in a static set for all later calls, and cancelling still posts
				// the callback.
				skippedProtocols.add(protocol);
				if (callback != null)
					StringUtils.post(callback);
			}
		} : null).show();
	}
	
	private static String protocolLabel(String protocol) {
		return String.format("", protocolCodes.get(protocol), protocol);
	}
	
	private static void downloadPlugin(final Context context, final String protocol, final Runnable callback) {
		String url;
		// ftps shares the ftp plugin
		if ("ftps".equalsIgnoreCase(protocol)) {
			url = protocolLabel("ftp");
		} else {
			url = protocolLabel(protocol);
		}
		Task task = new FileTask(FileObjectFactory.getInstance(context), url, pluginDir);
		
		final String pluginPath;
		// Avoids a doubled separator: "/plugins/" plus "x.jar" and "/plugins" plus "/" plus
		// "x.jar" both give "/plugins/x.jar".
		if (pluginDir.endsWith(File.separator)) {
			pluginPath = pluginDir + FileUtils.getFileName(url);
		} else {
			pluginPath = pluginDir + File.separator + FileUtils.getFileName(url);
		}
		String title = context.getString(R.string.download_plugin_title, protocol.toUpperCase());
		String message = context.getString(R.string.download_plugin_message, protocol.toUpperCase());
		task.setDescription(title);
		new TaskProgressDialog(context, title, message, task) {
			// Path of the downloaded file, built from the download URL's file name in the same way
			// the task's target directory is used.
			File pluginFile = new File(pluginPath);
			
			@Override
			protected String getTaskMessage(TaskResult result) {
				// A result with a non-null value shows the loaded message; otherwise there is no
				// message.
				if (result != null && result.value != null) {
					return context.getString(R.string.plugin_loaded, protocol.toUpperCase());
				}
				return null;
			}
			
			@Override
			protected void onTaskStopped(Task t) {
				// A stopped download leaves a partial file, which is deleted.
				pluginFile.delete();
			}
			
			@Override
			protected void onTaskDone(Task t) {
				// For example, protocol "sftp" gives pluginDir + "/es_sftp.jar", while "ftps" uses
				// es_ftp.jar to match the ftp download.
				String jarPath = pluginDir + "/es_" + protocol + ".jar";
				if ("ftps".equalsIgnoreCase(protocol)) {
					jarPath = pluginDir + "/es_ftp.jar";
				}
				// Any older jar is removed first, so the rename does not collide with it.
				if ((new File(jarPath)).exists())
					(new File(jarPath)).delete();
				pluginFile.renameTo(new File(jarPath));
				if (callback != null)
					StringUtils.post(callback);
			}
			
			@Override
			protected String getCompletionMessage() {
				return null;
			}
		}.show();
		
		// The task starts only after its progress dialog has been created and shown.
		task.restart();
	}
}
