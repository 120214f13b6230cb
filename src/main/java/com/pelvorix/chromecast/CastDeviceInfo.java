package com.pelvorix.chromecast;

import java.net.InetAddress;

/**
 * A cast receiver on the network.
 */
public class CastDeviceInfo {

    private final InetAddress ipAddress;

    public CastDeviceInfo(InetAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }
}
