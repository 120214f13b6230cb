package com.elderix.promise;

/**
 * Called with the value a promise is rejected with.
 */
public interface FailCallback<F> {
    void onFail(F result);
}
