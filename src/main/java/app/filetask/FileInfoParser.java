package app.filetask;

import com.hierynomus.msfscc.FileInformationClass;
import com.hierynomus.msdtyp.MsDataTypes;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.commons.buffer.Endian;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileInfoParser {

    /**
     * Each call consumes input in sequence, including calls whose result is discarded. Removing or
     * reordering any of them shifts every later field.
     */
    public static FileInfo readFileAllInfo(Buffer.PlainBuffer buffer) throws Buffer.BufferException {
        Date createdTime = MsDataTypes.readFileTime(buffer);
        MsDataTypes.readFileTime(buffer);
        Date lastModifiedTime = MsDataTypes.readFileTime(buffer);
        MsDataTypes.readFileTime(buffer);
        long attr = buffer.readUInt32();
        buffer.skip(4);
        buffer.skip(8);
        long endFile = buffer.readUInt64();
        buffer.skip(4);
        buffer.skip(1);
        buffer.skip(1);
        buffer.skip(2);
        byte[] fileId = buffer.readRawBytes(8);
        buffer.skip(4);
        long alloc = buffer.readUInt32();
        buffer.skip(8);
        buffer.skip(4);
        buffer.skip(4);
        long len = buffer.readUInt32();
        // len is a byte count of UTF-16LE text, so halving gives characters: 10 bytes become 5
        // chars.
        FileInfo f = new FileInfo(buffer.readString(Charset.forName("UTF-16LE"), (int) len / 2), fileId, attr, endFile, alloc);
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
        Buffer.PlainBuffer buffer = new Buffer.PlainBuffer(outputBuffer, Endian.LE);
        List<FileInfo> infos = new ArrayList<>();

        int nextEntryOffset;
        int offset = 0;
        if (fileInformationClass == FileInformationClass.FileAllInformation) {
            infos.add(readFileAllInfo(buffer));
            return infos;
        }
        do {
            nextEntryOffset = (int) buffer.readUInt32();
            // Read and ignored, but it must still be consumed.
            buffer.readUInt32();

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
            buffer.rpos(offset);
        } while (nextEntryOffset != 0);
        return infos;
    }

    public static byte[] encodeBoolean(boolean bool) {
        Buffer.PlainBuffer buffer = new Buffer.PlainBuffer(Endian.LE);
        buffer.putByte((byte) (bool ? 1 : 0));
        return buffer.getCompactData();
    }

    public static byte[] encodeBooleanAndString(boolean bool, String str) {
        Buffer.PlainBuffer buffer = new Buffer.PlainBuffer(Endian.LE);
        buffer.putByte((byte) (bool ? 1 : 0));
        buffer.putRawBytes(new byte[] {0, 0, 0, 0, 0, 0, 0});
        buffer.putUInt64(0L);
        // UTF-16LE with no BOM uses two bytes per char, so "a.txt" gives 10. A null str throws
        // NullPointerException.
        buffer.putUInt32(str.length() * 2);
        buffer.putRawBytes(str.getBytes(Charset.forName("UTF-16LE")));
        return buffer.getCompactData();
    }

    public static FileInfo readFileIdBothDirInfo(Buffer.PlainBuffer buffer) throws Buffer.BufferException {
        MsDataTypes.readFileTime(buffer);
        MsDataTypes.readFileTime(buffer);
        MsDataTypes.readFileTime(buffer);
        MsDataTypes.readFileTime(buffer);
        long endFile = buffer.readUInt64();
        buffer.readRawBytes(8);
        long attr = buffer.readUInt32();
        long len = buffer.readUInt32();
        buffer.readUInt32();
        buffer.readByte();
        buffer.readByte();
        buffer.readRawBytes(24);
        buffer.readUInt16();
        byte[] fileId = buffer.readRawBytes(8);

        // Allocation size is not taken from this layout and is always 0.
        return new FileInfo(buffer.readString(Charset.forName("UTF-16LE"), (int) len / 2), fileId, attr, endFile, 0);
    }
}
