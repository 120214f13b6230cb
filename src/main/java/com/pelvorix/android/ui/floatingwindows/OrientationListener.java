/*
 * Converts each sensor event into a screen orientation from 0 to 359 degrees and passes it to the
 * callback, or -1 when the device lies too flat to tell.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class OrientationListener implements SensorEventListener {

    OrientationCallback callback;

    public OrientationListener(OrientationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int orientation = -1;
        float X = -event.values[0];
        float Y = -event.values[1];
        float Z = -event.values[2];
        float magnitude = X * X + Y * Y;
        // Don't trust the angle if the magnitude is small compared to the z value
        if (magnitude * 4 >= Z * Z) {
            float OneEightyOverPi = 57.29577957855f;
            float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
            // For values (9.8, 0, 0): X = -9.8, the angle is 180, 90 - 180 = -90, and the loops
            // below turn that into 270.
            orientation = 90 - Math.round(angle);
            // normalize to 0 - 359 range
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        callback.onOrientationChanged(orientation);
    }

    public interface OrientationCallback{
        void onOrientationChanged(int orientation);
    }
}
