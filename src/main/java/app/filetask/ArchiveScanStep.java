package app.filetask;

/**
 * Archives, into the zip table.
 */
public class ArchiveScanStep extends ScanStep {
	@Override
	protected String getTable() {
		return "zip";
	}
}
