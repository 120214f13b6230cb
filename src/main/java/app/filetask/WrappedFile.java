/*
 * Shows an existing FsEntry under another base directory, and passes directory status, size,
 * modification time and type through to it. For a real base the visible path is the base plus the
 * source name. For a virtual base, getDisplayPath works out the path lazily by flattening the
 * source path below the base into one '#'-joined name. A rename goes to both this entry and the
 * source.
 */
package app.filetask;

import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.FsEntry;

public class WrappedFile extends BaseFileEntry {
    private String basePath;
    /**
     * The sort key for the comparator in WrappedFileList$1, highest first.
     */
    public int order;
    private String prefix;
    private FsEntry sourceFile = null;

    public WrappedFile(String basePath, String prefix, FsEntry sourceFile) {
        String wrappedPath;
        // For a virtual base, basePath and prefix are kept and absolutePath stays null until
        // getDisplayPath. For any other base the path is fixed now, for example "/a" with "x.jpg"
        // gives "/a/x.jpg".
        if (FileUtils.isVirtualPath(basePath)) {
            this.basePath = basePath;
            this.prefix = prefix;
            wrappedPath = null;
        } else if (basePath.endsWith("/")) {
            wrappedPath = basePath + sourceFile.getName();
        } else {
            wrappedPath = basePath + "/" + sourceFile.getName();
        }
        this.absolutePath = wrappedPath;
        this.path = sourceFile.getPath();
        this.sourceFile = sourceFile;
        this.name = sourceFile.getName();
    }

    @Override
    public void setName(String name) {
        if (this.absolutePath == null) {
            // Forces the lazy path so the parent check below has a value.
            getDisplayPath();
        }
        if (this.name != null && FileUtils.isVirtualPath(PathUtils.getParentPath(this.absolutePath))) {
            // Keeps only the text after the last '#', so "a#x.jpg" becomes "x.jpg". A name without
            // '#' is kept whole, because lastIndexOf gives -1.
            name = name.substring(name.lastIndexOf("#") + 1);
        }
        super.setName(name);
        this.sourceFile.setName(name);
    }

    @Override
    public boolean isDirectory() {
        return this.sourceFile.isDirectory();
    }

    @Override
    public long getLastModified() {
        return this.sourceFile.getLastModified();
    }

    public FsEntry getSourceFile() {
        return this.sourceFile;
    }

    @Override
    public long getSize() {
        return this.sourceFile.getSize();
    }

    @Override
    public String getDisplayPath() {
        String path;
        // The path is worked out once; later calls reuse absolutePath.
        if (this.absolutePath == null) {
            // Flattens the source path below the base into one '#'-separated name.
            String displayPath = FileUtils.normalizePath(this.sourceFile.getPath());
            if (this.prefix != null) {
                // A prefix, when given, is cut in place of the resolved base. For example, source
                // "/s/a/b.jpg" with prefix "/s/" gives "a/b.jpg", then "a#b.jpg", and base "B/"
                // gives "B/a#b.jpg".
                path = displayPath.substring(prefix.length());
            } else {
                path = displayPath.substring(FileUtils.normalizePath(FileUtils.getRealPath(basePath)).length());
            }
            String subPath = path.replace("/", "#");
            if (this.basePath.charAt(this.basePath.length() - 1) == '/') {
                this.absolutePath = this.basePath + subPath;
            } else {
                this.absolutePath = this.basePath + "/" + subPath;
            }
        }
        return super.getDisplayPath();
    }

    @Override
    protected FileType resolveType() {
        if (this.sourceFile.getType().isDirectory()) {
            return FileType.FOLDER;
        }
        return FileType.FILE;
    }
}
