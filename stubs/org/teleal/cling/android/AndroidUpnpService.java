// Stand-in for Cling 1.x's Android binding (org.teleal.cling.android, not served): what a bound
// UPnP service hands its clients. The stack itself is jUPnP (org.jupnp).
package org.teleal.cling.android;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {

   UpnpService get();

   UpnpServiceConfiguration getConfiguration();

   Registry getRegistry();

   ControlPoint getControlPoint();
}
