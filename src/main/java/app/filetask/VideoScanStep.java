package app.filetask;

/**
 * Videos, into the video table.
 */
public class VideoScanStep extends ScanStep {
	@Override
	protected String getTable() {
		return "video";
	}
}
