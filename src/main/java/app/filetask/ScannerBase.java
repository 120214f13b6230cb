package app.filetask;

import java.io.File;

/**
 * Walks a folder tree and hands each file and folder to the steps in order, until one takes it.
 * Folders that a step takes are not entered.
 */
public abstract class ScannerBase {

	/**
	 * Whether this scan updates an index that is already filled.
	 */
	protected final boolean isUpdate;

	public ScannerBase(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	protected abstract ScanStep[] getSteps();

	public void scan(File root) {
		scan(root, getSteps());
	}

	private void scan(File file, ScanStep[] steps) {
		if (ScanPathConfig.isIgnored(file.getPath())) {
			return;
		}
		ScanRequest request = new ScanRequest(file, file.length(), file.isDirectory());
		for (ScanStep step : steps) {
			if (step.process(request)) {
				return;
			}
		}
		File[] children = request.isRecursive() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				scan(child, steps);
			}
		}
	}
}
