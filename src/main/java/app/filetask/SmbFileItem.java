/*
 * Represents an SMB share entry for the file system layer, built either from a listing's FileInfo
 * or from a path plus a directory flag. The listing constructor derives name, size and
 * file-or-folder type from the attribute bits. The setName override keeps trailing slashes on
 * folder paths once a name had already been set.
 */
package app.filetask;

import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileType;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.protocol.commons.EnumWithValue;

import java.util.EnumSet;

class SmbFileItem extends BaseFileEntry {
    /**
     * Both flags start true and neither constructor changes them.
     */
    protected boolean writable = true;
    protected boolean readable = true;

    public SmbFileItem(FileInfo fileInfo, String absolutePath) {
        super(absolutePath);
        String name1 = fileInfo.getFileName();
        try {
            // Turns the raw attribute bitmask into enum flags. Any failure is printed and leaves
            // size and type as they were, while the name is still applied below.
            EnumSet<FileAttributes> fileAttributes = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getFileAttributes(), FileAttributes.class);
            if (fileAttributes.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                if (name1.endsWith("/")) {
                    name1 = name1.substring(0, name1.length() - 1);
                }
            }
            this.size = fileInfo.getFileSize();

            if (fileAttributes.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                this.type = FileType.FOLDER;
            } else {
                this.type = FileType.FILE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.setName(name1);
    }

    public SmbFileItem(String absolutePath, boolean isDir) {
        super(absolutePath);
        if (isDir) {
            this.type = FileType.FOLDER;
        } else {
            this.type = FileType.FILE;
        }
    }

    @Override
    public void setName(String name) {
        // Records whether a name existed before this call; only then are folder paths given a
        // trailing slash.
        boolean r = null != this.name;
        super.setName(name);

        // folders that are renamed keep a trailing slash on both paths
        if (r && this.getType().isDirectory()) {
            if (!this.absolutePath.endsWith("/")) {
                this.absolutePath += "/";
            }
            if (!this.path.endsWith("/")) {
                this.path += "/";
            }
        }
    }

    @Override
    public boolean isDirectory() {
        // The listed type: no round trip to the share.
        return getType().isDirectory();
    }

    @Override
    protected boolean isExecutable() {
        // Execute permission follows the writable flag.
        return isWritable();
    }

    @Override
    protected boolean isWritable() {
        return this.writable;
    }

    @Override
    protected boolean isReadable() {
        return this.readable;
    }
}
