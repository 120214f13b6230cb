/*
 * Orders FsEntry objects by size, largest first. For sizes 10 and 30, 30−10=20, so compare returns
 * 1 and the 10 sorts after.
 */
package app.filetask;

import com.pelvorix.fs.FsEntry;

import java.util.Comparator;

class FileSearch$1 implements Comparator<FsEntry> {
    final FileSearch search;

    FileSearch$1(FileSearch fileSearch) {
        this.search = fileSearch;
    }

    public int compare(FsEntry f1, FsEntry f2) {
        long k = f1.getSize();
        k = f2.getSize() - k;
        if (k == 0) {
            return 0;
        }
        return k < 0 ? -1 : 1;
    }
}
