package com.pelvorix.fs.impl.media;

import android.database.Cursor;
import android.net.Uri;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.util.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A virtual root over one kind of media in the MediaStore: its root lists the folders that hold
 * such media, a folder lists its media files. Paths are scheme://folder.
 */
public abstract class MediaFileSystem {

	protected Uri contentUri;
	protected String dataColumn;
	protected String bucketColumn;

	protected abstract FsEntry createFile(File item);

	/**
	 * The folder the listing keeps to, or null for all of them.
	 */
	protected abstract String getRootPath();

	private static String folderOf(String path) {
		String rest = path.substring(path.indexOf("://") + 3);
		if (rest.length() == 0) {
			return null;
		}
		rest = rest.startsWith("/") ? rest : "/" + rest;
		return rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest;
	}

	public FsEntry getFileObject(String path) {
		String folder = folderOf(path);
		return createFile(new File(folder == null ? "/" : folder));
	}

	public List<FsEntry> listFiles(String path) {
		String folder = folderOf(path);
		String root = folder != null ? folder : getRootPath();
		Set<String> found = new LinkedHashSet<String>();
		Cursor cursor = null;
		try {
			cursor = FexApplication.getInstance().getContentResolver().query(contentUri, new String[] {dataColumn},
					root == null ? null : dataColumn + " LIKE ?", root == null ? null : new String[] {root + "/%"},
					bucketColumn);
			while (cursor != null && cursor.moveToNext()) {
				File file = new File(cursor.getString(0));
				if (folder == null) {
					found.add(file.getParent());
				} else if (folder.equals(file.getParent()) && file.exists()) {
					found.add(file.getPath());
				}
			}
		} finally {
			SizeFormatter.closeQuietly(cursor);
		}
		List<FsEntry> result = new ArrayList<FsEntry>();
		for (String item : found) {
			result.add(createFile(new File(item)));
		}
		return result;
	}
}
