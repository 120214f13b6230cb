/*
 * Carries one file through a scan: the file, a length and a recursion flag are fixed at
 * construction, while the outcome flags, title and summary are mutable and set by scanning code
 * through the setters, then read back through the getters.
 */
package app.filetask;

import java.io.File;

class ScanRequest {
    private final File file;
    private final boolean recursive;
    /**
     * Supplied by the caller when the request is built and not re-read from the file afterwards.
     */
    private final long length;
    private boolean skipped;
    private boolean hidden;
    private boolean excluded;
    private boolean symlink;
    /**
     * Not assigned in the constructor, so it starts false through Java's field default, unlike the
     * other flags, which the constructor sets explicitly.
     */
    private boolean cached;
    /**
     * title and summary stay null until their setters run, so readers must handle null.
     */
    private String title;
    private String summary;

    /**
     * Shorthand for a non-recursive request.
     */
    ScanRequest(File file, long length) {
        this(file, length, false);
    }

    ScanRequest(File file, long length, boolean recursive) {
        this.length = length;
        this.file = file;
        this.recursive = recursive;
        skipped = false;
        hidden = false;
        excluded = false;
        symlink = false;
        title = null;
        summary = null;
    }

    long getLength() {
        return length;
    }

    public void setTitle(String titile) {
        this.title = titile;
    }

    public void setSkipped(boolean skip) {
        this.skipped = skip;
    }

    public final File getFile() {
        return file;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public boolean isSymlink() {
        return symlink;
    }

    public boolean isCached() {
        return cached;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }
}
