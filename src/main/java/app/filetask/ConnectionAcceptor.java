package app.filetask;

import java.io.IOException;

/**
 * Waits for peers: each accept blocks until one connects.
 */
public interface ConnectionAcceptor {

    Connection acceptConnection();

    void close() throws IOException;
}
