package app.filetask;

import com.elderix.promise.AlwaysCallback;
import com.elderix.promise.DoneCallback;
import com.elderix.promise.FailCallback;
import com.elderix.promise.PipeFunction;
import com.elderix.promise.ProgressCallback;
import com.elderix.promise.Promise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The settable side of a Promise: resolve or reject it once, report progress any time. Callbacks
 * registered after it settled run at once on the caller's thread; the others run on the thread
 * that settles it.
 */
public class Deferred<D, F, P> implements Promise<D, F, P> {
    private State state = State.PENDING;
    private D resolved;
    private F rejected;
    private final List<DoneCallback<D>> doneCallbacks = new ArrayList<DoneCallback<D>>();
    private final List<FailCallback<F>> failCallbacks = new ArrayList<FailCallback<F>>();
    private final List<ProgressCallback<P>> progressCallbacks = new ArrayList<ProgressCallback<P>>();
    private final List<AlwaysCallback<D, F>> alwaysCallbacks = new ArrayList<AlwaysCallback<D, F>>();
    private static final Set<Object> onceCalled = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    public Promise<D, F, P> promise() {
        return this;
    }

    public Deferred<D, F, P> resolve(D value) {
        synchronized (this) {
            if (state != State.PENDING) {
                return this;
            }
            state = State.RESOLVED;
            resolved = value;
        }
        for (DoneCallback<D> callback : snapshot(doneCallbacks)) {
            callback.onDone(value);
        }
        fireAlways();
        return this;
    }

    public Deferred<D, F, P> reject(F value) {
        synchronized (this) {
            if (state != State.PENDING) {
                return this;
            }
            state = State.REJECTED;
            rejected = value;
        }
        for (FailCallback<F> callback : snapshot(failCallbacks)) {
            callback.onFail(value);
        }
        fireAlways();
        return this;
    }

    public Deferred<D, F, P> notify(P progress) {
        List<ProgressCallback<P>> copy;
        synchronized (this) {
            copy = new ArrayList<ProgressCallback<P>>(progressCallbacks);
        }
        for (ProgressCallback<P> callback : copy) {
            callback.onProgress(progress);
        }
        return this;
    }

    @Override
    public Promise<D, F, P> done(DoneCallback<D> callback) {
        synchronized (this) {
            if (state == State.PENDING) {
                doneCallbacks.add(callback);
                return this;
            }
        }
        if (state == State.RESOLVED) {
            callback.onDone(resolved);
        }
        return this;
    }

    /**
     * Like done; the callback runs at most once even if it is handed to several promises.
     */
    @Override
    public Promise<D, F, P> doneOnce(final DoneCallback<D> callback) {
        return done(new DoneCallback<D>() {
            @Override
            public void onDone(D result) {
                synchronized (onceCalled) {
                    if (!onceCalled.add(callback)) {
                        return;
                    }
                }
                callback.onDone(result);
            }
        });
    }

    @Override
    public Promise<D, F, P> fail(FailCallback<F> callback) {
        synchronized (this) {
            if (state == State.PENDING) {
                failCallbacks.add(callback);
                return this;
            }
        }
        if (state == State.REJECTED) {
            callback.onFail(rejected);
        }
        return this;
    }

    @Override
    public Promise<D, F, P> progress(ProgressCallback<P> callback) {
        synchronized (this) {
            progressCallbacks.add(callback);
        }
        return this;
    }

    @Override
    public Promise<D, F, P> always(AlwaysCallback<D, F> callback) {
        synchronized (this) {
            if (state == State.PENDING) {
                alwaysCallbacks.add(callback);
                return this;
            }
        }
        callback.onAlways(state, resolved, rejected);
        return this;
    }

    /**
     * A rejection skips the pipe and passes the failure value on to the returned promise.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <D_OUT, F_OUT, P_OUT> Promise<D_OUT, F_OUT, P_OUT> then(final PipeFunction<D, D_OUT, F_OUT, P_OUT> pipeFunction) {
        final Deferred<D_OUT, F_OUT, P_OUT> next = new Deferred<D_OUT, F_OUT, P_OUT>();
        done(new DoneCallback<D>() {
            @Override
            public void onDone(D result) {
                pipeFunction.apply(result).done(new DoneCallback<D_OUT>() {
                    @Override
                    public void onDone(D_OUT value) {
                        next.resolve(value);
                    }
                }).fail(new FailCallback<F_OUT>() {
                    @Override
                    public void onFail(F_OUT value) {
                        next.reject(value);
                    }
                }).progress(new ProgressCallback<P_OUT>() {
                    @Override
                    public void onProgress(P_OUT value) {
                        next.notify(value);
                    }
                });
            }
        });
        fail(new FailCallback<F>() {
            @Override
            public void onFail(F value) {
                next.reject((F_OUT) value);
            }
        });
        return next;
    }

    private void fireAlways() {
        for (AlwaysCallback<D, F> callback : snapshot(alwaysCallbacks)) {
            callback.onAlways(state, resolved, rejected);
        }
    }

    private synchronized <T> List<T> snapshot(List<T> callbacks) {
        List<T> copy = new ArrayList<T>(callbacks);
        callbacks.clear();
        return copy;
    }
}
