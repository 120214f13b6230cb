package app.filetask;

/**
 * App packages, into the apk table.
 */
public class ApkScanStep extends ScanStep {
	@Override
	protected String getTable() {
		return "apk";
	}
}
