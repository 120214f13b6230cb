/*
 * Writes to a USB storage file as an OutputStream from a given start offset, advancing its own
 * position after each write and flushing the file periodically; close closes the underlying file.
 */
package com.pelvorix.fs.impl.usb;

import app.filetask.UsbStorageFile;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class UsbOutputStream extends OutputStream {
	private UsbStorageFile file = null;
	private long position = 0;
	private long flushPosition = 0;
	

	public UsbOutputStream(UsbStorageFile file, long position) {
		this.file = file;
		this.position = position;
		flushPosition = this.position;
	}

    @Override
    public void close() throws IOException {
    	if (file != null) {
    		file.close();
    	}
    }

    @Override
    public void write(int oneByte) throws IOException {
    	byte[] buffer =new byte[]{(byte)oneByte};
    	write(buffer, 0, 1);
    }

    @Override 
    public void write(byte[] buffer, int offset, int count) throws IOException {
    	try {
    		ByteBuffer buffers = ByteBuffer.wrap(buffer, offset, count);
    		file.write(position, buffers);
        	position += count;
        	// 每写入约5M数据刷新一次
        	if (position - flushPosition > 1024*1024*5) {
        		file.flush();
        		flushPosition = position;
        	}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException();
		}
    	
    }
    

}
