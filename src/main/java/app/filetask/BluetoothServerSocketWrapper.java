/*
 * Adapts a BluetoothServerSocket to ConnectionAcceptor, so each accepted socket comes back as a
 * BluetoothConnection.
 */
package app.filetask;

import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;

import lombok.SneakyThrows;

public class BluetoothServerSocketWrapper implements ConnectionAcceptor {
    private BluetoothServerSocket serverSocket;

    public BluetoothServerSocketWrapper(BluetoothServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    @Override
    @SneakyThrows
    public Connection acceptConnection() {
        // Blocks until a client connects; an IOException from accept() escapes unchecked.
        return new BluetoothConnection(serverSocket.accept());
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
