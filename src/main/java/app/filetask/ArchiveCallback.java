/*
 * Adds to progress reporting a per-entry yes or no, a name, a path and an index selection.
 * DefaultCallback ignores all progress, never reports cancellation, accepts every entry and
 * returns null for everything else.
 */
package app.filetask;

public interface ArchiveCallback extends ProgressListener {

	String getName();

	boolean accepts(String name);

	String getPath();

	int[] getSelection();

	public static class DefaultCallback implements ArchiveCallback {
		
		@Override
		public String getName() {
			return null;
		}

		@Override
		public void updateBytes(long bytes) {
		}

		@Override
		public void startFile(String path, long size) {
		}

		@Override
		public void reportEntry(String name, long size, int total) {
		}

		@Override
		public boolean accepts(String name) {
			return true;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}
		
		@Override
		public String getPath() {
			return null;
		}

		@Override
		public int[] getSelection() {
			return null;
		}
	}
}
