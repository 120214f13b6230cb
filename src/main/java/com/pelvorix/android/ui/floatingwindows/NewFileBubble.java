package com.pelvorix.android.ui.floatingwindows;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.util.StringUtils;

import app.filetask.IndexedFile;
import app.filetask.FileScanCallback;
import app.filetask.FileScanner;

/**
 * Hands each new file that the scanner finds in a folder the file log follows to the floating
 * bubble, while the new-file bubble is switched on.
 */
public class NewFileBubble implements FileScanCallback {
    private static boolean registered;

    public static synchronized void register() {
        if (!registered) {
            registered = true;
            FileScanner.getInstance().addCallback(new NewFileBubble());
            // the bubble's style, from the config server
            FloatViewConfigManager.getInstance().load();
        }
    }

    @Override
    public void onFileFound(final IndexedFile entry) {
        if (AppState.getInstance().isFileNotifyEnabled() && entry.isLogPath()) {
            StringUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    FloatWindowManager.getInstance().addFile(entry, 1, false);
                }
            });
        }
    }

    @Override
    public void onFileRemoved(IndexedFile entry) {
    }
}
