package app.filetask;

/**
 * Archive kinds by file name.
 */
public class ArchiveTypes {

	public static final String ZIP = "zip";
	public static final String GZIP = "gzip";
	public static final String SEVEN_ZIP = "7z";

	public static String getType(String path) {
		String lower = path.toLowerCase();
		if (lower.endsWith(".gz") || lower.endsWith(".gzip")) {
			return GZIP;
		}
		if (lower.endsWith(".7z")) {
			return SEVEN_ZIP;
		}
		return ZIP;
	}
}
