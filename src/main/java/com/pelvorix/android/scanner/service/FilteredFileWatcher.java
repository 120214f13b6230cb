package com.pelvorix.android.scanner.service;

public class FilteredFileWatcher
extends FileWatcher {
    private final FileChangeListener listener;
    private final String path;

    public FilteredFileWatcher(String string, FileChangeListener d2) {
        // 4044 keeps ATTRIB, CLOSE_WRITE, MOVED_FROM, MOVED_TO, CREATE, DELETE, DELETE_SELF and
        // MOVE_SELF. It leaves out ACCESS, MODIFY, OPEN and CLOSE_NOWRITE.
        super(string, 4044);
        this.path = string;
        this.listener = d2;
    }

    // Skips modify and attribute events of known noisy files
    private boolean isReportable(int n, String string) {
        if (8 != n && 4 != n) return true;
        String string1 = this.path.toLowerCase();
        String string2 = string.toLowerCase();
        if (string1.endsWith("/tencent/tassistant/cache/") && string2.endsWith("gameuserapplist")) return false;
        if (!string1.endsWith("/backups/system/")) return true;
        if (!string2.endsWith(".confd")) return true;
        return false;
    }

    @Override
    public void onWatchEvent(int event, String string) {
        int n = event & 4044;
        if (n == 0) return;
        int n2 = 0;
        String string2 = this.path;
        String fullPath;
        if (string != null) {
            // Joined without a separator, so the watched path must end with "/", as the filter
            // suffixes also assume.
            fullPath = this.path + string;
            if (!this.isReportable(event, string)) return;
        } else {
            // A null name means the event is on the watched directory itself, reported as type 1.
            fullPath = string2;
            n2 = 1;
        }
        this.listener.onFileEvent(1, n, fullPath, n2);
    }
}
