package app.filetask;

/**
 * The message framing spoken over a peer link.
 */
public class DefaultProtocol {
}
