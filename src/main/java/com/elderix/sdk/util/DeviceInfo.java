/*
 * Static helpers that read device state through Android system services: the music-stream volume
 * as a fraction of its maximum, the last passively known location, the battery's charge state and
 * percentage, and the secure Android ID. Each method takes a Context per call. The only shared
 * state is the cached maximum volume, which is filled on the first volume query.
 */
package com.elderix.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.provider.Settings;

public class DeviceInfo {
    /**
     * Maximum music-stream volume, cached after the first getVolumeRatio call; a negative value
     * means it has not been read yet.
     */
    private static float maxVolume;

    static {
        DeviceInfo.maxVolume = -1f;
    }

    public DeviceInfo() {
        super();
    }

    /**
     * Returns the current volume divided by the cached maximum, so 7 of 15 gives about 0.47; a
     * null context yields 1.
     */
    public static float getVolumeRatio(Context context) {
        if(context == null) {
            return 1f;
        }

        AudioManager audioManager = (AudioManager)context.getSystemService("audio");
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(DeviceInfo.maxVolume < 0f) {
            DeviceInfo.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // If the service reports a negative maximum, 1 is used instead so the division still
            // has a positive divisor.
            if(DeviceInfo.maxVolume < 0f) {
                DeviceInfo.maxVolume = 1f;
            }
        }

        return volume / DeviceInfo.maxVolume;
    }

    /**
     * Returns {latitude, longitude} from the passive provider's last fix, or null when the context
     * is null, no fix is known, or the service lookup throws.
     */
    public static double[] getLastLocation(Context context) {
        if(context == null) {
            return null;
        }

        Location location;
        double[] coordinates;
        try {
            LocationManager locationManager = (LocationManager)context.getSystemService("location");
            location = locationManager.getLastKnownLocation("passive");
            if(location == null) {
                return null;
            }

            coordinates = new double[2];
        }
        catch(Exception e) {
            return null;
        }

        try {
            coordinates[0] = location.getLatitude();
            coordinates[1] = location.getLongitude();
        }
        catch(Exception e) {
            return coordinates;
        }

        return coordinates;
    }

    public static BatteryStatus getBatteryStatus(Context context) {
        // Passing a null receiver registers nothing and only returns the sticky battery broadcast,
        // which is null if none has been sent.
        Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if(intent == null) {
            return null;
        }

        int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
        ChargingState state;
        switch(status) {
            // Only statuses CHARGING and FULL count as CHARGING. Anything else, including a missing
            // extra, is UNPLUGGED, so UNKNOWN is never produced here.
            case BatteryManager.BATTERY_STATUS_CHARGING: 
            case BatteryManager.BATTERY_STATUS_FULL: {
                state = ChargingState.CHARGING;
                break;
            }
            default: {
                state = ChargingState.UNPLUGGED;
                break;
            }
        }

        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 0);
        // The percentage is floored and capped at 100, so level 37 of scale 50 gives 74; a missing
        // or zero scale gives 0 instead of a division by zero.
        int percent = scale == 0 ? 0 : Math.min(((int)Math.floor(100f * level / scale)), 100);
        return new BatteryStatus(state, percent);
    }

    /**
     * Returns the secure Android ID, or null after logging any Throwable from the lookup.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        catch(Throwable e) {
            Logger.logException(e);
        }

        return null;
    }

    public enum ChargingState {
        UNKNOWN,
        CHARGING,
        UNPLUGGED
    }

    /**
     * Charge state and a percentage from 0 to 100, as built by getBatteryStatus.
     */
    public static class BatteryStatus {
        public ChargingState state;
        public int level;

        public BatteryStatus(ChargingState state, int level) {
            this.state = state;
            this.level = level;
        }
    }
}
