/*
 * A comparator that puts WrappedFile entries in order by their order field, largest first. It
 * casts each argument, so every element must be a WrappedFile.
 */
package app.filetask;

import com.pelvorix.fs.FsEntry;

import java.util.Comparator;

class WrappedFileList$1 implements Comparator {
    final WrappedFileList outer;

    WrappedFileList$1(WrappedFileList outer) {
        this.outer = outer;
    }

    // Sorts by descending order value.
    public int compareByOrder(FsEntry f1, FsEntry f2) {
        // For example, orders 5 and 2 give 2 - 5 = -3, which puts 5 first.
        return ((WrappedFile) f2).order - ((WrappedFile) f1).order;
    }

    @Override
    public int compare(Object x0, Object x1) {
        return compareByOrder((FsEntry) x0, (FsEntry) x1);
    }
}
