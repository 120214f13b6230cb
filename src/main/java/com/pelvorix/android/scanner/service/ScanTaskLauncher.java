package com.pelvorix.android.scanner.service;

import app.filetask.AnalyticsClient;
import app.filetask.PathScanner;
import app.filetask.ScanManager;
import app.filetask.ScanPathConfig;

import com.pelvorix.android.util.AppStartupUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScanTaskLauncher {
    private static AtomicBoolean started = new AtomicBoolean(false);

    public static void start() {
        // Only one scan runs at a time. The flag is cleared in onFinish.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        new Thread(new Runnable(){

            @Override
            public void run() {
                // Returning here leaves started set, so later start calls return at once.
                if (AppStartupUtils.isAppNull()) {
                    return;
                }
                ScanManager.getInstance().init();
                AnalyticsClient.getInstance().beginScan();
                ScanManager.getInstance().beginScan();
                new PathScanner(new PathScanner.Callback(){

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        // The flag is cleared before the end callbacks, so a new start may run
                        // while endScan is still going.
                        started.set(false);
                        AnalyticsClient.getInstance().endScan();
                        ScanManager.getInstance().endScan();
                    }
                }).scan(ScanPathConfig.getRootPaths());
            }
        }).start();
    }

}
