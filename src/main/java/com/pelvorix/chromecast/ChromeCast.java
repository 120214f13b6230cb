package com.pelvorix.chromecast;

import java.util.List;

/**
 * A cast session: finding receivers, connecting to one and driving its media player. Player
 * states: 0 unknown, 1 idle, 2 playing, 3 paused, 4 buffering.
 */
public interface ChromeCast {

    /** 0 when ready; -1 when this device cannot cast, another negative value on a network error. */
    int init();

    void startScan();

    void stopScan();

    List<CastDeviceInfo> getDevices();

    void selectDevice(CastDeviceInfo device);

    CastDeviceInfo getConnectedDevice();

    boolean isConnected();

    boolean isConnecting();

    void disconnect();

    void loadMedia(String url, String title, String mimeType, MediaMetaData metaData);

    void mediaPlay();

    void mediaPause();

    void mediaStop();

    void mediaSeek(long seconds);

    int getMediaPlayerState();

    int getIdleReason();

    long getMediaStreamDuration();

    long getMediaStreamPosition();

    double getVolume();

    void setVolume(double volume);

    void addConnectionListener(ChromeCastConnectionListener listener);

    void removeConnectionListener(ChromeCastConnectionListener listener);

    void addDeviceListener(CastDeviceListener listener);

    void removeDeviceListener(CastDeviceListener listener);

    void addMediaPlayerListener(RemoteMediaPlayerListener listener);

    void removeMediaPlayerListener(RemoteMediaPlayerListener listener);
}
