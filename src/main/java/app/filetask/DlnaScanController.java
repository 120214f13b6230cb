/*
 * Runs one timed device scan. start registers the callback with DlnaManager, can replay devices it
 * already knows, triggers a search and schedules onStop 2.5 s later. stop cancels that timer and
 * unregisters the callback.
 */
package app.filetask;

import android.os.Handler;
import android.os.Looper;

import com.pelvorix.dlna.core.DlnaManager;

import java.util.ArrayList;
import java.util.List;

public class DlnaScanController {

    /**
     * A callback in which both added and updated events arrive at onDeviceUpdated.
     */
    public static abstract class ScanCallback extends DeviceCallback {

        public abstract void onStart();

        @Override
        public void onDeviceAdded(DlnaDevice device) {
            onDeviceUpdated(device);
        }

        @Override
        public void onDevicesChanged(List<DlnaDevice> devices) {
            super.onDevicesChanged(devices);
        }

        public abstract void onStop();

        @Override
        public void onDeviceRemoved(DlnaDevice device) {
            super.onDeviceRemoved(device);
        }

        @Override
        public abstract void onDeviceUpdated(DlnaDevice device);
    }

    private ScanCallback listener;

    private boolean running;
    private final Handler handler;
    private final Runnable stopRunnable;

    public DlnaScanController(ScanCallback callback) {
        listener = callback;
        running = false;
        handler = new Handler(Looper.getMainLooper());
        // Ends the scan window only: it calls onStop and clears running, but the listener stays
        // registered until stop().
        stopRunnable = new Runnable() {

            public void run() {
                if (listener != null) {
                    listener.onStop();
                }
                running = false;
            }
        };
    }

    public void start() {
        start(false);
    }

    public void start(boolean paramBoolean) {
        synchronized (this) {
            // A call during a running scan does nothing, so the timer is not extended.
            if (!running) {
                running = true;
                if (listener != null) {
                    listener.onStart();
                }
                DlnaManager.getInstance().addDeviceListener(listener);

                // When the flag is false, devices already known to DlnaManager are replayed from a
                // copied list; the same flag is passed on to searchDevices.
                if (!paramBoolean && listener != null) {
                    List<DlnaDevice> devices = new ArrayList<DlnaDevice>();
                    devices.addAll(DlnaManager.getInstance().getRemoteDevices());
                    for (DlnaDevice device : devices) {
                        listener.onDeviceAdded(device);
                    }
                }
                DlnaManager.getInstance().searchDevices(paramBoolean);
                handler.removeCallbacks(stopRunnable);
                handler.postDelayed(stopRunnable, 2500L);
            }
        }
    }

    public void stop() {
        synchronized (this) {
            handler.removeCallbacks(stopRunnable);
            running = false;
            if (listener != null) {
                DlnaManager.getInstance().removeDeviceListener(listener);
                // onStop is not called here. After stop the controller has no callback, so a later
                // start runs without one.
                listener = null;
            }
        }
    }

}
