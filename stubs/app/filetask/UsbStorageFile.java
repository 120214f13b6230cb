package app.filetask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Stand-in for a file on a USB mass-storage device (the device library's file, read and written
 * in blocks at an offset, made, deleted, renamed in its folder and moved to another): here a file
 * of a folder that stands for the device's volume.
 */
public class UsbStorageFile {

	private File file;
	private RandomAccessFile access;

	public UsbStorageFile(File file) {
		this.file = file;
	}

	/**
	 * The root folder of the attached stick's volume: the folder that the system property
	 * "usb.volume" names; null while it names none (no stick attached).
	 */
	public static UsbStorageFile getRoot() {
		String volume = System.getProperty("usb.volume");
		return volume != null && new File(volume).isDirectory() ? new UsbStorageFile(new File(volume)) : null;
	}

	public UsbStorageFile[] listFiles() {
		File[] children = file.listFiles();
		UsbStorageFile[] files = new UsbStorageFile[children == null ? 0 : children.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = new UsbStorageFile(children[i]);
		}
		return files;
	}

	/**
	 * The file at the relative path below this folder, or null when there is none.
	 */
	public UsbStorageFile search(String path) {
		File found = new File(file, path);
		return found.exists() ? new UsbStorageFile(found) : null;
	}

	/**
	 * Makes a folder named name in this folder; null when it can't (the name is taken).
	 */
	public UsbStorageFile createDirectory(String name) {
		File folder = new File(file, name);
		return folder.mkdir() ? new UsbStorageFile(folder) : null;
	}

	/**
	 * Makes an empty file named name in this folder, emptying the one there.
	 */
	public UsbStorageFile createFile(String name) throws IOException {
		File made = new File(file, name);
		new java.io.FileOutputStream(made).close();
		return new UsbStorageFile(made);
	}

	/**
	 * Deletes this file, or this folder with all it holds.
	 */
	public boolean delete() {
		for (UsbStorageFile child : listFiles()) {
			child.delete();
		}
		return file.delete();
	}

	/**
	 * Renames this file within its folder.
	 */
	public boolean renameTo(String name) {
		return file.renameTo(new File(file.getParentFile(), name));
	}

	/**
	 * Moves this file, or this folder with all it holds, into the folder destination under its
	 * name; false when that name is taken there or the move fails.
	 */
	public boolean moveTo(UsbStorageFile destination) {
		File moved = new File(destination.file, file.getName());
		if (moved.exists() || !file.renameTo(moved)) {
			return false;
		}
		file = moved;
		return true;
	}

	// The volume's bytes, for a stick's root.
	public long getCapacity() {
		return file.getTotalSpace();
	}

	public long getFreeSpace() {
		return file.getFreeSpace();
	}

	public String getName() {
		return file.getName();
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public long getLength() {
		return file.length();
	}

	public long lastModified() {
		return file.lastModified();
	}

	private RandomAccessFile access() throws IOException {
		if (access == null) {
			access = new RandomAccessFile(file, "rw");
		}
		return access;
	}

	public void read(long offset, ByteBuffer destination) throws IOException {
		access().getChannel().read(destination, offset);
	}

	public void write(long offset, ByteBuffer source) throws IOException {
		access().getChannel().write(source, offset);
	}

	public void flush() throws IOException {
		if (access != null) {
			access.getChannel().force(false);
		}
	}

	public void close() throws IOException {
		if (access != null) {
			access.close();
			access = null;
		}
	}
}
