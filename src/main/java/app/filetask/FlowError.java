package app.filetask;

/**
 * Progress of a combined flow: how many of its promises have resolved and failed so far, of how
 * many.
 */
public class FlowError {
    private final int done;
    private final int failed;
    private final int total;

    FlowError(int done, int failed, int total) {
        this.done = done;
        this.failed = failed;
        this.total = total;
    }

    public int getDone() {
        return done;
    }

    public int getFailed() {
        return failed;
    }

    public int getTotal() {
        return total;
    }
}
