package com.pelvorix.android.pop.view.utils;

import app.filetask.Task;

/**
 * Keeps a remote folder in step with a local one, one file operation after another.
 */
public class RemoteSynchronizer {

    /** A task that runs its work as file operations, one at a time. */
    public static class RemoteTask extends Task {
        protected Task currentOperation;

        /** The operation running now, or null between two. */
        public Task getCurrentOperation() {
            return currentOperation;
        }
    }

    /** The synchronisation of one folder pair. */
    public static class SyncTask extends RemoteTask {
    }
}
