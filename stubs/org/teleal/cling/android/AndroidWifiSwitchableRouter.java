// Stand-in for Cling 1.x's Android binding (org.teleal.cling.android, not served): a jUPnP router
// that restarts its transports when the device's network changes.
package org.teleal.cling.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.RouterException;
import org.jupnp.transport.RouterImpl;

public class AndroidWifiSwitchableRouter extends RouterImpl {

   protected final WifiManager wifiManager;
   protected final ConnectivityManager connectivityManager;
   private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         try {
            disable();
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
               enable();
            }
         } catch (RouterException e) {
            e.printStackTrace();
         }
      }
   };

   public AndroidWifiSwitchableRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory,
         WifiManager wifiManager, ConnectivityManager connectivityManager) {
      super(configuration, protocolFactory);
      this.wifiManager = wifiManager;
      this.connectivityManager = connectivityManager;
   }

   public BroadcastReceiver getBroadcastReceiver() {
      return this.broadcastReceiver;
   }
}
