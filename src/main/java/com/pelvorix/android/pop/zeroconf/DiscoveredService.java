package com.pelvorix.android.pop.zeroconf;

import java.net.InetAddress;

/**
 * A service seen on the local network; address and port are known once it is resolved.
 */
public class DiscoveredService {

   public final String name;
   public final String type;
   public InetAddress address;
   public int port;

   public DiscoveredService(String name, String type) {
      this.name = name;
      this.type = type;
   }

   public boolean isResolved() {
      return this.address != null;
   }
}
