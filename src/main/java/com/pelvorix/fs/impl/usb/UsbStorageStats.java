package com.pelvorix.fs.impl.usb;

import com.pelvorix.android.util.FileUtils;

import java.io.File;

/**
 * Space of a USB storage volume, as mounted on the device.
 */
public class UsbStorageStats {

	/**
	 * The volume's total and used bytes, for a path on it.
	 */
	public static long[] getStorageInfo(String path) {
		String root = FileUtils.isLocalPath(path) ? FileUtils.getStorageRoot(path) : null;
		File volume = new File(root != null ? root : path);
		long total = volume.getTotalSpace();
		return new long[] { total, total - volume.getFreeSpace() };
	}
}
