package app.filetask;

import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Copies the sources into the target folder through the file systems of their paths; with
 * stats.deleteSource set, each source is deleted once copied (a move). A name that already
 * exists in the target is answered by an OverwriteDecision when a decision listener is set (the
 * first answer holds for the names after it), otherwise it is overwritten when stats.overwrite is set and skipped when not; a copy into the
 * source's own folder gets a free name "name (n).ext".
 */
public class FileOperation extends Task {

	/**
	 * One source being copied, with the path it is written to.
	 */
	public static class SelectedItem {
		public FsEntry source;
		public String targetPath;
		public long size;
		public boolean multiThreaded = false;

		SelectedItem(FsEntry source, String targetPath) {
			this.source = source;
			this.targetPath = targetPath;
			this.size = source.getSize();
		}
	}

	protected FileObjectFactory factory;
	protected List<FsEntry> sources;
	public FsEntry target;
	/**
	 * The file being written now; a provider that stores it under another name sets it.
	 */
	public String targetPath;
	protected ArrayList<SelectedItem> selectedItems = new ArrayList<SelectedItem>();
	private Map<String, String> originPaths = new HashMap<String, String>();
	private boolean reportResult = true;
	private boolean retrying = false;

	public FileOperation(FileObjectFactory factory, List<FsEntry> sources, FsEntry target) {
		this.factory = factory;
		this.sources = sources;
		this.target = target;
		this.restartable = true;
		// Chosen up front: subclasses read the items (and the paths they go to) while the copy runs.
		for (FsEntry source : sources) {
			String name = source.getExtra("item_paste_name") != null ? (String) source.getExtra("item_paste_name") : source.getName();
			selectedItems.add(new SelectedItem(source, join(target.getPath(), name)));
		}
	}

	public FileOperation(FileObjectFactory factory, FsEntry source, FsEntry target) {
		this(factory, new ArrayList<FsEntry>(java.util.Collections.singletonList(source)), target);
	}

	public List<FsEntry> getSources() {
		return sources;
	}

	public ArrayList<SelectedItem> getSelectedItems() {
		return selectedItems;
	}

	/**
	 * The path the source with this display path was copied to, or null.
	 */
	public String getOriginPath(String sourcePath) {
		return originPaths.get(sourcePath);
	}

	public TaskListener.TaskInfo getTaskInfo() {
		return stats;
	}

	/**
	 * A retried run keeps its notification when done, so its outcome stays in view.
	 */
	public boolean isKeepNotification() {
		return retrying;
	}

	public void setShowDialog(boolean showDialog) {
		this.visible = showDialog;
	}

	public void setOverwrite(boolean overwrite) {
		stats.overwrite = overwrite;
	}

	public void setRetrying(boolean retrying) {
		this.retrying = retrying;
	}

	/**
	 * Whether a failed item's error becomes the result of the run.
	 */
	public void setReportResult(boolean reportResult) {
		this.reportResult = reportResult;
	}

	@Override
	public void handleEvent(int event, Object... args) {
		switch (event) {
			case 1:
				stats.done += (Long) args[0];
				stats.processedSize = stats.done;
				dispatchInfo(stats);
				break;
			case 2:
				stats.completedItems++;
				stats.processedCount = stats.completedItems;
				stats.title = (String) args[0];
				dispatchInfo(stats);
				break;
			default:
				super.handleEvent(event, args);
		}
	}

	@Override
	public boolean canRun() {
		stats.done = 0;
		stats.completedItems = 0;
		stats.totalItems = sources.size();
		stats.total = 0;
		for (SelectedItem item : selectedItems) {
			stats.total += item.size;
		}
		for (SelectedItem item : selectedItems) {
			if (resumeAfterDecision()) {
				return false;
			}
			try {
				String dest = resolveTarget(item.source, item.targetPath);
				if (dest != null) {
					item.targetPath = dest;
					originPaths.put(item.source.getDisplayPath(), dest);
					copy(item.source, dest);
					if (stats.deleteSource) {
						factory.delete(item.source.getPath());
					}
				}
				dispatchEvent(2, item.source.getName());
			} catch (Exception e) {
				if (resumeAfterDecision()) {
					return false;
				}
				if (reportResult) {
					setResult(10000, new TaskResult.ErrorInfo(String.valueOf(e.getMessage()), e));
				}
				if (!stats.skipErrors) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The path to write source to, after asking about a name that exists; null to skip it.
	 */
	private String resolveTarget(FsEntry source, String dest) {
		if (!factory.exists(dest)) {
			return dest;
		}
		// a listed folder's path ends in "/"
		if (dest.equals(source.getPath()) || (dest + "/").equals(source.getPath())) {
			return freeName(dest);
		}
		if (getDecisionListener() != null) {
			DecisionListener.OverwriteDecision decision = requestDecision(DecisionListener.OverwriteDecision.class,
					source.getName(), null, source, factory.getFileObject(dest));
			if (decision.overwrite) {
				return dest;
			}
			if (decision.name != null && !decision.name.equals(source.getName())) {
				return resolveTarget(source, join(parentOf(dest), decision.name));
			}
			return null;
		}
		return stats.overwrite ? dest : null;
	}

	private String freeName(String path) {
		String parent = parentOf(path);
		String name = path.substring(parent.length() + 1);
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		for (int n = 1; ; n++) {
			String candidate = join(parent, base + " (" + n + ")" + ext);
			if (!factory.exists(candidate)) {
				return candidate;
			}
		}
	}

	private void copy(FsEntry source, String dest) throws Exception {
		if (source.getType().isDirectory()) {
			factory.mkdirs(dest);
			List<FsEntry> children = factory.listFiles(source, true, null);
			if (children != null) {
				for (FsEntry child : children) {
					if (resumeAfterDecision()) {
						throw new InterruptedException();
					}
					copy(child, join(dest, child.getName()));
				}
			}
			return;
		}
		targetPath = dest;
		InputStream in = factory.openInputStream(source);
		OutputStream out = null;
		try {
			out = factory.openOutputStream(dest);
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				if (resumeAfterDecision()) {
					throw new InterruptedException();
				}
				out.write(buffer, 0, n);
				dispatchEvent(1, (long) n);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	private static String join(String dir, String name) {
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	private static String parentOf(String path) {
		return path.substring(0, path.lastIndexOf('/', path.length() - 2));
	}
}
