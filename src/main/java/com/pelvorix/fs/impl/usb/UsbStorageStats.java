package com.pelvorix.fs.impl.usb;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.FileUtils;

import app.filetask.UsbStorageFile;

import java.io.File;

/**
 * Space of a USB storage volume, as mounted on the device, or of the stick of the usb:// page.
 */
public class UsbStorageStats {

	/**
	 * The volume's total and used bytes, for a path on it.
	 */
	public static long[] getStorageInfo(String path) {
		UsbStorageFile stick = path.startsWith("usb://") ? UsbStorageFile.getRoot() : null;
		if (stick != null) {
			return new long[] { stick.getCapacity(), stick.getCapacity() - stick.getFreeSpace() };
		}
		String root = FileUtils.isLocalPath(path) ? FileUtils.getStorageRoot(path) : null;
		File volume = new File(root != null ? root : path);
		long total = volume.getTotalSpace();
		return new long[] { total, total - volume.getFreeSpace() };
	}

	/**
	 * The volume's free and total bytes, for a path on it.
	 */
	public static long[] getSpace(String path) {
		long[] info = getStorageInfo(path);
		return new long[] { info[0] - info[1], info[0] };
	}

	/**
	 * The USB volume a path is on, named as the system names it; null for a path on none.
	 */
	public static Device getDevice(String path) {
		if (path.startsWith("usb://")) {
			// the stick of the usb:// page, named as its volume
			return UsbStorageFile.getRoot() == null ? null : new Device(UsbStorageFile.getRoot().getName());
		}
		if (!FileUtils.isUsbStoragePath(path)) {
			return null;
		}
		File root = new File(FileUtils.getStorageRoot(path));
		Context context = FexApplication.getInstance();
		StorageVolume volume = ((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).getStorageVolume(root);
		return new Device(volume != null ? volume.getDescription(context) : root.getName());
	}

	public static class Device {
		private final String label;

		Device(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}
}
