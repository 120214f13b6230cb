/*
 * Buffers file-table writes (adds, updates and deletes by id) and applies them to a DatabaseHelper
 * in batches on the shared TaskExecutor. Each enqueue call wraps its item in a Runnable and posts
 * it to the executor. That task appends the item to one of three pending lists and writes the
 * whole list once it reaches 200. Subclasses name the table and set themselves up in onInit, which
 * execute runs between opening and closing the database. flushPending writes whatever is left
 * below the threshold; in this document it is reached through FileStore's flush task.
 */
package app.filetask;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BatchWriter {
    /**
     * Holds what database.open() returned during the last execute(); it stays true until execute
     * has run.
     */
    private boolean ready = true;

    private class AddTask implements Runnable {
        private FileItem item;

        public AddTask(FileItem item) {
            this.item = item;
        }

        /**
         * The 200th queued item triggers one insertFiles call for all 200 and adds 200 to
         * totalAdded. The list is cleared afterward so the next batch starts empty.
         */
        public void run() {
            BatchWriter.this.pendingAdds.add(this.item);
            if (BatchWriter.this.pendingAdds.size() == 200) {
                BatchWriter.this.totalAdded.addAndGet(200);
                BatchWriter.this.database.insertFiles(BatchWriter.this.getTableName(), BatchWriter.this.pendingAdds);
                BatchWriter.this.pendingAdds.clear();
            }
        }
    }

    private class DeleteIdTask implements Runnable {
        private Long itemId;

        public DeleteIdTask(Long id) {
            this.itemId = id;
        }

        public void run() {
            BatchWriter.this.pendingIds.add(this.itemId);
            if (BatchWriter.this.pendingIds.size() == 200) {
                BatchWriter.this.database.deleteIds(BatchWriter.this.getTableName(), BatchWriter.this.pendingIds);
                BatchWriter.this.pendingIds.clear();
            }
        }
    }

    public interface FlushCallback {
        void onComplete();

        void onFilesRemoved(List<IndexedFile> list);

        void onFilesAdded(Set<IndexedFile> set);
    }

    private class UpdateTask implements Runnable {
        private FileItem item;

        public UpdateTask(FileItem item) {
            this.item = item;
        }

        public void run() {
            BatchWriter.this.pendingUpdates.add(this.item);
            if (BatchWriter.this.pendingUpdates.size() == 200) {
                BatchWriter.this.database.updateFiles(BatchWriter.this.getTableName(), BatchWriter.this.pendingUpdates);
                BatchWriter.this.pendingUpdates.clear();
            }
        }
    }

    /**
     * Counts rows handed to insertFiles, both the full batches of 200 and the remainder written by
     * flushPending.
     */
    private AtomicInteger totalAdded = new AtomicInteger(0);
    protected final DatabaseHelper database = DatabaseHelper.getInstance();
    private final TaskExecutor executor = TaskExecutor.getInstance();
    private List<Long> pendingIds = new ArrayList(200);
    private List<FileItem> pendingAdds = new ArrayList(200);
    private List<FileItem> pendingUpdates = new ArrayList(200);

    protected abstract String getTableName();

    protected abstract void onInit();

    public long enqueueAdd(FileItem item) {
        if (item != null) {
            post(new AddTask(item));
        }
        return 0;
    }

    public void enqueueUpdate(FileItem item) {
        if (item != null) {
            post(new UpdateTask(item));
        }
    }

    public void enqueueDelete(long fileId) {
        post(new DeleteIdTask(Long.valueOf(fileId)));
    }

    /**
     * Every queued change goes through here, so the pending lists are changed only inside posted
     * tasks and in flushPending.
     */
    protected final void post(Runnable run) {
        this.executor.submit(run);
    }

    public void updateValues(final String whereClause, final ContentValues values) {
        post(new Runnable() {
            public void run() {
                BatchWriter.this.database.updateRow(BatchWriter.this.getTableName(), values, whereClause);
            }
        });
    }

    /**
     * Writes the leftovers in a fixed order (updates, then id deletes, then adds) inside one
     * beginTransaction/close pair, then calls onComplete. Example: 37 adds left after five full
     * batches are inserted here, taking totalAdded from 1000 to 1037.
     */
    protected void flushPending(FlushCallback callback) {
        this.database.beginTransaction();
        if (!this.pendingUpdates.isEmpty()) {
            this.database.updateFiles(getTableName(), this.pendingUpdates);
            this.pendingUpdates.clear();
        }
        if (!this.pendingIds.isEmpty()) {
            this.database.deleteIds(getTableName(), this.pendingIds);
            this.pendingIds.clear();
        }
        if (!this.pendingAdds.isEmpty()) {
            this.totalAdded.addAndGet(this.pendingAdds.size());
            this.database.insertFiles(getTableName(), this.pendingAdds);
            this.pendingAdds.clear();
            System.currentTimeMillis();
        }
        if (callback != null) {
            callback.onComplete();
        }
        this.database.close();
    }

    /**
     * The database is closed in finally whether onInit returns normally or throws.
     */
    public final void execute() {
        this.database.beginTransaction();
        this.ready = this.database.open();
        try {
            System.currentTimeMillis();
            onInit();
            System.currentTimeMillis();
        } catch (Exception e) {
            return;
        } finally {
            this.database.close();
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Only switches the database to batch mode; the pending lists are left as they are.
     */
    public void flushAll() {
        this.database.setBatchMode(true);
    }
}
