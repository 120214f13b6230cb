/*
 * Writes bytes to an SMB file through a handle opened for write with open-if disposition, which
 * opens an existing file or creates a missing one. The stream keeps its own write position,
 * starting at the given offset. Every write sends data at that position and advances it by the
 * count the handle reports. Failures that are not IOExceptions become plain IOExceptions.
 */
package app.filetask;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;

import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumSet;

class SmbOutputStream extends OutputStream {
    private final SmbOpenFile handle;
    private long position = 0;

    public SmbOutputStream(FileHandle handle, String path, long offset) throws IOException {
        try {
            this.handle = handle.open(path, EnumSet.of(AccessMask.GENERIC_WRITE), SMB2CreateDisposition.FILE_OPEN_IF);
            // A negative or zero offset leaves the position at 0, so writing starts at the
            // beginning of the file.
            if (offset > 0) {
                this.position = offset;
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException();
        }
    }

    @Override
    public void close() throws IOException {
        try {
            this.handle.close();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException();
        }
    }

    /**
     * Nothing is buffered here, because each write call goes straight to the handle.
     */
    @Override
    public void flush() {
    }

    @Override
    public void write(int i) throws IOException {
        byte b = (byte) i;
        try {
            SmbOpenFile openFile = this.handle;
            byte[] bArr = new byte[1];
            bArr[0] = b;
            // Advances by the count the handle returns, so the next write starts where this one's
            // data ended.
            this.position += openFile.write(bArr, 0, 1, this.position);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException();
        }
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        try {
            this.position += this.handle.write(bytes, 0, bytes.length, this.position);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException();
        }
    }

    @Override
    public void write(byte[] bytes, int byteOffset, int byteCount) throws IOException {
        try {
            // byteOffset indexes the array, while this.position is the file position, and the two
            // are independent.
            this.position += this.handle.write(bytes, byteOffset, byteCount, this.position);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException();
        }
    }
}
