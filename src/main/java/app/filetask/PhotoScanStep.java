package app.filetask;

/**
 * Photos, into the image table.
 */
public class PhotoScanStep extends ScanStep {
	@Override
	protected String getTable() {
		return "image";
	}
}
