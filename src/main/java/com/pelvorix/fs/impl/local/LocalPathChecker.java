package com.pelvorix.fs.impl.local;

import android.content.Context;

import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Local files by path.
 */
public class LocalPathChecker {

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean isDirectory(String path) {
		return new File(path).isDirectory();
	}

	public static long getLength(String path) {
		return new File(path).length();
	}

	/**
	 * The children of a folder that the filter accepts; empty when it cannot be read.
	 */
	public static List<FsEntry> listFiles(String path, Filter filter) {
		List<FsEntry> result = new ArrayList<FsEntry>();
		File[] children = new File(path).listFiles();
		if (children == null) {
			return result;
		}
		for (File child : children) {
			FsEntry entry = new LocalFileItem(child);
			if (filter == null || filter.accept(entry)) {
				result.add(entry);
			}
		}
		return result;
	}

	public static boolean mkdirs(String path) {
		File dir = new File(path);
		// A removable storage the app may not write directly is written through its granted tree.
		return dir.mkdirs() || dir.isDirectory() || (FileUtils.needsSafAccess(path) && SafFileHelper.createDirectory(path));
	}

	public static InputStream openInputStream(Context context, String path) throws FileNotFoundException {
		return new FileInputStream(path);
	}

	public static OutputStream openOutputStream(String path) throws FileNotFoundException {
		try {
			return new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			OutputStream out = FileUtils.needsSafAccess(path) ? SafFileHelper.openOutputStream(path) : null;
			if (out == null) {
				throw e;
			}
			return out;
		}
	}
}
