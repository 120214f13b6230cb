/*
 * A named thread whose cancel() sets a flag and interrupts it only while it is alive; its run code
 * must poll isCancelled() to stop.
 */
package com.pelvorix.android.util;

public class CancellableThread extends Thread {

    private boolean cancelled = false;

    public void cancel() {
        if(isAlive()) {
            cancelled = true;
            interrupt();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public CancellableThread(String threadName) {
        super(threadName);
    }
}
