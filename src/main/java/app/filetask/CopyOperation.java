package app.filetask;

import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import java.util.List;

/**
 * A FileOperation that keeps its sources.
 */
public class CopyOperation extends FileOperation {

	public CopyOperation(FileObjectFactory factory, List<FsEntry> sources, FsEntry target) {
		super(factory, sources, target);
		stats.deleteSource = false;
	}
}
