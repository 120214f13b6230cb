/*
 * Measures a set of starting entries by walking their folder trees depth-first with an explicit
 * stack, building a tree of ScanNode records that hold file and folder counts, byte totals, scaled
 * sizes and optional per-category totals. The constructors turn each starting entry into a root
 * node and push it onto the pending stack. canRun then repeatedly lists the folder on top of the
 * stack, and each listed entry reaches visitEntry either through event 11 during the listing or
 * from the returned list afterwards. Every file's bytes are added to its node and then to each
 * ancestor, so a node's totals always cover its whole subtree, and getTotals merges the roots at
 * the end.
 */
package app.filetask;

import com.pelvorix.android.pop.app.log.LogFile;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.local.LocalFileItem;
import com.pelvorix.fs.util.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RecursiveSizeScanner extends Task {
	/**
	 * One folder or file in the scan tree; the counters sum everything found beneath it, and
	 * children holds one node per subfolder when child collection is on.
	 */
	public static class ScanNode {
		public String path;

		public FsEntry file;

		public long size = 0;

		public long scaledSize = 0;

		public int fileCount = 0;

		public int dirCount = 0;

		public long archiveSize = 0;

		public long archiveCount = 0;

		public long videoSize = 0;

		public long videoCount = 0;

		public long audioSize = 0;

		public long audioCount = 0;

		public long imageSize = 0;

		public long imageCount = 0;

		public long appSize = 0;

		public long appCount = 0;

		public long otherSize = 0;

		public long otherCount = 0;

		/**
		 * expanded becomes true once the node has been listed or counted; finished is set only
		 * when the node is popped again after all the children pushed above it have been handled.
		 */
		public boolean selected = false;

		public boolean expanded = false;

		public boolean finished = false;

		public ArrayList<ScanNode> children = new ArrayList<ScanNode>();

		public ScanNode parent = null;
	}

	/**
	 * Bit flags for setState; the per-category totals are filled only when bit FLAG_TYPES (2) is
	 * set, which the default of FLAG_STATS alone leaves off.
	 */
	public static int FLAG_STATS = 1;

	public static int FLAG_TYPES = 2;

	private int flags = FLAG_STATS;

	private FileObjectFactory fileSystem;

	volatile List<ScanNode> roots = new ArrayList<ScanNode>();

	private boolean recursive = false;

	private boolean collectChildren = true;

	/**
	 * Nodes waiting to be processed, with a parent kept below its children; this stack and the
	 * nodes survive between canRun calls, so a later call resumes the same walk.
	 */
	Stack<ScanNode> pending = new Stack<ScanNode>();

	/**
	 * The node whose folder is being listed, so that entries arriving through handleEvent know
	 * where to be counted; it is null outside a listing.
	 */
	ScanNode currentNode;

	boolean currentRecursive;

	boolean itemFound = false;

	private boolean hasRootSize;

	/**
	 * Taken from the first root only and used to scale the sizes of every root.
	 */
	private long rootSize;

	public RecursiveSizeScanner(FileObjectFactory fileSystem,
			List<FileOperation.SelectedItem> roots) {
		this.rootSize = 0;
		this.hasRootSize = false;
		this.fileSystem = fileSystem;
		this.stats.visible = false;

		if ((roots != null) && (roots.size() >= 1)) {
			this.stats.cancellable = !FileUtils
					.isNonCancellablePath(roots.get(0).source
							.getDisplayPath());
		}
		dispatchEvent(10, new Object[] { 1 });

		for (int i = 0; i < roots.size(); i++) {
			try {
				ScanNode node = new ScanNode();
				node.path = roots.get(i).source
						.getDisplayPath();
				// When the display path is flagged by needsRealPath, the node keeps the entry's
				// real path instead.
				if (FileUtils.needsRealPath(node.path)) {
					node.path = roots.get(i).source
							.getPath();
				}
				node.file = roots.get(i).source;
				this.roots.add(node);
				// Roots are pushed in list order, so the last root is the first one scanned.
				this.pending.push(node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.type = 1;
		this.restartable = true;
		// Scaled sizes are gathered only when the first root's path supports a root size.
		if ((roots.size() > 0)
				&& (FileUtils
						.supportsRootSize(roots.get(0).source.getPath()))) {
			this.hasRootSize = true;
			this.rootSize = SizeFormatter.getRootSize(roots.get(0).source
					.getPath());
		}
	}

	public RecursiveSizeScanner(List<FsEntry> roots,
			FileObjectFactory fileSystem) {
		this(roots, fileSystem, false);
	}

	public RecursiveSizeScanner(List<FsEntry> roots,
			FileObjectFactory fileSystem, boolean recursive) {
		this.rootSize = 0;
		this.hasRootSize = false;
		this.recursive = recursive;
		this.fileSystem = fileSystem;
		this.stats.visible = false;
		if ((roots != null) && (roots.size() >= 1)) {
			this.stats.cancellable = !FileUtils
					.isNonCancellablePath(roots.get(0).getDisplayPath());
		}
		dispatchEvent(10, new Object[] { 1 });

		for (int i = 0; i < roots.size(); i++) {
			try {
				ScanNode node = new ScanNode();
				node.path = roots.get(i).getDisplayPath();
				node.file = roots.get(i);
				// Roots are selected only for a recursive scan, and visitEntry passes this on to
				// each child folder through currentRecursive.
				node.selected = recursive;
				this.roots.add(node);
				this.pending.push(node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.type = 1;
		this.restartable = true;
		if ((roots.size() > 0)
				&& (FileUtils.supportsRootSize(roots.get(0).getPath()))) {
			this.hasRootSize = true;
			this.rootSize = SizeFormatter
					.getRootSize(roots.get(0).getPath());
		}
	}

	public void setState(int flags) {
		// Replaces all flags at once, so the caller must pass every bit it wants, for example 1 |
		// 2 = 3 for stats plus types.
		this.flags = flags;
	}

	@Override
	public void handleEvent(int eventtype, Object... args) {
		switch (eventtype) {
		case 10:
			this.stats.errorCode = ((Integer) args[0]).intValue();
			dispatchInfo(this.stats);
			return;
		case 11:
			// Marks that the listing delivers entries itself, which stops canRun from visiting the
			// returned list a second time.
			itemFound = true;
			FsEntry file = (FsEntry) args[0];
			if ((this.currentNode == null) || (file == null))
				return;
			visitEntry(this.currentNode, file, this.currentRecursive);
			return;
		}
		super.handleEvent(eventtype, args);
	}

	void visitEntry(ScanNode node, FsEntry file, boolean selected) {
		try {
			this.stats.title = file.getPath();

			// A folder is not sized here; a child node is queued for the later walk, and only the
			// folder counts of this node and its ancestors change.
			if (file.getType().isDirectory()) {
				node.dirCount += 1;
				this.stats.done += 1;
				if (this.collectChildren) {
					ScanNode newnode = new ScanNode();
					newnode.path = file.getPath();
					newnode.parent = node;
					newnode.file = file;
					newnode.selected = selected;
					node.children.add(newnode);
				}
				propagateToParents(node, true, 0, 0);

				dispatchInfo(this.stats);
				return;
			}

			if (!shouldVisit(file)) {
				succeed(getCurrentNode() == null ? null
				: getCurrentNode().file);
			}

			// The file's size is added to this node here and to every ancestor through
			// propagateToParents, so a file three levels down adds its bytes to four nodes.
			node.fileCount += 1;
			this.stats.done += 1;
			long size = file.getSize();
			node.size += size;
			if (this.hasRootSize) {
				node.scaledSize += SizeFormatter.scaleSize(size, this.rootSize);
			}
			int type = FileTypeUtils.getFileType(file.getPath());
			if ((this.flags & FLAG_TYPES) != 0) {
				accumulateByType(node, type, size);
			}
			this.stats.startedAt += size;
			propagateToParents(node, false, size, type);
			dispatchInfo(this.stats);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void propagateToParents(ScanNode node, boolean isdir, long size, int type) {
		// The walk starts at node.parent because the caller has already updated node itself.
		for (ScanNode parent = node.parent; parent != null; parent = parent.parent)
			if (isdir) {
				parent.dirCount += 1;
			} else {
				parent.fileCount += 1;
				parent.size += size;
				if (this.hasRootSize) {
					parent.scaledSize += SizeFormatter.scaleSize(size,
							this.rootSize);
				}
				if ((this.flags & FLAG_TYPES) != 0)
					accumulateByType(parent, type, size);
			}
	}

	/**
	 * The folder being listed, or null between listings.
	 */
	protected ScanNode getCurrentNode() {
		return this.currentNode;
	}

	public void setCollectChildren(boolean flag) {
		this.collectChildren = flag;
	}

	protected boolean shouldVisit(FsEntry file) {
		return true;
	}

	@Override
	public boolean canRun() {
		List accepted = new ArrayList();
		accepted.addAll(FileUtils.getAcceptedNames());
		// Each pass either pops a finished node, skips a folder, or lists one folder and pushes
		// its children, until the stack is empty.
		while (this.pending.size() > 0) {
			// On true the method returns false while leaving the stack as it is, so nothing
			// already counted is counted again when the walk resumes.
			if (resumeAfterDecision())
				return false;
			ScanNode current = this.pending.peek();
			if (current.expanded) {
				current.finished = true;
				this.pending.pop();
			} else {
				boolean selected = current.selected;

				if (current.file.getType().isDirectory()) {
					boolean real = selected;

					if (selected) {
						// A selected folder that maps to an accepted name is listed only while
						// that name is still in this call's list; with accepted ["a","b"], the
						// first folder mapping to "a" is listed and removes "a", and any later one
						// mapping to "a" is popped unlisted.
						String name = FileUtils.getAcceptedName(current.file
								.getPath());

						if (name != null) {
							int i = 0;
							while (i < accepted.size()) {
								if (name.equals(accepted.get(i)))
									break;
								i++;
							}
							if (i >= accepted.size()) {
								this.pending.pop();
								continue;
							}
							accepted.remove(i);
							// Accepted-name folders and special roots are counted, but their child
							// folders are queued as not selected.
							real = false;
						} else if (FileUtils.getSpecialRoot(current.file
								.getPath()) != null) {
							real = false;
						}
					}

					current.dirCount += 1;
					dispatchInfo(this.stats);

					List<FsEntry> files = null;
					try {
						this.currentNode = current;
						this.currentRecursive = real;
						this.itemFound = false;

						// A LogFile is listed through a local file item built from its path rather
						// than through the entry itself.
						if ((current.file instanceof LogFile)) {
							LocalFileItem lfi = new LocalFileItem(
									new File(current.file
											.getPath()));
							files = this.fileSystem.listFiles(lfi, true,
									Filter.acceptAll);
						} else {
							files = this.fileSystem.listFiles(current.file,
									true, Filter.acceptAll);
						}
						// entries already reported through handleEvent are not visited again
						if (!this.itemFound && files != null)
							for (FsEntry file : files)
								visitEntry(this.currentNode, file,
										this.currentRecursive);
						this.currentNode = null;
					} catch (Exception e) {
						return false;
					}

					if (files == null) {
						current.expanded = true;
					} else {
						if (resumeAfterDecision()) {
							dispatchInfo(this.stats);
							return false;
						}

						// Children are pushed above the parent, so each subtree is finished before
						// the parent is popped, and the last child added is walked first.
						for (int i = 0; i < current.children.size(); i++) {
							this.pending.push(current.children.get(i));
						}
						current.expanded = true;
					}
				} else {
					// A plain file given as a root is counted directly, since there is nothing to
					// list.
					if (!shouldVisit(current.file)) {
						return false;
					}

					current.expanded = true;
					current.fileCount += 1;
					this.stats.done += 1;
					long size = current.file.getSize();
					current.size += size;
					if (this.hasRootSize) {
						current.scaledSize += SizeFormatter.scaleSize(size,
								this.rootSize);
					}
					this.stats.startedAt += size;
					int type = FileTypeUtils
							.getFileType(current.file.getPath());
					if ((this.flags & FLAG_TYPES) != 0) {
						accumulateByType(current, type, size);
					}
					propagateToParents(current, false, size, type);
					dispatchInfo(this.stats);
				}
			}
		}
		setResult(0, (Object) null);
		return true;
	}

	public List<ScanNode> popTask() {
		return this.roots;
	}

	/**
	 * Returns null for no roots and the live root node itself for a single root; with several
	 * roots it builds a new node holding only summed counters, with no children or path.
	 */
	public ScanNode getTotals() {
		ScanNode result = null;
		if (this.roots.size() == 0)
			return null;
		if (this.roots.size() == 1) {
			return this.roots.get(0);
		}
		result = new ScanNode();
		for (int i = 0; i < this.roots.size(); i++) {
			ScanNode current = this.roots.get(i);
			result.size += current.size;
			if (this.hasRootSize)
				result.scaledSize += current.scaledSize;
			result.fileCount += current.fileCount;
			result.dirCount += current.dirCount;
			result.archiveSize += current.archiveSize;
			result.archiveCount += current.archiveCount;
			result.videoSize += current.videoSize;
			result.videoCount += current.videoCount;
			result.audioSize += current.audioSize;
			result.audioCount += current.audioCount;
			result.imageSize += current.imageSize;
			result.imageCount += current.imageCount;
			result.appSize += current.appSize;
			result.appCount += current.appCount;
			result.otherSize += current.otherSize;
			result.otherCount += current.otherCount;
		}
		return result;
	}

	private void accumulateByType(ScanNode node, int type, long size) {
		// The first matching test wins, so each file lands in exactly one category, and the
		// category counts add up to the files seen while FLAG_TYPES was set.
		if (FileTypeUtils.isImage(type)) {
			node.imageSize += size;
			node.imageCount += 1L;
		} else if (FileTypeUtils.isVideo(type)) {
			node.videoSize += size;
			node.videoCount += 1L;
		} else if (FileTypeUtils.isAudio(type)) {
			node.audioSize += size;
			node.audioCount += 1L;
		} else if (FileTypeUtils.isArchive(type)) {
			node.archiveSize += size;
			node.archiveCount += 1L;
		} else if ((FileTypeUtils.isApk(type))
				|| (FileTypeUtils.isAppPackage(type)) || (FileTypeUtils.isInstaller(type))
				|| (FileTypeUtils.isExecutable(type)) || (FileTypeUtils.isAppBundle(type))) {
			node.appSize += size;
			node.appCount += 1L;
		} else {
			node.otherSize += size;
			node.otherCount += 1L;
		}
	}
}
