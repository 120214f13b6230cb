package app.filetask;

/**
 * The state of a page's list when it changes: whether the entries are still being loaded.
 */
public class ListState {
    public final boolean isLoading;

    public ListState(boolean isLoading) {
        this.isLoading = isLoading;
    }
}
