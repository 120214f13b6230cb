/*
 * Cursor callback that turns rows into LocalFileItem results, keeping only paths that are not
 * excluded and still exist on disk.
 */
package app.filetask;

import android.database.Cursor;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.impl.local.LocalFileItem;

import java.io.File;
import java.util.List;

class FileSearch$5 implements DatabaseHelper.CursorCallback {
    final List results;
    final FileSearch search;

    FileSearch$5(FileSearch fileSearch, List list) {
        this.search = fileSearch;
        this.results = list;
    }

    @Override
    public void onStart(Cursor allFiles) {
    }

    @Override
    public void onRow(Cursor cursor) {
        // Columns 0 and 1 are joined directly, with no separator added.
        String _filename = cursor.getString(0) + cursor.getString(1);
        if (!PathFilter.isExcluded(_filename)) {
            File fReal = new File(_filename);
            if (!fReal.exists()) {
                AppLog.error("AnalysisReader", "物理文件已经被删除:" + _filename);
                return;
            }
            long _realModified = cursor.getLong(3);
            // A row is kept when column 3 is non-zero or the file is empty. With column 3 equal to
            // 0 and a 512-byte file, the row is dropped.
            if (_realModified != 0 || fReal.length() <= 0) {
                this.results.add(new LocalFileItem(fReal));
            }
        }
    }
}
