package com.pelvorix.android.scanner.service;

import android.os.FileObserver;

public class FilteredFileWatcher
extends FileWatcher {
    private final FileChangeListener listener;
    private final String path;

    public FilteredFileWatcher(String path, FileChangeListener listener) {
        // 4044 keeps ATTRIB, CLOSE_WRITE, MOVED_FROM, MOVED_TO, CREATE, DELETE, DELETE_SELF and
        // MOVE_SELF. It leaves out ACCESS, MODIFY, OPEN and CLOSE_NOWRITE.
        super(path, 4044);
        this.path = path;
        this.listener = listener;
    }

    // Skips modify and attribute events of known noisy files
    private boolean isReportable(int event, String name) {
        if (FileObserver.CLOSE_WRITE != event && FileObserver.ATTRIB != event) return true;
        String watchedPath = this.path.toLowerCase();
        String fileName = name.toLowerCase();
        if (watchedPath.endsWith("/tencent/tassistant/cache/") && fileName.endsWith("gameuserapplist")) return false;
        if (!watchedPath.endsWith("/backups/system/")) return true;
        if (!fileName.endsWith(".confd")) return true;
        return false;
    }

    @Override
    public void onWatchEvent(int event, String name) {
        int mask = event & 4044;
        if (mask == 0) return;
        int pathType = 0;
        String fullPath;
        if (name != null) {
            // Joined without a separator, so the watched path must end with "/", as the filter
            // suffixes also assume.
            fullPath = this.path + name;
            if (!this.isReportable(event, name)) return;
        } else {
            // A null name means the event is on the watched directory itself, reported as type 1.
            fullPath = this.path;
            pathType = 1;
        }
        this.listener.onFileEvent(1, mask, fullPath, pathType);
    }
}
