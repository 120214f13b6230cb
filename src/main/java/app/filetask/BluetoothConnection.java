/*
 * Adapts an already-created BluetoothSocket to the Connection interface. The plain stream getters
 * return the socket's own streams, each Data getter wraps them in a new DataInputStream or
 * DataOutputStream per call, and close shuts the socket.
 */
package app.filetask;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothConnection implements Connection {

	private BluetoothSocket socket;
	private BluetoothDevice device;	

	
	public BluetoothConnection(BluetoothSocket socket) {
		this.socket = socket;
		// The socket must be non-null, because its remote device is read here.
		this.device = socket.getRemoteDevice();
	}
	
	@Override
	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public DataInputStream getDataInputStream() throws IOException {
		return new DataInputStream(getInputStream());
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public DataOutputStream getDataOutputStream() throws IOException {
		return new DataOutputStream(getOutputStream());
	}

	@Override
	public void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}
}
