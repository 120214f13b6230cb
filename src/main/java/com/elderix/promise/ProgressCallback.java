package com.elderix.promise;

/**
 * Called with each progress value a promise reports.
 */
public interface ProgressCallback<P> {
    void onProgress(P progress);
}
