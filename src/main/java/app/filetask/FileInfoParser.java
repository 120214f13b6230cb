package app.filetask;

import com.hierynomus.msfscc.FileInformationClass;
import com.hierynomus.protocol.commons.buffer.Buffer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileInfoParser {

    /**
     * Each call consumes input in sequence, including calls whose result is discarded. Removing or
     * reordering any of them shifts every later field.
     */
    public static FileInfo readFileAllInfo(Buffer.a buffer) throws Buffer.BufferException {
        Date createdTime = com.hierynomus.msdtyp.a.b(buffer);
        Date lastModifiedTime = com.hierynomus.msdtyp.a.b(buffer);
        com.hierynomus.msdtyp.a.b(buffer);
        com.hierynomus.msdtyp.a.b(buffer);
        long attr = buffer.i();
        buffer.h(4);
        buffer.h(8);
        long endFile = buffer.j();
        buffer.h(4);
        buffer.h(1);
        buffer.h(1);
        buffer.h(2);
        byte[] fileId = buffer.e(8);
        buffer.h(4);
        long alloc = buffer.i();
        buffer.h(8);
        buffer.h(4);
        buffer.h(4);
        long len = buffer.i();
        // len is a byte count of UTF-16LE text, so halving gives characters: 10 bytes become 5
        // chars.
        FileInfo f = new FileInfo(buffer.a(Charset.forName("UTF-16LE"), (int) len / 2), fileId, attr, endFile, alloc);
        f.setCreatedTime(createdTime);
        f.setLastModifiedTime(lastModifiedTime);
        return f;
    }

    /**
     * Each entry starts with the distance to the next entry. The running sum is that entry's
     * absolute offset, so entries of 104 and 96 bytes put the third at 200. A zero distance ends
     * the list. "." and ".." are dropped. Any other information class throws
     * IllegalArgumentException.
     */
    public static List<FileInfo> parseFileList(byte[] outputBuffer, FileInformationClass fileInformationClass) throws Buffer.BufferException {
        Buffer.a buffer = new Buffer.a(outputBuffer, com.hierynomus.protocol.commons.buffer.a.a);
        List<FileInfo> infos = new ArrayList<>();

        int nextEntryOffset;
        int offset = 0;
        do {
            nextEntryOffset = (int) buffer.i();
            // Read and ignored, but it must still be consumed.
            buffer.i();

            FileInfo f;
            switch (fileInformationClass) {
                case FileIdBothDirectoryInformation:
                    f = readFileIdBothDirInfo(buffer);
                    break;
                case FileAllInformation:
                    f = readFileAllInfo(buffer);
                    break;
                default:
                    throw new IllegalArgumentException("FileInformationClass not supported - " + fileInformationClass);
            }

            if (!".".equals(f.getFileName()) && !"..".equals(f.getFileName())) {
                infos.add(f);
            }
            offset += nextEntryOffset;
            buffer.b(offset);
        } while (nextEntryOffset != 0);
        return infos;
    }

    public static byte[] encodeBoolean(boolean bool) {
        Buffer.a buffer = new Buffer.a(com.hierynomus.protocol.commons.buffer.a.a);
        buffer.a((byte) (bool ? 1 : 0));
        return buffer.d();
    }

    public static byte[] encodeBooleanAndString(boolean bool, String str) {
        Buffer.a buffer = new Buffer.a(com.hierynomus.protocol.commons.buffer.a.a);
        buffer.a((byte) (bool ? 1 : 0));
        buffer.b(new byte[] {0, 0, 0, 0, 0, 0, 0});
        buffer.b(0L);
        // UTF-16LE with no BOM uses two bytes per char, so "a.txt" gives 10. A null str throws
        // NullPointerException.
        buffer.a(str.length() * 2);
        buffer.b(str.getBytes(Charset.forName("UTF-16LE")));
        return buffer.d();
    }

    public static FileInfo readFileIdBothDirInfo(Buffer.a buffer) throws Buffer.BufferException {
        com.hierynomus.msdtyp.a.b(buffer);
        com.hierynomus.msdtyp.a.b(buffer);
        com.hierynomus.msdtyp.a.b(buffer);
        com.hierynomus.msdtyp.a.b(buffer);
        long endFile = buffer.j();
        buffer.e(8);
        long attr = buffer.i();
        long len = buffer.i();
        buffer.i();
        buffer.e();
        buffer.e();
        buffer.e(24);
        buffer.f();
        byte[] fileId = buffer.e(8);

        // Allocation size is not taken from this layout and is always 0.
        return new FileInfo(buffer.a(Charset.forName("UTF-16LE"), (int) len / 2), fileId, attr, endFile, 0);
    }
}
