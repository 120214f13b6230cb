package app.filetask;

/**
 * Thumbnail caches (".thumbnails" folders and thumbdata files) are marked cached and indexed no
 * further.
 */
public class ImageCacheStep extends ScanStep {
	@Override
	protected String getTable() {
		return "image";
	}

	@Override
	public boolean process(ScanRequest request) {
		String path = request.getFile().getPath().toLowerCase();
		if (path.contains("/.thumbnails") || request.getFile().getName().toLowerCase().startsWith(".thumbdata")) {
			request.setCached(true);
			return true;
		}
		return false;
	}
}
