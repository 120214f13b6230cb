/*
 * Wraps one SMB file or folder as a BaseFileEntry. At construction it copies the size, read and
 * write flags, modification time and folder-or-file type, so later flag queries don't go to the
 * server. Only exists() asks the server again. Any SmbException while reading those attributes is
 * rethrown as a FileSystemException.
 */
package app.filetask;

import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;

import java.net.MalformedURLException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

class SmbFileEntry extends BaseFileEntry {
    protected boolean writable = true;
    protected boolean readable = true;

    public SmbFileEntry(SmbFile smbFile, String absolutePath) {
        super(absolutePath);
        String name = smbFile.getName();
        try {
            // A folder name ending in '/', e.g. "docs/", is cut to "docs"; the trailing slash is
            // kept on the paths instead, through setName.
            if (smbFile.isDirectory() && name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }
            this.size = smbFile.length();
            this.writable = smbFile.canWrite();
            this.readable = smbFile.canRead();
            this.lastModified = smbFile.getLastModified();
            if (smbFile.isDirectory()) {
                this.type = FileType.FOLDER;
            } else {
                this.type = FileType.FILE;
            }
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
        setName(name);
    }

    @Override
    public void setName(String name) {
        // Taken before super.setName changes the name, so the slash is appended only when a name
        // was already set.
        boolean doAppend = this.name != null;
        super.setName(name);
        // directories keep a trailing slash once the entry has been named
        if (doAppend && getType().isDirectory()) {
            if (!this.absolutePath.endsWith("/")) {
                this.absolutePath += "/";
            }
            if (!this.path.endsWith("/")) {
                this.path += "/";
            }
        }
    }

    @Override
    public boolean exists() {
        try {
            // Unlike the cached flags, this builds a fresh SmbFile and queries the server on every
            // call.
            return new SmbFile(getPath()).exists();
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Execute permission mirrors the cached write flag.
     */
    @Override
    protected boolean isExecutable() {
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
