// Stand-in for the cast session over Google's Cast SDK (Play services, not served) and the cast
// receiver it drives. A plain receiver: one is found at this machine's loopback address, it
// connects when selected, and its player takes the media it is handed and follows the controls
// (state 1 idle, 2 playing, 3 paused). It fetches and shows nothing.
package com.pelvorix.chromecast;

import android.content.Context;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class ChromeCastImpl implements ChromeCast {

    private final List<CastDeviceInfo> devices = new ArrayList<CastDeviceInfo>();
    private CastDeviceInfo connected;
    private String url;
    private int state;
    private long position;
    private double volume = 0.5;

    public ChromeCastImpl(Context context) {
    }

    public int init() {
        return 0;
    }

    public void startScan() {
        if (devices.isEmpty()) {
            devices.add(new CastDeviceInfo(InetAddress.getLoopbackAddress()));
        }
    }

    public void stopScan() {
    }

    public List<CastDeviceInfo> getDevices() {
        return new ArrayList<CastDeviceInfo>(devices);
    }

    public void selectDevice(CastDeviceInfo device) {
        connected = device;
        state = 1;
    }

    public CastDeviceInfo getConnectedDevice() {
        return connected;
    }

    public boolean isConnected() {
        return connected != null;
    }

    public boolean isConnecting() {
        return false;
    }

    public void disconnect() {
        connected = null;
        url = null;
        state = 0;
    }

    public void loadMedia(String url, String title, String mimeType, MediaMetaData metaData) {
        this.url = url;
        position = 0;
        state = 2;
    }

    public void mediaPlay() {
        if (url != null) {
            state = 2;
        }
    }

    public void mediaPause() {
        if (state == 2) {
            state = 3;
        }
    }

    public void mediaStop() {
        url = null;
        state = isConnected() ? 1 : 0;
    }

    public void mediaSeek(long seconds) {
        position = seconds;
    }

    public int getMediaPlayerState() {
        return state;
    }

    public int getIdleReason() {
        return 0;
    }

    public long getMediaStreamDuration() {
        return -1;
    }

    public long getMediaStreamPosition() {
        return position;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void addConnectionListener(ChromeCastConnectionListener listener) {
    }

    public void removeConnectionListener(ChromeCastConnectionListener listener) {
    }

    public void addDeviceListener(CastDeviceListener listener) {
    }

    public void removeDeviceListener(CastDeviceListener listener) {
    }

    public void addMediaPlayerListener(RemoteMediaPlayerListener listener) {
    }

    public void removeMediaPlayerListener(RemoteMediaPlayerListener listener) {
    }
}
