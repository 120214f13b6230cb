package com.pelvorix.android.pop.zeroconf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

/**
 * Announces a service of this device on the local network (DNS-SD through the platform's
 * network service discovery).
 */
public class ZeroconfPublisher {

   /** The LAN file share: FileShareServer announces it, HostFinder looks for it. */
   public static final String SERVICE_TYPE = "_fileshare._tcp.";

   private final NsdManager nsdManager;
   private NsdManager.RegistrationListener registration;

   /** protocol is the DNS-SD protocol of NsdManager (1). */
   private final int protocol;

   public ZeroconfPublisher(Context context, int protocol) {
      this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
      this.protocol = protocol;
   }

   public void register(String type, String name, int port) {
      NsdServiceInfo info = new NsdServiceInfo();
      info.setServiceType(type);
      info.setServiceName(name);
      info.setPort(port);
      this.registration = new NsdManager.RegistrationListener() {
         public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            registration = null;
         }

         public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
         }

         public void onServiceRegistered(NsdServiceInfo serviceInfo) {
         }

         public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
         }
      };
      this.nsdManager.registerService(info, this.protocol, this.registration);
   }

   public void unregister() {
      if (this.registration != null) {
         this.nsdManager.unregisterService(this.registration);
         this.registration = null;
      }
   }

   public void close() {
      try {
         unregister();
      } catch (IllegalArgumentException e) {
         // already gone
      }
   }
}
