/*
 * Promise contract typed by its done, fail and progress values, whose callback-registration
 * methods return the same promise type so calls can be chained.
 */
package com.elderix.promise;

public interface Promise<D, F, P>
{
    static public enum State
    {
        PENDING,
        REJECTED,
        RESOLVED
    }

    public Promise<D, F, P> done(DoneCallback<D> d_callback);

    public Promise<D, F, P> doneOnce(DoneCallback<D> d_callback);

    public Promise<D, F, P> fail(FailCallback<F> f_callback);

    public Promise<D, F, P> progress(ProgressCallback<P> p_callback);

    public Promise<D, F, P> always(AlwaysCallback<D, F> a_callback);

    /**
     * Returns a promise whose three types come from the pipe function.
     */
    public <D_OUT, F_OUT, P_OUT> Promise<D_OUT, F_OUT, P_OUT> then(PipeFunction<D, D_OUT, F_OUT, P_OUT> pipeFunction);


}
