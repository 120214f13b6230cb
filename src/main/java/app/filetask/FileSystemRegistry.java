package app.filetask;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import java.io.File;
import java.util.List;

/**
 * Where file tasks report what they changed, so the file index and the listings follow.
 */
public class FileSystemRegistry {

	private static final FileSystemRegistry instance = new FileSystemRegistry();

	public static FileSystemRegistry getInstance() {
		return instance;
	}

	/**
	 * New files that a task wrote.
	 */
	public void register(List<String> paths) {
		for (String path : paths) {
			ScanManager.getInstance().handleFileEvent(1, 256, path, 2);
		}
		ScanManager.getInstance().flush();
	}

	/**
	 * A file got the name name beside its old path; its folder is indexed again.
	 */
	public void scanPath(String root, String path, String name) {
		ScanManager.getInstance().handlePathEvent(99, new File(path).getParent());
		ScanManager.getInstance().flush();
	}

	/**
	 * A file of fileSystem now lies at targetPath.
	 */
	public void scanPath(FsEntry fileSystem, String targetPath, int mediaType) {
		ScanManager.getInstance().handlePathEvent(99, new File(targetPath).getParent());
		ScanManager.getInstance().flush();
	}

	/**
	 * Files matching pattern ("folder/*") changed; the folder is indexed again. flags holds the media
	 * kinds involved.
	 */
	public void notifyChanged(String pattern, int flags) {
		String folder = pattern.endsWith("/*") ? pattern.substring(0, pattern.length() - 2) : pattern;
		ScanManager.getInstance().handlePathEvent(99, folder);
		ScanManager.getInstance().flush();
	}

	/**
	 * The file system registered for path, whose entries are read without a slow lookup. None
	 * registers with the registry, so paths other than local ones are looked up in the background.
	 */
	public FileSystem getFileSystem(String path) {
		return null;
	}

	/**
	 * The entry of path as its registered file system holds it, read without a slow lookup; null
	 * when none is registered for path.
	 */
	public FsEntry getCachedEntry(String path) {
		FileSystem fileSystem = getFileSystem(path);
		return fileSystem == null ? null : fileSystem.getFileInfo(path);
	}

	/**
	 * The way files are reached changed (root access granted or dropped): connections are opened
	 * afresh and the page shown is read again.
	 */
	public void reload() {
		FileObjectFactory.closeConnections();
		FileExplorerActivity.refresh(true);
	}
}
