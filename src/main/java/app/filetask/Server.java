package app.filetask;

/**
 * The listening side of a peer link.
 */
public interface Server {
}
