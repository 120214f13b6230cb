package app.filetask;

import android.os.Environment;

import com.pelvorix.android.util.FileTypeUtils;

/**
 * A file as the index knows it, compared with the disk by its modified time.
 */
public class IndexedFile extends FileItem {

	public IndexedFile(long id, String path, String name, long lastModified, long size) {
		super(id, 0, path, name, size, lastModified);
	}

	public long getModified() {
		return lastModified;
	}

	/**
	 * The group of the file's folder: the app's package for a folder under Android/data or
	 * Android/media, "Screenshots" for a Screenshots folder, "SDCards" off the primary storage,
	 * else the first folder under the storage (DCIM, Download, ...); null at the storage's top.
	 */
	public String getGroupName() {
		String root = Environment.getExternalStorageDirectory().getPath() + "/";
		if (path == null || !path.startsWith(root)) {
			return path == null ? null : "SDCards";
		}
		String[] folders = path.substring(root.length()).split("/");
		if (folders.length > 3 && "Android".equals(folders[0]) && ("data".equals(folders[1]) || "media".equals(folders[1]))) {
			return folders[2];
		}
		for (int i = 0; i < folders.length - 1; i++) {
			if ("Screenshots".equals(folders[i])) {
				return "Screenshots";
			}
		}
		return folders.length > 1 ? folders[0] : null;
	}

	/**
	 * The kind of the file: 1 image, 2 music, 3 video, 4 app package, 5 document, 6 archive,
	 * 100 any other.
	 */
	public int getCategory() {
		int type = FileTypeUtils.getFileType(name);
		if (FileTypeUtils.isImage(type)) {
			return 1;
		} else if (FileTypeUtils.isAudio(type)) {
			return 2;
		} else if (FileTypeUtils.isVideo(type)) {
			return 3;
		} else if (FileTypeUtils.isApk(type)) {
			return 4;
		} else if (FileTypeUtils.isDocument(type)) {
			return 5;
		}
		return FileTypeUtils.isArchive(type) ? 6 : 100;
	}

	/**
	 * Whether the file log follows the file's folder: one with a group, out of hidden folders and
	 * of the apps' private folders (Android/data, open only with the storage access permission).
	 */
	public boolean isLogPath() {
		return getGroupName() != null && !path.contains("/.") && !path.toLowerCase().contains("/android/data/");
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IndexedFile && ((IndexedFile) o).id == id && String.valueOf(((IndexedFile) o).path).equals(String.valueOf(path));
	}

	@Override
	public int hashCode() {
		return (int) id + String.valueOf(path).hashCode();
	}
}
