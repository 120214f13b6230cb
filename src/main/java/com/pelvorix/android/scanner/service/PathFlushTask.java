package com.pelvorix.android.scanner.service;

import app.filetask.ScanPathConfig;

class PathFlushTask implements Runnable {
    final FileMonitor outer;

    PathFlushTask(FileMonitor monitor) {
        this.outer = monitor;
    }

    @Override
    public void run() {
        // Watches every configured root, then tells the monitor the roots are in place.
        for (String path : ScanPathConfig.getRootPaths()) {
            FileMonitor.getWatchManager(this.outer).addWatch(path);
        }
        FileMonitor.onRootsWatched(this.outer);
    }
}
