/*
 * Reads a byte range of an SMB file through a handle opened for read with open disposition, so the
 * file must already exist. offset is the next file position to read, and bytesRead counts the
 * bytes returned so far. size caps the total returned. read() and read(byte[]) both route through
 * read(byte[], int, int), which clamps each request to what is left of the range.
 */
package app.filetask;

import com.pelvorix.android.util.AppLog;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;

class SmbRangeInputStream extends InputStream {
    private final SmbOpenFile handle;
    private long offset;
    private final long size;
    private long bytesRead;

    public SmbRangeInputStream(FileHandle handle, String path, long offset, long size) throws IOException {
        try {
            this.handle = handle.open(path, EnumSet.of(AccessMask.GENERIC_READ), SMB2CreateDisposition.FILE_OPEN);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException();
        }
        this.offset = offset;
        this.size = size;
        this.bytesRead = 0;
        AppLog.e("SMB2", "readSize:" + this.size);
    }

    @Override
    public void close() throws IOException {
        try {
            this.handle.close();
            super.close();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException();
        }
    }

    @Override
    public int read() throws IOException {
        // A finished range returns -1 without a handle call.
        if (this.size != 0 && this.size - this.bytesRead == 0) {
            return -1;
        }
        byte[] temp = new byte[8];
        int res = read(temp, 0, 1);
        // read(byte[], int, int) has already counted this byte
        return res != -1 ? temp[0] & 255 : -1;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    @Override
    public int read(byte[] bytes, int byteOffset, int byteCount) throws IOException {
        AppLog.e("SMB2", "byteOffset:" + byteOffset + ",byteCount:" + byteCount);
        // Bounds are checked before any remote read: offset 4 with count 8 on a 10-byte array
        // throws.
        if (byteOffset < 0 || byteCount < 0 || byteOffset + byteCount > bytes.length) {
            throw new IOException("IndexOutOfBounds");
        }
        try {
            // a size of 0 puts no limit on the bytes read
            if (this.size == 0) {
                int res = this.handle.read(this.offset, bytes, byteOffset, byteCount);
                // A negative result, end of file, is passed through without moving offset or
                // bytesRead.
                if (res < 0) {
                    return res;
                }
                this.bytesRead += (long) res;
                this.offset += (long) res;
                return res;
            }
            long left = this.size - this.bytesRead;
            if (left == 0) {
                AppLog.e("SMB2", "left:" + left);
                return -1;
            }
            int count;
            // Requests are cut to the rest of the range: with size 100 and 90 already read, a
            // 64-byte request reads only 10.
            if (((long) byteCount) < left) {
                count = this.handle.read(this.offset, bytes, byteOffset, byteCount);
            } else {
                // The cast cannot overflow, because this branch runs only when left is at most
                // byteCount, an int.
                count = this.handle.read(this.offset, bytes, byteOffset, (int) left);
            }
            // A negative count leaves offset and bytesRead unchanged and is returned as it is.
            if (count >= 0) {
                this.bytesRead += (long) count;
                this.offset += (long) count;
            }
            AppLog.e("SMB2", "readed return:" + count);
            AppLog.e("SMB2", "total readed:" + this.bytesRead);
            return count;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException();
        }
    }
}
