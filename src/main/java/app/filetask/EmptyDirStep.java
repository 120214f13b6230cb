package app.filetask;

import java.io.File;

/**
 * Folders that hold nothing are marked skipped, so the scan does not descend into them.
 */
public class EmptyDirStep extends ScanStep {
	@Override
	protected String getTable() {
		return null;
	}

	@Override
	public boolean process(ScanRequest request) {
		File file = request.getFile();
		String[] children = file.isDirectory() ? file.list() : null;
		if (children != null && children.length == 0) {
			request.setSkipped(true);
			return true;
		}
		return false;
	}
}
