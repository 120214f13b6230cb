package com.pelvorix.dlna.core;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * A part of the DLNA engine that DlnaManager starts once the UPnP service is bound (and again on
 * each later startEngine), and stops when the service goes away.
 */
public abstract class BaseDlnaService {

    public void onServiceConnected(ComponentName name, IBinder service) {
        start();
    }

    public void onServiceDisconnected(ComponentName name) {
        stop();
    }

    public void start() {
        onServiceStarted();
    }

    public void stop() {
        onServiceStopped();
    }

    public void onServiceStarted() {
    }

    public void onServiceStopped() {
    }
}
