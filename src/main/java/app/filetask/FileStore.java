/*
 * Keeps one file table in step with a scan. New, modified and trashed IndexedFile entries are
 * queued through executor tasks, written in batches of 100, and the remainder is written when
 * flushWith runs. The flush task, itself posted to the executor, also drops residual rows when the
 * last execute() did not open the database. It then reports removed and added files to the
 * callback and hands over to flushPending for the inherited add, update and delete lists.
 * listFilesByPid reads a directory's children directly on the caller's thread, in pages of 200.
 */
package app.filetask;

import android.database.Cursor;

import com.pelvorix.android.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileStore extends BatchWriter {
    /**
     * A HashSet, so an IndexedFile queued twice (equal by its equals and hashCode) is inserted
     * once.
     */
    private Set<IndexedFile> pendingNew;
    private List<IndexedFile> pendingModified;
    private List<IndexedFile> pendingTrash;
    /**
     * Lists rows to delete when the database was not ready. onInit creates it empty, so it stays
     * null until execute has run.
     */
    private Map<Long, List<FileItem>> residualMap;
    private final String tableName;

    private class ModifiedFileTask implements Runnable {
        private IndexedFile file;

        public ModifiedFileTask(IndexedFile file) {
            this.file = file;
        }

        public void run() {
            FileStore.this.pendingModified.add(this.file);
            if (FileStore.this.pendingModified.size() == 100) {
                FileStore.this.database.updateModifiedFiles(FileStore.this.getTableName(), FileStore.this.pendingModified);
                FileStore.this.pendingModified.clear();
            }
        }
    }

    private class NewFileTask implements Runnable {
        private IndexedFile file;

        public NewFileTask(IndexedFile file) {
            this.file = file;
        }

        /**
         * As in the base class, the 100th entry triggers one insertNewFiles call, and the set is
         * then cleared for the next batch.
         */
        public void run() {
            FileStore.this.pendingNew.add(this.file);
            if (FileStore.this.pendingNew.size() == 100) {
                FileStore.this.database.insertNewFiles(FileStore.this.getTableName(), FileStore.this.pendingNew);
                FileStore.this.pendingNew.clear();
            }
        }
    }

    private class TrashTask implements Runnable {
        private IndexedFile file;

        public TrashTask(IndexedFile file) {
            this.file = file;
        }

        public void run() {
            FileStore.this.pendingTrash.add(this.file);
            if (FileStore.this.pendingTrash.size() == 100) {
                FileStore.this.database.trashFiles(FileStore.this.getTableName(), FileStore.this.pendingTrash);
                FileStore.this.pendingTrash.clear();
            }
        }
    }

    private class FlushTask implements Runnable {
        private final FlushCallback callback;

        public FlushTask(FlushCallback callback) {
            this.callback = callback;
        }

        public void run() {
            FileStore.this.database.beginTransaction();
            // Residual rows are removed only when the last execute() left isReady() false and the
            // map has entries. Each entry's list becomes one deleteIds call.
            if (!FileStore.this.isReady() && FileStore.this.residualMap != null && !FileStore.this.residualMap.isEmpty()) {
                AppLog.error("FileStore", "去掉残留的文件从:" + FileStore.this.getTableName());
                for (Map.Entry<Long, List<FileItem>> entry : FileStore.this.residualMap.entrySet()) {
                    List<FileItem> value = (List) entry.getValue();
                    if (value != null && !value.isEmpty()) {
                        List<Long> deleteIds = new ArrayList(value.size());
                        for (FileItem item : value) {
                            // Every residual item must be a IndexedFile, or this cast throws.
                            AppLog.error("FileStore", "去掉残留的文件:" + item.getPath() + ":" + ((IndexedFile) item).getModified());
                            deleteIds.add(Long.valueOf(item.getId()));
                        }
                        FileStore.this.database.deleteIds(FileStore.this.getTableName(), deleteIds);
                    }
                }
            }
            if (!FileStore.this.pendingTrash.isEmpty()) {
                AppLog.info("FileStore", "flush trash files from db:" + FileStore.this.getTableName());
                FileStore.this.database.trashFiles(FileStore.this.getTableName(), FileStore.this.pendingTrash);
                // Callbacks receive the live collection, which is cleared right after they return,
                // so a callback must copy anything it keeps.
                if (this.callback != null) {
                    this.callback.onFilesRemoved(FileStore.this.pendingTrash);
                }
                FileStore.this.pendingTrash.clear();
            }
            // Trash is reported before new files, modified files are written without a callback,
            // and onComplete comes last from flushPending.
            if (!FileStore.this.pendingNew.isEmpty()) {
                AppLog.info("FileStore", "flush new files into db:" + FileStore.this.getTableName());
                FileStore.this.database.insertNewFiles(FileStore.this.getTableName(), FileStore.this.pendingNew);
                if (this.callback != null) {
                    this.callback.onFilesAdded(FileStore.this.pendingNew);
                }
                FileStore.this.pendingNew.clear();
            }
            if (!FileStore.this.pendingModified.isEmpty()) {
                AppLog.info("FileStore", "flush modify files into db:" + FileStore.this.getTableName());
                FileStore.this.database.updateModifiedFiles(FileStore.this.getTableName(), FileStore.this.pendingModified);
                FileStore.this.pendingModified.clear();
            }
            // flushPending opens its own transaction and closes the database before this task's
            // final close.
            FileStore.this.flushPending(this.callback);
            FileStore.this.database.close();
        }
    }

    public FileStore(String tableName) {
        this.tableName = tableName;
        this.pendingModified = new ArrayList(100);
        this.pendingNew = new HashSet();
        this.pendingTrash = new ArrayList(100);
    }

    @Override
    protected String getTableName() {
        return this.tableName;
    }

    public void addFile(IndexedFile f) {
        post(new NewFileTask(f));
    }

    public void updateFile(IndexedFile f) {
        post(new ModifiedFileTask(f));
        AppLog.debug("FileStore", "add file to update:" + f);
    }

    public void removeFile(IndexedFile f) {
        post(new TrashTask(f));
        AppLog.debug("FileStore", "add file to remove:" + f);
    }

    /**
     * The flush runs as an executor task, not on the caller's thread, so the callback methods are
     * called from that task.
     */
    public void flushWith(FlushCallback callback) {
        post(new FlushTask(callback));
    }

    @Override
    protected final void onInit() {
        this.residualMap = new HashMap();
    }

    public final List<FileItem> listFilesByPid(final long parentId) {
        // Locks on this instance only; the query runs on the caller's thread, not through the
        // executor.
        synchronized (this) {
            final List<FileItem> results = new ArrayList(200);
            DatabaseHelper.CursorCallback callback = new DatabaseHelper.CursorCallback() {
                @Override
                public void onStart(Cursor allFiles) {
                }

                @Override
                public void onRow(Cursor cursor) {
                    long id = cursor.getLong(0);
                    long modified = cursor.getLong(1);
                    // Rows carry only id, lastmodified and name, in that column order; the other
                    // IndexedFile arguments are passed as null and 0.
                    IndexedFile e = new IndexedFile(id, null, cursor.getString(2), modified, 0);
                    results.add(e);
                }
            };
            int start = 0;
            while (true) {
                // The limit string is "start,200": start 0 gives "0,200", then "200,200", and so
                // on.
                int count = this.database.queryPaged(callback, this.tableName, new String[]{"_id", "lastmodified", "name"}, new StringBuilder().append("pid=").append(parentId).toString(), null, null, new StringBuilder().append(start).append(',').append(200).toString());
                // A short page ends the loop. 450 children give pages of 200, 200 and 50,
                // returning after the third; exactly 400 needs a third, empty page.
                if (count < 200) {
                    return results;
                }
                start += count;
            }
        }
    }
}
