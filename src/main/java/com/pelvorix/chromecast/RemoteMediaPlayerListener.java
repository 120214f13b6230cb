package com.pelvorix.chromecast;

/**
 * Told when the receiver's player changes state.
 */
public interface RemoteMediaPlayerListener {
}
