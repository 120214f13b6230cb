package com.pelvorix.chromecast;

/**
 * Told when the cast session connects or ends.
 */
public interface ChromeCastConnectionListener {
}
