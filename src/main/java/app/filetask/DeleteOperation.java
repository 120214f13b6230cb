package app.filetask;

import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import java.io.File;
import java.util.List;

/**
 * Deletes files and folders, a folder with all it holds, through the file systems they belong to;
 * local ones go to the recycle bin while it is on.
 * The first one that can't be deleted ends the run, its path as the error; the dialogs and
 * notifications tell this task by its type.
 */
public class DeleteOperation extends Task {

	private final FileObjectFactory factory;

	private final List<FsEntry> files;

	public DeleteOperation(FileObjectFactory factory, List<FsEntry> files) {
		this.factory = factory;
		this.files = files;
		stats.totalItems = files.size();
		stats.total = files.size();
		stats.showSize = false;
	}

	@Override
	public boolean canRun() {
		stats.completedItems = 0;
		stats.done = 0;
		for (FsEntry file : files) {
			if (resumeAfterDecision()) {
				return false;
			}
			stats.title = file.getName();
			dispatchInfo(stats);
			if (!RecycleBinActions.recycle(factory, file) && !factory.delete(file.getPath())) {
				setResult(10000, new TaskResult.ErrorInfo(file.getPath(), (Object) null));
				return false;
			}
			// The folder that held it is indexed again.
			FileSystemRegistry.getInstance().notifyChanged(new File(file.getPath()).getParent() + "/*", PathUtils.getMediaType(file.getPath()));
			stats.completedItems++;
			stats.done = stats.completedItems;
			dispatchInfo(stats);
		}
		setResult(0, null);
		return true;
	}
}
