package com.pelvorix.android.scanner.service;

import android.database.Cursor;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.FileUtils;

import java.io.File;
import java.util.Iterator;

/**
 * Compares the media table's max id and row count with the previous run, to report new rows and
 * ask for a resync when the changes cannot be followed row by row.
 */
class ContentSyncTask implements Runnable {
    final MediaContentMonitor outer;

    ContentSyncTask(MediaContentMonitor monitor) {
        this.outer = monitor;
    }

    @Override
    public void run() {
        // Read before it is updated, so the query below selects only rows added since the previous
        // run.
        long lastMaxId = MediaContentMonitor.getLastMaxId();
        Pair pair = MediaContentMonitor.queryMaxIdAndCount(MediaContentMonitor.getContext(this.outer));
        // Example: max id 120 to 125 and count 100 to 105 gives deltas of 5 and 5, so no resync.
        // If the count rose only 3, rows were also removed, so a resync follows.
        long idDelta = (Long) pair.first - MediaContentMonitor.getLastMaxId();
        long countDelta = (Long) pair.second - MediaContentMonitor.getLastCount();
        MediaContentMonitor.setLastCount((Long) pair.second);
        if (idDelta > 0L) {
            MediaContentMonitor.setLastMaxId((Long) pair.first);
            // Id growth and row growth differ, so the listener resyncs
            if (idDelta != countDelta) {
                MediaContentMonitor.getListener(this.outer).onResync();
            }
            String selection = "_id>" + lastMaxId;
            Cursor cursor = null;
            try {
                // Query failures are only logged. lastMaxId is already advanced, so those rows are
                // not retried.
                cursor = MediaContentMonitor.getContext(this.outer).getContentResolver().query(MediaContentMonitor.getUri(this.outer), MediaContentMonitor.getProjection(), selection, null, null);
                if (cursor != null) {
                    // Each new row under a watched path is reported as a moved-in entry
                    while (cursor.moveToNext()) {
                        String rawPath = cursor.getString(0);
                        if (TextUtils.isEmpty(rawPath)) continue;
                        String path = FileUtils.resolvePath(rawPath);
                        Iterator iterator = MediaContentMonitor.getWatchedPaths(this.outer).iterator();
                        while (iterator.hasNext()) {
                            // A row under several watched prefixes is reported once for each
                            // match.
                            if (!path.startsWith((String) iterator.next())) continue;
                            File file = new File(path);
                            int pathType;
                            if (file.isDirectory()) {
                                pathType = 1;
                            } else {
                                if (!file.isFile()) continue;
                                pathType = 2;
                            }
                            // Source 2 with mask 256 (CREATE) marks the row as coming from the
                            // media table.
                            MediaContentMonitor.getListener(this.outer).onFileEvent(2, FileObserver.CREATE, path, pathType);
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.d(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return;
        }
        // Unchanged ids with a changed count mean rows were removed. Falling ids lead to a resync,
        // and lastMaxId is not lowered.
        if (idDelta == 0L) {
            if (countDelta != 0L) {
                MediaContentMonitor.getListener(this.outer).onResync();
            }
        } else {
            MediaContentMonitor.getListener(this.outer).onResync();
        }
    }
}
