/*
 * A named file entry that also holds a media size, and whose display name, absolute path and path
 * can be overwritten after construction.
 */
package app.filetask;

import com.pelvorix.fs.FileType;
import com.pelvorix.fs.NamedFileEntry;

public class MediaEntry extends NamedFileEntry {
    public long mediaSize;

    public MediaEntry(String path, FileType type, String name) {
        super(path, type, name);
    }

    /**
     * With the three-argument constructor, mediaSize stays 0.
     */
    public MediaEntry(String path, FileType type, String name, long size) {
        super(path, type, name);
        this.mediaSize = size;
    }

    @Override
    public void setName(String name) {
        // getName returns displayName, so the two stay paired.
        this.displayName = name;
    }

    public void setParentPath(String parent) {
        this.absolutePath = parent;
    }

    public void setAlternatePath(String alternatePath) {
        this.path = alternatePath;
    }

    @Override
    public String getName() {
        return this.displayName;
    }
}
