package app.filetask;

/**
 * A progress source that follows the finger dragging the fast scroller's handle.
 */
public interface TouchProgressSource extends ProgressSource {
}
