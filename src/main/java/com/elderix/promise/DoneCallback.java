package com.elderix.promise;

/**
 * Called with the value a promise resolves with.
 */
public interface DoneCallback<D> {
    void onDone(D result);
}
