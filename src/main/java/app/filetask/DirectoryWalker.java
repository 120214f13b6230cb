/*
 * Walks a file tree depth-first in pre-order, returning one entry per call to next(): the root
 * first, then each directory just before its contents, in listing order. It keeps a chain of Level
 * objects, one for each directory listing still open. A directory that fails to list, or lists as
 * empty or null, is treated as having no children.
 */
package app.filetask;

import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.FsEntry;

import java.util.ArrayList;
import java.util.List;

class DirectoryWalker {
	private FileObjectFactory fileSystem = null;

	/**
	 * position indexes the next entry to hand out. visited means the directory at position has
	 * already been returned and descended into.
	 */
	public static class Level {
		List<FsEntry> entries = null;
		private Level child = null;
		private Level parent = null;
		boolean visited;
		int position;

		Level(List<FsEntry> entries) {
			visited = false;
			position = 0;
			this.entries = entries;
		}

	}

	Level top = null;
	Level current = null;

	/**
	 * A directory root is listed here, before the first call to next().
	 */
	public DirectoryWalker(FsEntry source) {
		fileSystem=FileObjectFactory.getInstance();
		List<FsEntry> init = new ArrayList<FsEntry>();
		init.add(source);
		top = new Level(init);
		if (top.entries.get(0).getType() == FileType.DIRECTORY) {
			current = expandLevel(top);
		} else {
			current = top;
		}
	}

	/**
	 * Lists the directory at parent.position. Returns the new child level, or parent itself when
	 * there is nothing to descend into; in that case visited stays true, so the next pass steps
	 * past that entry.
	 */
	private Level expandLevel(Level parent) {
		Level ret = parent;
		int idx = parent.position;
		try {
			List<FsEntry> entries = fileSystem.listFiles(parent.entries.get(idx).getPath());
			if (entries != null && entries.size() > 0) {
				Level child = new Level(entries);
				child.parent = parent;
				parent.child = child;
				ret = child;
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Example: root D holding a.txt and sub/, where sub holds b, yields D, a.txt, sub, b, then
	 * null.
	 */
	public FsEntry next() {
		if (top == null)
			return null;
		if (!top.visited) {
			top.visited = true;
			return top.entries.get(0);
		}
		// The loop ends once current climbs back to top, whose parent is null; this also covers a
		// file root or an empty directory root.
		while (current.parent != null) {
			int idx = current.position;
			if (idx < current.entries.size()) {

				if (!current.visited && current.entries.get(idx).getType() == FileType.DIRECTORY) {
					FsEntry ret = current.entries.get(idx);
					current.visited = true;
					current = expandLevel(current);
					return ret;
				} else {
					// A visited entry is a directory already returned, so it is stepped past
					// without being returned again.
					boolean visit = current.visited;
					FsEntry ret = current.entries.get(idx);
					current.position++;
					current.visited = false;
					if (!visit) {
						return ret;
					}

				}
			} else {
				// The parent's entry at its position is the directory just finished and is still
				// flagged visited, so the next pass skips it.
				current = current.parent;
				current.child = null;
			}
		}
		// Clearing top makes every later call return null at once.
		top = null;
		return null;
	}
}
