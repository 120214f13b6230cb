package app.filetask;

import com.pelvorix.fs.FsEntry;

import java.util.List;

/**
 * A task over a set of entries that its notification names.
 */
public class ScanOperation extends Task {

	private List<FsEntry> entries;

	public ScanOperation(List<FsEntry> entries) {
		this.entries = entries;
	}

	public List<FsEntry> getEntries() {
		return entries;
	}
}
