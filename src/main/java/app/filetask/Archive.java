package app.filetask;

import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.IOException;
import java.util.Iterator;

/**
 * An archive file whose entries ArchiveLoader reads into a tree of ArchiveEntryFile under the root.
 */
public abstract class Archive {

	protected String archivePath;
	protected volatile boolean cancelled = false;
	protected String password;
	private boolean loaded = false;
	private final ArchiveEntryFile root = new ArchiveEntryFile("", true, 0, 0, false);

	protected Archive(String archivePath) {
		this.archivePath = archivePath;
	}

	public String getFilePath() {
		return archivePath;
	}

	protected abstract Iterator<ArchiveEntryFile> entryIterator();

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * Marks the archive to be read again; entries already in the tree stay where they are.
	 */
	public void reset() {
		loaded = false;
		cancelled = false;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void stopTasks() {
		cancelled = true;
	}

	public void release() {
		reset();
	}

	public void close() throws IOException {
	}

	public void load() throws IOException {
		ArchiveLoader.load(archivePath, this);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Whether any entry is encrypted; the entries are read first when they are not yet.
	 */
	public boolean isEncrypted() throws IOException {
		if (!loaded) {
			load();
		}
		return firstEncrypted(root) != null;
	}

	/**
	 * Whether password opens the encrypted entries; an archive without them takes any.
	 */
	public boolean checkPassword(String password) {
		return true;
	}

	protected ArchiveEntryFile firstEncrypted(ArchiveEntryFile dir) {
		for (java.io.File child : dir.listFiles()) {
			ArchiveEntryFile entry = (ArchiveEntryFile) child;
			ArchiveEntryFile found = entry.isDirectory() ? firstEncrypted(entry) : entry.isEncrypted() ? entry : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public ArchiveEntryFile getRootFile() {
		return root;
	}

	/**
	 * The loaded entry at path inside the archive ("dir/a.txt" or "/dir/a.txt"), or null.
	 */
	public ArchiveEntryFile getEntry(String path) throws IOException {
		ArchiveEntryFile current = root;
		for (String name : path.split("/")) {
			if (name.length() > 0 && current != null) {
				current = current.getChild(name);
			}
		}
		return current;
	}

	/**
	 * Puts an entry into the tree, with the folders above it that the archive does not list.
	 */
	void addEntry(ArchiveEntryFile entry) {
		String[] names = entry.getEntryName().split("/");
		ArchiveEntryFile parent = root;
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < names.length - 1; i++) {
			path.append(i == 0 ? "" : "/").append(names[i]);
			ArchiveEntryFile child = parent.getChild(names[i]);
			if (child == null) {
				child = new ArchiveEntryFile(path.toString(), true, 0, entry.lastModified(), false);
				parent.addChild(child);
			}
			parent = child;
		}
		if (parent.getChild(entry.getName()) == null) {
			parent.addChild(entry);
		}
	}
}
