package com.pelvorix.fs.impl.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the system media store in step with file changes: rows of removed paths go, new files are
 * handed to the media scanner, renamed paths are rewritten.
 */
public class MediaStoreUtils {

	private static final Uri FILES = MediaStore.Files.getContentUri("external");

	private static ContentResolver resolver() {
		return FexApplication.getInstance().getContentResolver();
	}

	/**
	 * Removes the rows of the paths, folders with the rows below them.
	 */
	public static void delete(List<String> paths) throws MediaStoreInsertException {
		removeMediaPaths(paths, null);
	}

	public static void removeMediaPath(String path) throws MediaStoreInsertException {
		List<String> paths = new ArrayList<String>();
		paths.add(path);
		removeMediaPaths(paths, null);
	}

	/**
	 * Removes the rows of the paths; a path ending in "/" takes the rows below it too. The folder
	 * argument, when given, is scanned afterwards.
	 */
	public static void removeMediaPaths(List<String> paths, String folder) throws MediaStoreInsertException {
		try {
			for (String path : paths) {
				if (path.endsWith("/")) {
					resolver().delete(FILES, MediaStore.MediaColumns.DATA + " LIKE ? ESCAPE '\\'", new String[] {escapeLike(path) + "%"});
					path = path.substring(0, path.length() - 1);
				}
				resolver().delete(FILES, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
			}
		} catch (Exception e) {
			throw new MediaStoreInsertException("media store delete failed", e);
		}
		if (folder != null) {
			insertMediaDir(folder);
		}
	}

	/**
	 * Hands the new files to the media scanner.
	 */
	public static void insert(List<String> paths, String folder) throws MediaStoreInsertException {
		try {
			MediaScannerConnection.scanFile(FexApplication.getInstance(), paths.toArray(new String[0]), null, null);
		} catch (Exception e) {
			throw new MediaStoreInsertException("media store insert failed", e);
		}
		if (folder != null) {
			insertMediaDir(folder);
		}
	}

	public static void insertMediaFile(String path) throws MediaStoreInsertException {
		List<String> paths = new ArrayList<String>();
		paths.add(path);
		insert(paths, null);
	}

	/**
	 * Hands every file below the folder to the media scanner.
	 */
	public static void insertMediaDir(String folder) throws MediaStoreInsertException {
		List<String> paths = new ArrayList<String>();
		collect(new File(folder), paths);
		insert(paths, null);
	}

	private static String escapeLike(String s) {
		return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	private static void collect(File file, List<String> paths) {
		File[] children = file.listFiles();
		if (children == null) {
			if (file.isFile()) {
				paths.add(file.getPath());
			}
			return;
		}
		for (File child : children) {
			collect(child, paths);
		}
	}

	/**
	 * Rewrites the rows of a path whose name changed only in letter case, and of what lies below.
	 */
	public static void renameMedia(String from, String to) throws MediaStoreInsertException {
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, to);
			resolver().update(FILES, values, MediaStore.MediaColumns.DATA + "=?", new String[] {from});
			String prefix = from.endsWith("/") ? from : from + "/";
			Cursor cursor = resolver().query(FILES, new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA},
					MediaStore.MediaColumns.DATA + " LIKE ? ESCAPE '\\'", new String[] {escapeLike(prefix) + "%"}, null);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						String data = cursor.getString(1);
						if (data == null || !data.startsWith(prefix)) {
							continue;
						}
						ContentValues child = new ContentValues();
						child.put(MediaStore.MediaColumns.DATA, to + data.substring(from.length()));
						resolver().update(FILES, child, MediaStore.MediaColumns._ID + "=?", new String[] {Long.toString(cursor.getLong(0))});
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			throw new MediaStoreInsertException("media store rename failed", e);
		}
	}
}
