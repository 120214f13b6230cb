package com.pelvorix.android.scanner.service;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

class PathEventListener
implements FileChangeListener {
    final FileMonitor outer;
    private int pathType;

    PathEventListener(FileMonitor monitor) {
        this.outer = monitor;
        this.pathType = 0;
    }

    /**
     * Maps a single FileObserver bit to an event id: MOVED_FROM or DELETE (64, 512) gives 3,
     * ATTRIB or CLOSE_WRITE (4, 8) gives 2, MOVED_TO or CREATE (128, 256) gives 1. Any other
     * value, including combined bits, gives 0.
     */
    private int eventIdFor(int event) {
        switch (event) {
            default: {
                event = 0;
                break;
            }
            case FileObserver.MOVED_FROM: 
            case FileObserver.DELETE: {
                return 3;
            }
            case FileObserver.ATTRIB: 
            case FileObserver.CLOSE_WRITE: {
                return 2;
            }
            case FileObserver.MOVED_TO: 
            case FileObserver.CREATE: {
                return 1;
            }
        }
        return event;
    }

    // A flush message follows every 10 events, or 3 seconds after the last one
    private void sendThrottled(Message message) {
        // Example: the 10th counted event sends a flush and resets the count to 0. Below 10, the
        // flush task is re-posted 3 s ahead, so a short burst gets one flush after it ends.
        FileMonitor.getPendingEventCount(this.outer).incrementAndGet();
        FileMonitor.getHandler(this.outer).sendMessage(message);
        if (FileMonitor.getPendingEventCount(this.outer).get() >= 10) {
            message = Message.obtain(null, 2);
            FileMonitor.getHandler(this.outer).sendMessage(message);
            FileMonitor.getPendingEventCount(this.outer).set(0);
        }
        if (FileMonitor.getPendingEventCount(this.outer).get() == 0) return;
        FileMonitor.getHandler(this.outer).removeCallbacks(FileMonitor.getFlushTask(this.outer));
        FileMonitor.getHandler(this.outer).postDelayed(FileMonitor.getFlushTask(this.outer), 3000);
    }

    @Override
    public void onResync() {
    }

    @Override
    public void onFileEvent(int source, int event, String path, int pathType) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Source 1 is the directory watcher. Only its events can settle pending paths;
        // ContentSyncTask reports with source 2.
        if (source == 1) {
            if (!FileMonitor.getPendingPaths(this.outer).isEmpty()) {
                this.checkPending(path);
            }
        }
        // Held in a field so shouldNotify can fill in an unknown type (0) before the bundle is
        // built.
        this.pathType = pathType;
        if (!this.shouldNotify(event, path)) return;
        Bundle bundle = new Bundle();
        bundle.putInt("operate", event);
        bundle.putInt("event_id", this.eventIdFor(event));
        bundle.putString("path", path);
        bundle.putInt("path_type", this.pathType);
        Message message = Message.obtain(null, 0);
        message.setData(bundle);
        this.sendThrottled(message);
    }

    // Reports and drops the first pending path that the event path lies under
    private void checkPending(String path) {
        for (String pendingPath : FileMonitor.getPendingPaths(this.outer)) {
            if (!path.startsWith(pendingPath)) continue;
            // The loop breaks right after this removal, so iteration never continues over the
            // changed collection.
            FileMonitor.getPendingPaths(this.outer).remove(pendingPath);
            Bundle bundle = new Bundle();
            bundle.putInt("event_id", 99);
            bundle.putString("path", pendingPath);
            Message message = Message.obtain(null, 1);
            message.setData(bundle);
            this.sendThrottled(message);
            break;
        }
    }

    // Resolves an unknown path type and keeps directory watches in step with created and removed folders
    private boolean shouldNotify(int event, String path) {
        // Delete, moved-out and DELETE_SELF events are not probed, because the path is already
        // gone. Any other path that is neither a directory nor a file is dropped.
        if (this.pathType == 0 && event != FileObserver.DELETE && event != FileObserver.MOVED_FROM && event != FileObserver.DELETE_SELF) {
            File file = new File(path);
            if (file.isDirectory()) {
                this.pathType = 1;
            } else {
                if (!file.isFile()) {
                    return false;
                }
                this.pathType = 2;
            }
        }
        if (this.pathType == 2) {
            return true;
        }
        if (this.pathType == 1) {
            // A directory that is created or moved in gets its own watch, so its contents are
            // followed too.
            if ((event == FileObserver.MOVED_TO || event == FileObserver.CREATE) && FileMonitor.getWatchManager(this.outer) != null) {
                FileMonitor.getWatchManager(this.outer).addWatch(path);
            }
            return true;
        }
        // Only a path whose type is still unresolved reaches here. If it was deleted or moved out,
        // its watch is dropped.
        if ((event == FileObserver.MOVED_FROM || event == FileObserver.DELETE) && FileMonitor.getWatchManager(this.outer) != null) {
            FileMonitor.getWatchManager(this.outer).removeWatch(path);
        }
        return true;
    }
}
