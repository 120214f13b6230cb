package com.pelvorix.android.scanner.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.filetask.ScanManager;
import app.filetask.ScanPathConfig;

class EventHandler extends Handler {
    EventHandler() {
    }

    @Override
    public void handleMessage(Message message) {
        // what 0 carries a file event, 1 a pending-path event and 2 a flush. Paths that
        // ScanPathConfig ignores are dropped before they reach ScanManager.
        switch (message.what) {
            default: {
                super.handleMessage(message);
                break;
            }
            case 2: {
                ScanManager.getInstance().flush();
                break;
            }
            case 1: {
                Bundle data = message.getData();
                int eventId = data.getInt("event_id");
                String path = data.getString("path");
                if (ScanPathConfig.isIgnored(path)) break;
                ScanManager.getInstance().handlePathEvent(eventId, path);
                break;
            }
            case 0: {
                Bundle bundle = message.getData();
                int operate = bundle.getInt("operate");
                int eventId = bundle.getInt("event_id");
                int pathType = bundle.getInt("path_type");
                String path = bundle.getString("path");
                if (ScanPathConfig.isIgnored(path)) break;
                // ScanManager takes the event id before the raw operate mask, the reverse of the
                // bundle's order.
                ScanManager.getInstance().handleFileEvent(eventId, operate, path, pathType);
            }
        }
    }
}
