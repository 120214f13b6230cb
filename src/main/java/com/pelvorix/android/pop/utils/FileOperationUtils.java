package com.pelvorix.android.pop.utils;

import android.app.Activity;

import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import com.pelvorix.android.pop.ActivityListener;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.OperationProgressDialog;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.FileTypeUtils;

import app.filetask.BrowserHost;
import app.filetask.CopyOperation;
import app.filetask.DeleteOperation;
import app.filetask.FileOperation;
import app.filetask.OperationListener;
import app.filetask.Task;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The file operations that tasks run on the current thread.
 */
public class FileOperationUtils {

	private static String join(String dir, String name) {
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	/**
	 * Copies file, a folder with all it holds, into destDir under name; with move the source goes
	 * afterwards. An existing target is kept unless overwrite is set; then false comes back.
	 */
	public static boolean copyFiles(Activity activity, FsEntry file, String name, String destDir, boolean move, boolean overwrite) {
		FileObjectFactory factory = FileObjectFactory.getInstance(activity);
		String target = join(destDir, name);
		if (factory.exists(target) && !overwrite) {
			return false;
		}
		try {
			copy(factory, file, target);
		} catch (Exception e) {
			return false;
		}
		return !move || factory.delete(file.getPath());
	}

	private static void copy(FileObjectFactory factory, FsEntry file, String target) throws Exception {
		if (file.getType().isDirectory()) {
			factory.mkdirs(target);
			List<FsEntry> children = factory.listFiles(file, true, null);
			for (FsEntry child : children) {
				copy(factory, child, join(target, child.getName()));
			}
			return;
		}
		InputStream in = factory.openInputStream(file);
		try {
			OutputStream out = factory.openOutputStream(target);
			try {
				byte[] buffer = new byte[64 * 1024];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Gives file the name newName in its folder; false when that name is taken or the rename fails.
	 */
	public static boolean rename(Activity activity, FsEntry file, String newName, String destination, boolean overwrite, boolean notify) {
		FileObjectFactory factory = FileObjectFactory.getInstance(activity);
		String path = file.getPath();
		String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		String target = join(trimmed.substring(0, trimmed.lastIndexOf('/')), newName);
		if (target.equals(trimmed) || (factory.exists(target) && !target.equalsIgnoreCase(trimmed) && !overwrite)) {
			return false;
		}
		return factory.rename(file, target);
	}

	/**
	 * Copies files into the folder dest as a task, on its own thread when async; listener hears its
	 * status. With showDialog the task shows its progress, with reportResult its outcome.
	 */
	public static CopyOperation transferFiles(Activity activity, List<FsEntry> files, FsEntry dest, boolean showDialog, boolean reportResult, OperationListener listener, boolean async) {
		CopyOperation operation = new CopyOperation(FileObjectFactory.getInstance(activity), files, dest);
		operation.setShowDialog(showDialog);
		operation.setReportResult(reportResult);
		if (listener != null) {
			operation.addStatusListener(listener);
		}
		if (showDialog) {
			showProgress(activity, R.string.operation_copying, operation);
		}
		operation.start(async);
		return operation;
	}

	/**
	 * Pastes files into the folder dest as a task showing its progress: copied, or moved (the
	 * sources go once copied) when doCopy is false.
	 */
	public static void pasteFiles(Activity activity, List<FsEntry> files, FsEntry dest, boolean doCopy) {
		FileOperation operation = doCopy ? new CopyOperation(FileObjectFactory.getInstance(activity), files, dest)
				: new FileOperation(FileObjectFactory.getInstance(activity), files, dest);
		operation.getTaskInfo().deleteSource = !doCopy;
		operation.setShowDialog(true);
		operation.setReportResult(true);
		showProgress(activity, doCopy ? R.string.operation_copying : R.string.operation_moving, operation);
		operation.start(true);
	}

	/**
	 * Deletes files as a task for the host's window, on its own thread when async; listener hears
	 * its status. With showDialog the task shows its progress, with reportResult the window tells
	 * a failure. With keepMedia the archives, videos and music inside folders stay and the rest
	 * goes: a folder that holds none of them goes whole, unless keepFolders keeps every folder.
	 */
	public static DeleteOperation deleteFiles(BrowserHost host, List<FsEntry> files, boolean showDialog, boolean reportResult,
			OperationListener listener, boolean async, boolean keepMedia, boolean keepFolders) {
		FileObjectFactory factory = FileObjectFactory.getInstance(host.getActivity());
		List<FsEntry> targets = files;
		if (keepMedia) {
			targets = new ArrayList<FsEntry>();
			for (FsEntry file : files) {
				collectNonMedia(factory, file, keepFolders, targets);
			}
		}
		DeleteOperation operation = new DeleteOperation(factory, targets);
		operation.setVisible(showDialog);
		if (reportResult) {
			operation.addListener(new ActivityListener(host.getActivity()));
		}
		if (listener != null) {
			operation.addStatusListener(listener);
		}
		if (showDialog) {
			showProgress(host.getActivity(), R.string.notify_deleting, operation);
		}
		operation.start(async);
		return operation;
	}

	// The task's progress dialog and notification, set up before it runs; the title names the task.
	private static void showProgress(Activity activity, int title, Task task) {
		task.setDescription(activity.getString(title));
		new OperationProgressDialog(activity, activity.getString(title), task).show();
	}

	// Adds to targets what goes of file; true when all of it goes.
	private static boolean collectNonMedia(FileObjectFactory factory, FsEntry file, boolean keepFolders, List<FsEntry> targets) {
		if (!file.getType().isDirectory()) {
			int type = FileTypeUtils.getFileType(file.getPath());
			if (FileTypeUtils.isArchive(type) || FileTypeUtils.isVideo(type) || FileTypeUtils.isAudio(type)) {
				return false;
			}
			targets.add(file);
			return true;
		}
		int start = targets.size();
		boolean all = true;
		for (FsEntry child : factory.listFiles(file.getPath(), true)) {
			all &= collectNonMedia(factory, child, keepFolders, targets);
		}
		if (all && !keepFolders) {
			targets.subList(start, targets.size()).clear();
			targets.add(file);
		}
		return all && !keepFolders;
	}

	/**
	 * What a set of files is, as the stats tell it: "folder", "file" or "mixed", with their count.
	 */
	public static String describeFiles(List<FsEntry> files) {
		int folders = 0;
		for (FsEntry file : files) {
			if (file.getType().isDirectory()) {
				folders++;
			}
		}
		String kind = folders == files.size() ? "folder" : folders == 0 ? "file" : "mixed";
		return kind + ":" + files.size();
	}

	/**
	 * Reports a finished file operation to the stats: where it started, on what, whether it
	 * succeeded, the bytes involved and the task's result code.
	 */
	public static void reportOperation(String operation, String from, String files, boolean success, long size, int code) {
		try {
			JSONObject data = new JSONObject();
			data.put("from", from);
			data.put("files", files);
			data.put("result", success ? "ok" : "fail");
			data.put("size", size);
			data.put("code", code);
			StatisticsManager.getInstance().reportEvent("file_" + operation, data);
		} catch (Exception e) {
			// the stats are not running
		}
	}
}
