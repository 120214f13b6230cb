package com.pelvorix.android.pop.zeroconf;

public interface ServiceDiscoveryListener {

   void onServiceFound(DiscoveredService service);

   void onServiceLost(DiscoveredService service);
}
