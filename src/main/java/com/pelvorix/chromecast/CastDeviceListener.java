package com.pelvorix.chromecast;

/**
 * Told when receivers appear on or leave the network.
 */
public interface CastDeviceListener {
}
