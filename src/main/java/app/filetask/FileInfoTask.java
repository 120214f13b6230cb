package app.filetask;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import java.util.Collections;

/**
 * Counts the size of one file or folder for a properties dialog, in the background.
 */
public class FileInfoTask extends RecursiveSizeScanner {

	public FileInfoTask(FsEntry file) {
		super(Collections.singletonList(file), FileObjectFactory.getInstance(FexApplication.getInstance()), false);
		this.stats.visible = true;
	}

	public void start() {
		start(true);
	}
}
