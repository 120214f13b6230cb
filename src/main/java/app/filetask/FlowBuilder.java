package app.filetask;

import com.elderix.promise.DoneCallback;
import com.elderix.promise.FailCallback;
import com.elderix.promise.Promise;

/**
 * Combines promises that run side by side into one: it resolves with every result once all have
 * resolved, or is rejected with the first failure, and reports progress as each one settles.
 */
public class FlowBuilder {
    private int resolvedCount = 0;
    private int failedCount = 0;

    @SuppressWarnings("unchecked")
    public Promise<FlowResults, FlowData, FlowError> combine(Promise... promises) {
        final Deferred<FlowResults, FlowData, FlowError> combined = new Deferred<FlowResults, FlowData, FlowError>();
        final FlowResults results = new FlowResults(promises.length);
        final int total = promises.length;
        if (total == 0) {
            return combined.resolve(results);
        }
        for (int i = 0; i < total; i++) {
            final int index = i;
            final Promise promise = promises[i];
            promise.done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    boolean last;
                    synchronized (FlowBuilder.this) {
                        results.set(index, new FlowData(index, promise, result));
                        resolvedCount++;
                        last = resolvedCount == total;
                    }
                    combined.notify(new FlowError(resolvedCount, failedCount, total));
                    if (last) {
                        combined.resolve(results);
                    }
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object result) {
                    synchronized (FlowBuilder.this) {
                        failedCount++;
                    }
                    combined.notify(new FlowError(resolvedCount, failedCount, total));
                    combined.reject(new FlowData(index, promise, result));
                }
            });
        }
        return combined;
    }
}
