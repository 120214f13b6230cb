package app.filetask;

import com.pelvorix.fs.FsEntry;

import java.util.Collections;
import java.util.List;

/**
 * Puts wrapped entries in the order their WrappedFile.order gives, the highest first.
 */
public class WrappedFileList {

	public void sort(List<FsEntry> files) {
		Collections.sort(files, new WrappedFileList$1(this));
	}
}
