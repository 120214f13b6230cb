package app.filetask;

/**
 * Documents and text files, into the text table.
 */
public class DocumentScanStep extends ScanStep {
	@Override
	protected String getTable() {
		return "text";
	}
}
