/*
 * One-shot handoff of a value from a producer thread to a thread blocked in await, guarded by this
 * object's monitor.
 */
package app.filetask;

public class ResultHolder<T> {
    private boolean hasValue;
    private boolean waiting;
    private T value;

    // Blocks until a value has been set.
    synchronized void await() throws InterruptedException {
        this.waiting = true;
        // hasValue, not value, ends the loop, so null is a valid result, and a value set before
        // await returns at once.
        while (!this.hasValue) {
            wait();
        }
    }

    public synchronized void setValue(T value) {
        this.hasValue = true;
        this.value = value;
        if (this.waiting) {
            notifyAll();
        }
    }

    T getValue() {
        return this.value;
    }
}
