/*
 * Renames each entry to the name stored in its "item_rename_new_name" extra, reporting progress
 * item by item and stopping at the first failure. Afterwards, when at least one rename succeeded,
 * a wildcard change notice for the destination is sent with the collected media flags. If the
 * first renamed path is a media path, the old directory and file paths are also gathered, and the
 * new locations are walked for files. afterRun later pushes those lists into the media store, so
 * it relies on canRun having filled them first.
 */
package app.filetask;

import android.app.Activity;

import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.pop.utils.PopUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.media.MediaStoreHelper;
import com.pelvorix.fs.impl.media.MediaStoreInsertException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RenameOperation extends Task {

	/** 正在操作的文件 */
	private List<FsEntry> files;

	/** 最终的文件去向 */
	private String destination;

	private List<FsEntry> renamedItems;

	private Activity activity;

	// 媒体库刷新
	private List<String> pendingDirs = null;
	private List<String> scannedNames = null;
	private List<String> scannedDirs = null;
	private List<String> scannedFiles = null;
	private List<String> dirPaths = null;
	private List<String> filePaths = null;
	private int mediaFlags = 1;

	public RenameOperation(Activity inAct, List<FsEntry> inFiles, String inDestination) {
		super();

		this.activity = inAct;
		this.files = inFiles;
		this.destination = inDestination;

		// Names are joined with " , " and the list is cut after the fifth name. With seven names
		// a–g the result is "a , b , c , d , e , ...", while exactly five names give no "...".
		int filesCount = inFiles.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < filesCount; i++) {
			sb.append(inFiles.get(i).getName());
			if (i + 1 != filesCount) {
				sb.append(" , ");
				if (i >= 4) {
					sb.append("...");
					break;
				}
			}
		}
		stats.description = sb.toString();
		stats.cancellable = false;
		stats.overwrite = false;
		stats.deleteSource = false;
		stats.skipErrors = false;
	}

	/**
	 * Recurses into directories and skips those whose listFiles returns null. Each plain file adds
	 * its absolute path to scannedFiles and ORs its media type into mediaFlags.
	 */
	private void collectFiles(File src, List<String> pendingDirs, List<String> scannedNames, List<String> scannedDirs, List<String> scannedFiles) {
		if (src.isDirectory()) {
			File[] files = src.listFiles();
			if (files != null) {
				for (File f : files) {
					collectFiles(f, pendingDirs, scannedNames, scannedDirs, scannedFiles);
				}
			}
		} else {
			mediaFlags = mediaFlags | PathUtils.getMediaType(src.getAbsolutePath());
			scannedFiles.add(src.getAbsolutePath());
		}
	}

	@Override
	public boolean canRun() {
		try {

			if (files != null && files.size() > 0) {
				renamedItems = new LinkedList<FsEntry>();
				int count = files.size();
				stats.itemCount = count;
				stats.total = count;
				dispatchInfo(stats);
				for (int i = 0; i < count; i++) {
					// When resumeAfterDecision() is true, canRun stops with false; the finally
					// block still runs.
					if (resumeAfterDecision()) {
						return false;
					}

					FsEntry fileEntry = files.get(i);
					stats.title = fileEntry.getName();
					dispatchInfo(stats);
					String newName = (String) fileEntry.getExtra("item_rename_new_name");
					// A failed rename returns false at once, and renames already done are not
					// undone.
					if (FileOperationUtils.rename(activity, fileEntry, newName, destination, false, false)) {
						renamedItems.add(fileEntry);
						stats.done = i + 1;
						stats.completedItems = i + 1;
						dispatchInfo(stats);
					} else {
						return false;
					}

				}
				// Result 0 is set only after every entry has been renamed.
				setResult(0, null);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception yields result 10000 carrying the exception text and the exception
			// itself.
			setResult(10000, new TaskResult.ErrorInfo(e.toString(), e));
			return false;
		} finally {
			// The finally block runs on every return path, so partial renames are still refreshed
			// and notified.
			if (renamedItems != null && renamedItems.size() >= 1) {
				if (FileUtils.isMediaPath(renamedItems.get(0).getPath())) {
					pendingDirs = new ArrayList<>();
					scannedNames = new ArrayList<>();
					scannedDirs = new ArrayList<>();
					scannedFiles = new ArrayList<>();
					dirPaths = new ArrayList<String>();
					filePaths = new ArrayList<String>();
					for (FsEntry entry : renamedItems) {
						String tagPath = entry.getPath();
						// The new path is the old parent plus the new name; for example "/s/a/old"
						// renamed to "new" gives "/s/a/new". If that is a directory, the old path
						// becomes "/s/a/old/" before it is recorded.
						String path = FileUtils.getParentDir(tagPath) + "/" + entry.getExtra("item_rename_new_name");
						if (new File(path).isDirectory() && !tagPath.endsWith("/")) {
							tagPath += "/";
						}
						if (entry.getType().isDirectory())
							dirPaths.add(tagPath);
						else
							filePaths.add(tagPath);
						collectFiles(new File(path), pendingDirs, scannedNames, scannedDirs, scannedFiles);
					}
				}
				String msg = destination;
				if (destination.endsWith("/")) {
					msg = destination + "*";
				} else {
					msg = destination + "/*";
				}
				FileSystemRegistry.getInstance().notifyChanged(msg, mediaFlags);
			}
		}
		// This is reached only when files is null or empty.
		return false;
	}

	public List<FsEntry> getItems() {
		return files;
	}

	public String getDestination() {
		return destination;
	}

	@Override
	protected void afterRun() {
		super.afterRun();
		// This repeats canRun's media-path check, which is what guarantees dirPaths, filePaths and
		// scannedFiles are non-null here. Insert failures are passed to
		// PopUtils.handleMediaStoreError.
		if (renamedItems != null && renamedItems.size() >= 1) {
			if (FileUtils.isMediaPath(renamedItems.get(0).getPath())) {
				try {
					if (dirPaths.size() > 0) {
						MediaStoreHelper.updateDirectories(dirPaths);
					}
					if (filePaths.size() > 0) {
						MediaStoreHelper.updateFiles(filePaths);
					}
					MediaStoreHelper.insertFiles(scannedFiles, null);
				} catch (MediaStoreInsertException e) {
					e.printStackTrace();
					PopUtils.handleMediaStoreError();
					return;
				}
			}
		}
	}
}
