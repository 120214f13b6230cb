package com.yahoo.search.android.trending.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkExecutor {
    /**
     * Created when the class loads. This class never shuts the pool down, so its thread lives for
     * the process.
     */
    private static NetworkExecutor mInstance = new NetworkExecutor();
    private final ExecutorService mExecutor;

    private NetworkExecutor() {
        // A single worker runs commands one at a time in submission order, so one slow request
        // delays every later one.
        mExecutor = Executors.newFixedThreadPool(1);
    }

    /**
     * Get the NetworkExecutor instance
     *
     * @return the NetworkExecutor instance
     */
    public static NetworkExecutor getInstance() {
        return mInstance;
    }

    /**
     * Runs the Runnable command passed as input on the single worker thread.
     *
     * @param command - The Runnable command to be executed
     */
    public void execute(Runnable command) {
        mExecutor.execute(command);
    }
}
