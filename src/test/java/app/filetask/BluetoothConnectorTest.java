package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectorTest {

   @Test
   public void rfcommClientTalksOverTheDevicesSocket() throws Exception {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
      BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
      BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");
      ConnectionClient client = (ConnectionClient) BluetoothConnector.connectRfcomm(peer, UUID.randomUUID());
      Field field = BluetoothConnection.class.getDeclaredField("socket");
      field.setAccessible(true);
      BluetoothSocket socket = (BluetoothSocket) field.get(client.connection);
      // What the peer sends is read from the connection, and what the app writes reaches the peer.
      shadowOf(socket).getInputStreamFeeder().write(new byte[] { 0, 0, 0, 42 });
      assertEquals(42, client.connection.getDataInputStream().readInt());
      client.connection.getDataOutputStream().writeInt(7);
      byte[] sent = new byte[4];
      shadowOf(socket).getOutputStreamSink().read(sent);
      assertEquals(7, sent[3]);
   }
}
