package app.filetask;

import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import java.util.List;

/**
 * Deletes the files, folders with all they hold, one after another; the first that cannot be
 * deleted ends the run with its path in the error.
 */
public class FileOperationTask extends Task {

	private FileObjectFactory factory;
	private List<FsEntry> files;

	public FileOperationTask(FileObjectFactory factory, List<FsEntry> files, boolean visible) {
		this.factory = factory;
		this.files = files;
		this.visible = visible;
		this.restartable = true;
	}

	public List<FsEntry> getFiles() {
		return files;
	}

	@Override
	public boolean canRun() {
		stats.totalItems = files.size();
		stats.completedItems = 0;
		for (FsEntry file : files) {
			if (resumeAfterDecision()) {
				return false;
			}
			stats.title = file.getName();
			if (!factory.delete(file.getPath())) {
				setResult(10000, new TaskResult.ErrorInfo(file.getPath(), (Exception) null));
				return false;
			}
			stats.completedItems++;
			stats.processedCount = stats.completedItems;
			dispatchInfo(stats);
		}
		return true;
	}
}
