package app.filetask;

/**
 * The calling side of a peer link.
 */
public interface Client {
}
