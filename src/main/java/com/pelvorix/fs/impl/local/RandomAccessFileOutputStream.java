/*
 * An OutputStream that writes into a file starting at a given byte offset; opening it in "rw" mode
 * keeps the existing bytes before and after the written range.
 */
package com.pelvorix.fs.impl.local;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileOutputStream extends OutputStream {

    private RandomAccessFile randomAccessFile;

    public RandomAccessFileOutputStream(File file, long pos) throws IOException {
        randomAccessFile = new RandomAccessFile(file, "rw");
        randomAccessFile.seek(pos);
    }

    @Override
    public void close() throws IOException {
        randomAccessFile.close();
    }

    @Override
    public void write(int oneByte) throws IOException {
        randomAccessFile.write(oneByte);
    }

    /**
     * Flush does nothing because each write goes straight to the RandomAccessFile, which keeps no
     * buffer of its own.
     */
    @Override
    public void flush() {
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        randomAccessFile.write(buffer);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        randomAccessFile.write(buffer, offset, length);
    }

}
