package com.elderix.promise;

/**
 * Turns the value a promise resolves with into the next promise of a chain (Promise.then).
 */
public interface PipeFunction<D, D_OUT, F_OUT, P_OUT> {
    Promise<D_OUT, F_OUT, P_OUT> apply(D result);
}
