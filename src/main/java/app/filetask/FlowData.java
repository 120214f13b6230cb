package app.filetask;

import com.elderix.promise.Promise;

/**
 * The outcome of one promise of a combined flow: its index in the combination, the promise, and
 * the value it resolved or was rejected with.
 */
public class FlowData {
    private final int index;
    private final Promise promise;
    private final Object data;

    public FlowData(int index, Promise promise, Object data) {
        this.index = index;
        this.promise = promise;
        this.data = data;
    }

    public int getIndex() {
        return index;
    }

    public Promise getPromise() {
        return promise;
    }

    public Object getData() {
        return data;
    }
}
