package app.filetask;

import android.bluetooth.BluetoothAdapter;

/**
 * The Bluetooth place of the drawer ("bt://"): opening it switches Bluetooth on, to find the
 * devices near.
 */
public class BluetoothSession {
   private static final BluetoothSession instance = new BluetoothSession();

   public static BluetoothSession getInstance() {
      return instance;
   }

   public void onOpened() {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      try {
         if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
         }
      } catch (SecurityException e) {
         e.printStackTrace();
      }
   }
}
