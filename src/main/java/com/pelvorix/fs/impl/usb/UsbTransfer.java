/*
 * Declares read and write operations on byte arrays from an offset, with an optional size.
 */
package com.pelvorix.fs.impl.usb;

public interface UsbTransfer {
	int read(byte[] buffer, int offset);
	int read(byte[] buffer, int offset, int size);
	int write(byte[] buffer, int offset);
	int write(byte[] buffer, int offset, int size);
}
