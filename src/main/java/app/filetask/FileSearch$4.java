/*
 * Cursor callback that wraps each row's column 0 path in a NamedFileEntry when
 * FileSearch.isAccepted approves it. There is no limit on how many entries go into the shared
 * list.
 */
package app.filetask;

import android.database.Cursor;

import com.pelvorix.fs.NamedFileEntry;

import java.util.List;

class FileSearch$4 implements DatabaseHelper.CursorCallback {
    final List results;
    final FileSearch search;

    FileSearch$4(FileSearch fileSearch, List list) {
        this.search = fileSearch;
        this.results = list;
    }

    @Override
    public void onStart(Cursor allFiles) {
    }

    @Override
    public void onRow(Cursor cursor) {
        String path = cursor.getString(0);
        if (FileSearch.isAccepted(this.search, path)) {
            this.results.add(new NamedFileEntry(path));
        }
    }
}
