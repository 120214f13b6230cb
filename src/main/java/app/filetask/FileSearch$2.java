/*
 * Orders FsEntry objects by last-modified time, newest first. Equal times return 0, and the sign
 * of f2 minus f1 decides the rest.
 */
package app.filetask;

import com.pelvorix.fs.FsEntry;

import java.util.Comparator;

class FileSearch$2 implements Comparator<FsEntry> {
    final FileSearch search;

    FileSearch$2(FileSearch fileSearch) {
        this.search = fileSearch;
    }

    public int compare(FsEntry f1, FsEntry f2) {
        long k = f1.getLastModified();
        k = f2.getLastModified() - k;
        if (k == 0) {
            return 0;
        }
        return k < 0 ? -1 : 1;
    }
}
