package app.filetask;

/**
 * Music and other audio, into the audio table.
 */
public class MusicScanStep extends ScanStep {
	@Override
	protected String getTable() {
		return "audio";
	}
}
