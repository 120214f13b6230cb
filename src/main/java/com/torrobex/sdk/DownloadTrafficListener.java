package com.torrobex.sdk;

/**
 * Marker for a host object that I2WAPI.setDownloadTrafficListener hands to the SdkManager.
 */
public interface DownloadTrafficListener {
}
