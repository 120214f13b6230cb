// Stand-in for the cast session over Google's Cast SDK (Play services, not served) and the cast
// device it drives. This phone has no cast support: init() answers -1, no receiver is ever found
// or connected, and the player stays in state 0.
package com.pelvorix.chromecast;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ChromeCastImpl implements ChromeCast {

    public ChromeCastImpl(Context context) {
    }

    public int init() {
        return -1;
    }

    public void startScan() {
    }

    public void stopScan() {
    }

    public List<CastDeviceInfo> getDevices() {
        return new ArrayList<CastDeviceInfo>();
    }

    public void selectDevice(CastDeviceInfo device) {
    }

    public CastDeviceInfo getConnectedDevice() {
        return null;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    public void disconnect() {
    }

    public void loadMedia(String url, String title, String mimeType, MediaMetaData metaData) {
    }

    public void mediaPlay() {
    }

    public void mediaPause() {
    }

    public void mediaStop() {
    }

    public void mediaSeek(long seconds) {
    }

    public int getMediaPlayerState() {
        return 0;
    }

    public int getIdleReason() {
        return 0;
    }

    public long getMediaStreamDuration() {
        return 0;
    }

    public long getMediaStreamPosition() {
        return 0;
    }

    public double getVolume() {
        return 0;
    }

    public void setVolume(double volume) {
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
