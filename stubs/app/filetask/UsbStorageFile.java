package app.filetask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Stand-in for a file on a USB mass-storage device (the device library's file, read and written
 * in blocks at an offset): here a file of a folder that stands for the device's volume.
 */
public class UsbStorageFile {

	private final File file;
	private RandomAccessFile access;

	public UsbStorageFile(File file) {
		this.file = file;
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
