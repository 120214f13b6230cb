/*
 * Reads a USB storage file as an InputStream from a given start offset, tracking its own position
 * against the file length taken at construction; single-byte and whole-array reads both go through
 * the ranged read.
 */
package com.pelvorix.fs.impl.usb;

import app.filetask.UsbStorageFile;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class UsbInputStream extends InputStream {
	private static final String TAG = UsbInputStream.class.getSimpleName();
	private UsbStorageFile file = null;
	private long size = 0;
	private long position = 0;

	public UsbInputStream(UsbStorageFile file, long position) {
		this.file = file;
		this.size = file.getLength();
		this.position = position;
	}

	@Override
	public int read() throws IOException {
		byte[] buffer =new byte[1];
		int readSize = read(buffer);
		if (readSize > 0) {
			readSize = buffer[0] & 0xff;
		}
		return readSize;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int byteCount) throws IOException {
		if (byteCount == 0) {
			return 0;
		}

		try {
			// Caps the request at the bytes left: with size 100, position 90 and byteCount 32 it
			// reads 10, and the next call returns -1.
			long remainSize = position + byteCount > size ? (size - position) : byteCount;
			int readSize = (int) remainSize;
			if (readSize > 0) {
				ByteBuffer buffers = ByteBuffer.wrap(buffer, offset, readSize);
				file.read(position, buffers);
				position += readSize;
				return readSize;
			} else {
				return -1;
			}  			
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException();			
		}

	}

	/**
	 * Does nothing; the underlying file stays open.
	 */
	@Override
	public void close() {
	}

}
