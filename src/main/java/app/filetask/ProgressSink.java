package app.filetask;

/**
 * Work that reports progress asks here whether it should stop.
 */
public interface ProgressSink {
	boolean isCancelled();
}
