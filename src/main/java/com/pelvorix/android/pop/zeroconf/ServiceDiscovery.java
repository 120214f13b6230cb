package com.pelvorix.android.pop.zeroconf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks for services on the local network (DNS-SD through the platform's network service
 * discovery) and resolves each one found to its address.
 */
public class ServiceDiscovery {

   public static final String SERVICE_TYPE = ZeroconfPublisher.SERVICE_TYPE;

   private final NsdManager nsdManager;
   private final int protocol;
   private final List<NsdManager.DiscoveryListener> discoveries = new ArrayList<NsdManager.DiscoveryListener>();
   private final List<NsdServiceInfo> pendingResolves = new ArrayList<NsdServiceInfo>();
   private boolean resolving;
   private ServiceDiscoveryListener listener;

   public ServiceDiscovery(Context context, int protocol) {
      this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
      this.protocol = protocol;
   }

   public void setListener(ServiceDiscoveryListener listener) {
      this.listener = listener;
   }

   /** Starts looking for each type; flags are unused (0). */
   public void start(List<String> types, int flags) {
      for (String type : types) {
         NsdManager.DiscoveryListener discovery = new NsdManager.DiscoveryListener() {
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            }

            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }

            public void onDiscoveryStarted(String serviceType) {
            }

            public void onDiscoveryStopped(String serviceType) {
            }

            public void onServiceFound(NsdServiceInfo info) {
               resolve(info);
            }

            public void onServiceLost(NsdServiceInfo info) {
               if (listener != null) {
                  listener.onServiceLost(new DiscoveredService(info.getServiceName(), info.getServiceType()));
               }
            }
         };
         this.nsdManager.discoverServices(type, this.protocol, discovery);
         this.discoveries.add(discovery);
      }
   }

   private void resolveNext() {
      NsdServiceInfo next;
      synchronized (this.pendingResolves) {
         this.resolving = false;
         if (this.pendingResolves.isEmpty()) {
            return;
         }
         next = this.pendingResolves.remove(0);
      }
      resolve(next);
   }

   private void resolve(NsdServiceInfo info) {
      synchronized (this.pendingResolves) {
         if (this.resolving) {
            this.pendingResolves.add(info);
            return;
         }
         this.resolving = true;
      }
      this.nsdManager.resolveService(info, new NsdManager.ResolveListener() {
         public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            resolveNext();
         }

         public void onServiceResolved(NsdServiceInfo serviceInfo) {
            resolveNext();
            DiscoveredService service = new DiscoveredService(serviceInfo.getServiceName(), serviceInfo.getServiceType());
            service.address = serviceInfo.getHost();
            service.port = serviceInfo.getPort();
            if (listener != null) {
               listener.onServiceFound(service);
            }
         }
      });
   }

   public void stop() {
      for (NsdManager.DiscoveryListener discovery : this.discoveries) {
         try {
            this.nsdManager.stopServiceDiscovery(discovery);
         } catch (IllegalArgumentException e) {
            // never started
         }
      }
      this.discoveries.clear();
   }
}
