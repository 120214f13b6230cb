/*
 * Receives byte counts, per-file starts and an up-front summary from archive jobs. NONE ignores
 * all of them and never reports cancellation.
 */
package app.filetask;

public interface ProgressListener extends ProgressSink {
	void updateBytes(long bytesDone);
	void startFile(String name, long bytesTotal);
	void reportEntry(String name, long size, int total);

	ProgressListener NONE = new ProgressListener() {
		@Override
		public void updateBytes(long bytesDone) {
		}

		@Override
		public void startFile(String name, long size) {
		}

		@Override
		public void reportEntry(String name, long size, int total) {
		}

		@Override
		public boolean isCancelled() {
			return false;
		}
	};

}
