package app.filetask;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte stream to a peer device (a Bluetooth RFCOMM socket, for one).
 */
public interface Connection {

    InputStream getInputStream() throws IOException;

    DataInputStream getDataInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    DataOutputStream getDataOutputStream() throws IOException;

    void close() throws IOException;
}
