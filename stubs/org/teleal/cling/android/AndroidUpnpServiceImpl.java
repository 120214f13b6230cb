// Stand-in for Cling 1.x's Android binding (org.teleal.cling.android, not served): an Android
// Service hosting a jUPnP stack. Subclasses build upnpService in onCreate; the stack is started on
// the first bind (jUPnP, unlike Cling 1.x, does not start in its constructor).
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;
import org.jupnp.transport.Router;

public class AndroidUpnpServiceImpl extends Service {

   protected UpnpService upnpService;
   protected Binder binder = new Binder();

   protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
      return new AndroidUpnpServiceConfiguration(wifiManager);
   }

   protected boolean isListeningForConnectivityChanges() {
      return true;
   }

   @Override
   public IBinder onBind(Intent intent) {
      if (this.upnpService != null && this.upnpService.getRouter() == null) {
         this.upnpService.startup();
      }
      return this.binder;
   }

   @Override
   public void onDestroy() {
      if (this.upnpService == null) {
         return;
      }
      Router router = this.upnpService.getRouter();
      if (router instanceof AndroidWifiSwitchableRouter) {
         try {
            unregisterReceiver(((AndroidWifiSwitchableRouter) router).getBroadcastReceiver());
         } catch (IllegalArgumentException e) {
            // never registered
         }
      }
      this.upnpService.shutdown();
   }

   protected class Binder extends android.os.Binder implements AndroidUpnpService {

      public UpnpService get() {
         return upnpService;
      }

      public UpnpServiceConfiguration getConfiguration() {
         return upnpService.getConfiguration();
      }

      public Registry getRegistry() {
         return upnpService.getRegistry();
      }

      public ControlPoint getControlPoint() {
         return upnpService.getControlPoint();
      }
   }
}
