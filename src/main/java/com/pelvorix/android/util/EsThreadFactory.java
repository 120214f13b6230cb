/*
 * Creates pool threads named "ESThreadPool-1", "ESThreadPool-2" and so on at priority 4, one below
 * normal; the atomic counter keeps names distinct across concurrent calls.
 */
package com.pelvorix.android.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class EsThreadFactory implements ThreadFactory {
    final AtomicInteger threadNumber = new AtomicInteger(1);


    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "ESThreadPool-" + threadNumber.getAndIncrement());
        thread.setPriority(4);

        return thread;
    }
}
