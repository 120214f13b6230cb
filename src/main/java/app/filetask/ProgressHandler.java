package app.filetask;

import android.os.Handler;
import android.os.Looper;

/**
 * Carries the progress of an archive job to the screen: ProgressReporter stores the values here
 * and sends message 4 (an entry of the archive), 5 (a file starts), 6 (bytes done) or 3 (an entry
 * to confirm); the screen's handleMessage shows them.
 */
public class ProgressHandler extends Handler {

	public long bytesDone = 0;
	public String currentPath;
	public int currentIndex = 0;
	public String currentName;
	public long currentSize = 0;
	public int currentType = 0;

	public ProgressHandler() {
		super(Looper.getMainLooper());
	}
}
