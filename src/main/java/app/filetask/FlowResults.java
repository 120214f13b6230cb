package app.filetask;

/**
 * The results of a combined flow, one per promise, in the order they were combined.
 */
public class FlowResults {
    private final FlowData[] results;

    FlowResults(int size) {
        this.results = new FlowData[size];
    }

    void set(int index, FlowData data) {
        results[index] = data;
    }

    public FlowData getResult(int index) {
        return results[index];
    }

    public int size() {
        return results.length;
    }
}
