package com.pelvorix.android.scanner.service;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.AppLog;

class BindRetryTask implements Runnable {
    final FileMonitorService outer;

    BindRetryTask(FileMonitorService service) {
        this.outer = service;
    }

    @Override
    public void run() {
        AppLog.e("FileMonitor", "bind exception! try to connect: " + Thread.currentThread().getName());
        // The binding flag is raised before the bind call. A failed bind is only reported, and the
        // flag stays set.
        FileMonitorService.setBinding(this.outer, true);
        try {
            Intent intent = new Intent(this.outer, FileScannerService.class);
            // Flag 1 is Context.BIND_AUTO_CREATE, so the scanner service is created if it is not
            // running.
            this.outer.bindService(intent, FileMonitorService.getScannerConnection(this.outer), Context.BIND_AUTO_CREATE);
            return;
        }
        catch (Exception exception) {
            StatisticsManager.getInstance().reportError("bind scanner service", exception);
            return;
        }
    }
}
