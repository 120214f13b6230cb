package com.pelvorix.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared background pool; its threads come from EsThreadFactory.
 */
public class TaskExecutor {

    private static TaskExecutor instance;

    private final ExecutorService pool;

    private TaskExecutor() {
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new EsThreadFactory());
        executor.allowCoreThreadTimeOut(true);
        this.pool = executor;
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public static void execute(Runnable runnable) {
        getInstance().pool.execute(runnable);
    }

    public Future<?> submit(Runnable runnable) {
        return this.pool.submit(runnable);
    }
}
