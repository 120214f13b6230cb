package com.pelvorix.fs.util;

import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * File helpers of the file systems: sizes for display, block counts of a volume, names and small
 * whole-file operations.
 */
public class SizeFormatter {

	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

	/**
	 * 0 gives "0 B", 1536 gives "1.5 KB", 1073741824 gives "1 GB".
	 */
	public static String formatSize(long size) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#.##").format(value) + " " + UNITS[unit];
	}

	/**
	 * {total blocks, available blocks, block size} of the volume holding path, or -1 three times
	 * when it cannot be read.
	 */
	public static long[] getBlockInfo(String path) {
		try {
			StatFs stat = new StatFs(path);
			return new long[] {stat.getBlockCountLong(), stat.getAvailableBlocksLong(), stat.getBlockSizeLong()};
		} catch (Exception e) {
			return new long[] {-1, -1, -1};
		}
	}

	/**
	 * Block size of the volume holding path; sizes are counted in whole blocks of it.
	 */
	public static long getRootSize(String path) {
		return getBlockInfo(path)[2];
	}

	/**
	 * Room that size bytes take in blocks of blockSize, e.g. 5000 in blocks of 4096 takes 8192.
	 */
	public static long scaleSize(long size, long blockSize) {
		if (blockSize <= 0) {
			return size;
		}
		return (size + blockSize - 1) / blockSize * blockSize;
	}

	/**
	 * Extension after the last dot of the name, without the dot; "" when there is none.
	 */
	public static String getExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String getNameWithoutExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? name : name.substring(0, dot);
	}

	/**
	 * Replaces the characters that file systems refuse in a name with '_'.
	 */
	public static String toSafeFileName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/**
	 * Collapses repeated slashes and drops a trailing one, so "//sdcard//a/" gives "/sdcard/a".
	 */
	public static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		String normal = path.replaceAll("/+", "/");
		if (normal.length() > 1 && normal.endsWith("/")) {
			normal = normal.substring(0, normal.length() - 1);
		}
		return normal;
	}

	public static File toFile(String path) {
		return new File(path);
	}

	public static String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static boolean deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/**
	 * Creates an empty file and its missing parent folders; false when it exists or cannot be made.
	 */
	public static boolean createFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
		}
	}
}
