package app.filetask;

import java.io.File;

/**
 * Holds back the file index's scanning while a file task changes files, and takes in the paths
 * the task produced.
 */
public class MediaScanner {

	private static final MediaScanner instance = new MediaScanner();
	private volatile boolean scanning = true;

	public static MediaScanner getInstance() {
		return instance;
	}

	/**
	 * A task is about to change files.
	 */
	public void prepare() {
		scanning = false;
	}

	public void setScanning(boolean scanning) {
		this.scanning = scanning;
	}

	public boolean isScanning() {
		return scanning;
	}

	/**
	 * The file at from now lies at to; its index rows follow.
	 */
	public void register(String from, String to) {
		ScanManager.getInstance().handleFileEvent(3, 512, from, 0);
		File target = new File(to);
		if (target.isDirectory()) {
			ScanManager.getInstance().handlePathEvent(99, to);
		} else {
			ScanManager.getInstance().handleFileEvent(1, 256, to, 2);
		}
		ScanManager.getInstance().flush();
	}
}
