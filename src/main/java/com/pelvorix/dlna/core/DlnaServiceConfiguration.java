/*
 * Configures the UPnP stack so the registry retrieves remote service descriptors only of the two
 * listed types, and its maintenance task runs every 7 seconds.
 */
package com.pelvorix.dlna.core;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;

public class DlnaServiceConfiguration extends AndroidUpnpServiceConfiguration {

	public DlnaServiceConfiguration(WifiManager wifiManager) {
		super(wifiManager);
	}

	@Override
	public ServiceType[] getExclusiveServiceTypes() {
		return new ServiceType[] {
				new UDAServiceType("AVTransport"),
				new UDAServiceType("MediaRenderer") };
	}

	@Override
	public int getRegistryMaintenanceIntervalMillis() {
		return 7000;
	}
}
