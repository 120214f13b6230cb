package com.elderix.promise;

/**
 * Called once a promise settles, with its state and the value of the side it settled on.
 */
public interface AlwaysCallback<D, F> {
    void onAlways(Promise.State state, D resolved, F rejected);
}
