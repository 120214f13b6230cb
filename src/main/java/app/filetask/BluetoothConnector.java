/*
 * Opens Bluetooth RFCOMM links in both directions and wraps each one in the file-task
 * abstractions. The client side connects a socket to a remote device and hands it to a
 * ConnectionClient. The server side listens on the default adapter and hands the server socket to
 * an AcceptorServer. Both sides use a DefaultProtocol, and both let checked IOExceptions escape
 * undeclared through SneakyThrows.
 */
package app.filetask;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

import lombok.SneakyThrows;

public class BluetoothConnector {

    @SneakyThrows
    public static Client connectRfcomm(BluetoothDevice bluetoothDevice, UUID uuid) {
        // The first attempt uses the service record for the given UUID, and connect() blocks until
        // it succeeds or throws.
        BluetoothSocket socket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);

        try {
            socket.connect();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (Exception ex) {
            }
            // 以上方式失败，尝试对一些rom再次连接,注意bluetoothDevice;
            BluetoothSocket sockettemp;
            // As a fallback, createRfcommSocket(int) is called through reflection on channel 1,
            // with no service lookup. Any reflection failure leaves sockettemp null, which ends in
            // the error below.
            try {
                Method m = bluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                sockettemp = (BluetoothSocket) m.invoke(bluetoothDevice, 1);
            } catch (Exception ec) {
                sockettemp = null;
            }
            if (sockettemp != null) {
                try {
                    // A short pause between the closed first socket and the second connect
                    // attempt; an interrupt is ignored.
                    Thread.sleep(200);
                } catch (Exception e2) {
                }
                try {
                    sockettemp.connect();
                } catch (Exception e2) {
                    sockettemp.close();
                    sockettemp = null;
                }
            }
            socket = sockettemp;
            // This is reached only when both attempts failed. The first exception is printed and a
            // new IOException is thrown in its place.
            if (socket == null) {
                e.printStackTrace();
                throw new IOException("bluetooth connect error");
            }
        }

        return new ConnectionClient(new BluetoothConnection(socket), new DefaultProtocol());
    }

    @SneakyThrows
    public static Server listenRfcomm(String name, UUID uuid) {
        // Gives the calling thread a Looper before the adapter is used, if it has none.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IOException("not support bluetooth");
        }
        return new AcceptorServer(new BluetoothServerSocketWrapper(adapter.listenUsingRfcommWithServiceRecord(name, uuid)),
                new DefaultProtocol());
    }
}
