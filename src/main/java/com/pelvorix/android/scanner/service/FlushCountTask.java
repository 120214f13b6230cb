package com.pelvorix.android.scanner.service;

import android.os.Message;

class FlushCountTask implements Runnable {
    final FileMonitor outer;

    FlushCountTask(FileMonitor monitor) {
        this.outer = monitor;
    }

    @Override
    public void run() {
        // Runs once events have been quiet for 3 seconds. It sends a flush (what 2) only when
        // events were counted since the last flush, and resets the count.
        if (FileMonitor.getPendingEventCount(this.outer).get() != 0) {
            Message message = Message.obtain(null, 2);
            FileMonitor.getPendingEventCount(this.outer).set(0);
            FileMonitor.getHandler(this.outer).sendMessage(message);
        }
    }
}
