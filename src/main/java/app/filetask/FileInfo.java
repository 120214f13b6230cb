package app.filetask;

import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.protocol.commons.EnumWithValue;

import java.util.Date;

/**
 * One directory entry. The timestamps stay null unless the setters run, and readFileIdBothDirInfo
 * never calls them.
 */
public class FileInfo {
    private String fileName;
    private long fileAttributes;
    private long fileSize;
    private long allocationSize;
    private Date lastModifiedTime;
    private Date createdTime;
    private byte[] fileId;

    public FileInfo(String fileName, byte[] fileId, long fileAttributes, long fileSize, long allocationSize) {
        this.fileName = fileName;
        this.fileId = fileId;
        this.fileAttributes = fileAttributes;
        this.fileSize = fileSize;
        this.allocationSize = allocationSize;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public long getFileAttributes() {
        return this.fileAttributes;
    }

    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Milliseconds since the epoch. Throws NullPointerException when the time was never set.
     */
    public long getCreatedTime() {
        return createdTime.getTime();
    }

    public long getLastModifiedTime() {
        return lastModifiedTime.getTime();
    }

    @Override
    public String toString() {
        // Attributes print as every FileAttributes constant that shares a bit with fileAttributes.
        return "FileInfo{, fileName='" + this.fileName + '\'' + ", fileSize='" + this.fileSize + '\'' + ", lastModifiedTime='" + this.lastModifiedTime + '\'' + ", createdTime='" + this.createdTime + '\'' + ", fileAttributes=" + EnumWithValue.EnumUtils.toEnumSet(this.fileAttributes, FileAttributes.class) + '}';
    }
}
