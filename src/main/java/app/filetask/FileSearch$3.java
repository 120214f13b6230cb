/*
 * Cursor callback that collects NamedFileEntry results, built from column 0 paths that
 * FileSearch.isAccepted approves.
 */
package app.filetask;

import android.database.Cursor;

import com.pelvorix.fs.NamedFileEntry;

import java.util.List;

class FileSearch$3 implements DatabaseHelper.CursorCallback {
    final List results;
    final FileSearch search;

    FileSearch$3(FileSearch fileSearch, List list) {
        this.search = fileSearch;
        this.results = list;
    }

    @Override
    public void onStart(Cursor allFiles) {
    }

    @Override
    public void onRow(Cursor cursor) {
        // Once two results are held, later rows are ignored, so the list never grows past two.
        if (this.results.size() >= 2) {
            return;
        }
        String path = cursor.getString(0);
        if (FileSearch.isAccepted(this.search, path)) {
            this.results.add(new NamedFileEntry(path));
        }
    }
}
